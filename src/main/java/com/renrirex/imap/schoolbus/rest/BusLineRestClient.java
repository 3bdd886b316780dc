/*
 * Requests the bus lines of one school. getbusLinelList wraps the school ID in a new
 * GetBusLineRequestObject and hands it to the inherited doService under the busLineList service
 * name, together with the expected response class, the caller's callback and extra.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.isv.schoolbus.domain.GetBusLineRequestObject;
import com.renrirex.isv.schoolbus.domain.GetBusLineResponseObject;

public class BusLineRestClient extends RestClient {
  private static final String SERVICE_NAME = "busLineList";
  public BusLineRestClient(RestActivity activity) {
    super(activity);
  }

  public void getbusLinelList(String schoolID, RestCallback<GetBusLineResponseObject> callback, Object extra) {
    GetBusLineRequestObject busLineReq = new GetBusLineRequestObject();
    busLineReq.setSchoolID(schoolID);
    doService(SERVICE_NAME, busLineReq, GetBusLineResponseObject.class, callback, extra);
  }

}
