/*
 * Starts the forgotten-password flow by sending a user ID to the checkUser service. checkUser
 * wraps the ID in a fresh UserCheckRequest, and the answer comes back as an ErrorObject through
 * the callback.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.isv.schoolbus.domain.UserCheckRequest;

public class ForgetPWDClient extends RestClient {
  private static final String SERVICE_NAME = "checkUser";
  public ForgetPWDClient(RestActivity activity) {
    super(activity);}
  public void checkUser(RestCallback<ErrorObject> callback, String userID, Object extra) {
    UserCheckRequest userCheck = new UserCheckRequest();
    userCheck.setUserId(userID);
    doService(SERVICE_NAME, userCheck, ErrorObject.class, callback, extra);
  }
}
