/*
 * Asks the busLocation service for bus positions, sending the application's current session object
 * itself as the request body rather than a dedicated request type.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.BusLocationResponseObject;

public class BusLocationRestClient extends RestClient {
  private static final String SERVICE_NAME = "busLocation";
  public BusLocationRestClient(RestActivity activity) {
    super(activity);
  }
  /**
   * The result comes back through the callback as a BusLocationResponseObject, and extra goes to
   * doService alongside it.
   */
  public void getBusLocation(RestCallback<BusLocationResponseObject> callback, Object extra) {
    SessionObject session = getApp().getSession();
    doService(SERVICE_NAME, session, BusLocationResponseObject.class, callback, extra);
  }

}
