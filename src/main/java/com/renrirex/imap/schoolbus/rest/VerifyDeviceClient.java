/*
 * Checks this device with the verifyDevice service. It sends the registration request's bind ID as
 * the device ID, together with the current session token, and reports the result as an
 * ErrorObject.
 */
package com.renrirex.imap.schoolbus.rest;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;
import com.renrirex.isv.schoolbus.domain.VerifyDevice;

public class VerifyDeviceClient extends RestClient {
  /**
   * Shared across calls: each checkDevice call refills this same object before sending, so the
   * previous device ID and token stay on it until then.
   */
  VerifyDevice requestObj = new VerifyDevice();
  public VerifyDeviceClient(RestActivity activity) {
    super(activity);
  
  }
    public void checkDevice(RestCallback<ErrorObject> callback, Object extra) {
    DemoApplication app = (DemoApplication) getApp();
    RegisterRequestObject registerObj = app.getRegisterRequest();
    requestObj.setDeviceID(registerObj.getBindID());
    SessionObject session = getApp().getSession();
    requestObj.setToken(session.getToken());
    doService("verifyDevice", requestObj, ErrorObject.class, callback, extra);
  }

}
