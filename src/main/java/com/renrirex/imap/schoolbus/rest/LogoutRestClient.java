/*
 * Logs out by sending the current session object to the logout service.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;

public class LogoutRestClient extends RestClient {
  private static final String SERVICE_NAME = "logout";

  public LogoutRestClient(RestActivity activity) {
    super(activity);
  }

  public void logout(RestCallback<SessionObject> callback, Object extra) {
    SessionObject session = getApp().getSession();
    // Unlike the other clients, this doService call passes no response class, and the callback is
    // typed for a SessionObject.
    doService(SERVICE_NAME, session, callback, extra);
  }
}
