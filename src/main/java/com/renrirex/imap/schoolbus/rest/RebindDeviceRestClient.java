/*
 * Sends a device rebinding request to rebindDevice. It takes the device ID from the registration
 * request's bind ID and the user ID from its mobile number, and attaches no session token.
 */
package com.renrirex.imap.schoolbus.rest;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.isv.schoolbus.domain.RebindDeviceRequestObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;

public class RebindDeviceRestClient extends RestClient {
  /**
   * A single request object per client instance, refilled on each rebindDevice call.
   */
  RebindDeviceRequestObject requestObj = new RebindDeviceRequestObject();
  public RebindDeviceRestClient(RestActivity activity) {
    super(activity);
  }
    public void rebindDevice(RestCallback<ErrorObject> callback, Object extra) {
    DemoApplication app = (DemoApplication) getApp();
    RegisterRequestObject registerObj = app.getRegisterRequest();
    requestObj.setDeviceID(registerObj.getBindID());
    requestObj.setUserID(registerObj.getMobileNumber());
    doService("rebindDevice", requestObj, ErrorObject.class, callback, extra);
    
  }

}
