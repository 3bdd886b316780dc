/*
 * Sends a password change. changePWD fills the shared ChangePasswordRequest with the old and new
 * password and the current session token, then submits it to changePassword and receives an
 * ErrorObject.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.ChangePasswordRequest;

public class ChangePWDRestClient extends RestClient {
  /**
   * One request object lives as long as the client and is refilled on every call, so each call
   * overwrites the previous call's fields.
   */
  ChangePasswordRequest requestObj = new ChangePasswordRequest();
  public ChangePWDRestClient(RestActivity activity) {
    super(activity);
  
  }
    public void changePWD(RestCallback<ErrorObject> callback, String oldPwd, String newPwd, Object extra) {
    SessionObject session = getApp().getSession();
    requestObj.setOldPwd(oldPwd);
    requestObj.setNewPwd(newPwd);
    requestObj.setToken(session.getToken());
    doService("changePassword", requestObj, ErrorObject.class, callback, extra);
  }

}
