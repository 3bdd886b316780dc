/*
 * Fetches bus stations in two ways that share one response type. One sends an explicit bus line ID
 * to busStationList. The other sends only the session object to tripDetail, and no line is named.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.GetBusStationRequestObject;
import com.renrirex.isv.schoolbus.domain.GetBusStationResponseObject;

public class BusStationRestClient extends RestClient {
  private static final String SERVICE_NAME = "busStationList";
  private static final String SERVICE_NAME_DETAIL = "tripDetail";
  public BusStationRestClient(RestActivity activity) {
    super(activity);
  }
  
  public void getBusStationList(String busLineID, RestCallback<GetBusStationResponseObject> callback, Object extra) {
    GetBusStationRequestObject busStationReq = new GetBusStationRequestObject();
    busStationReq.setBusLineID(busLineID);
    doService(SERVICE_NAME, busStationReq, GetBusStationResponseObject.class, callback, extra);
  }
  
  /**
   * This overload differs from the one above in its service name as well as its arguments: it
   * calls tripDetail, not busStationList.
   */
  public void getBusStationList(RestCallback<GetBusStationResponseObject> callback, Object extra) {
    SessionObject session = getApp().getSession();
    doService(SERVICE_NAME_DETAIL, session, GetBusStationResponseObject.class, callback, extra);
  }
}
