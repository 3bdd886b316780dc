/*
 * Reads and saves basic settings. getSettings sends the session to getBasicSettings. Both save
 * methods build a SaveSettingsRequestObject from the application's settings and session and post
 * it to saveSettings. saveSettings first replaces the school, line and station with those from the
 * registration request, while saveNotifySettings sends the stored settings as they are.
 */
package com.renrirex.imap.schoolbus.rest;

import android.util.Log;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.GetBasicSettingsResponseObject;
import com.renrirex.isv.schoolbus.domain.SaveSettingsRequestObject;

public class SettingsRestClient extends RestClient {
  private static final String SERVICE_NAME_GET = "getBasicSettings";
  private static final String SERVICE_NAME_SAVE = "saveSettings";

  public SettingsRestClient(RestActivity activity) {
    super(activity);
  }

  public void getSettings(RestCallback<GetBasicSettingsResponseObject> callback, Object extra) {
    SessionObject session = getApp().getSession();
    doService(SERVICE_NAME_GET,session, GetBasicSettingsResponseObject.class, callback, extra);
  }

  public void saveSettings(RestCallback<ErrorObject> callback, Object extra) {
    DemoApplication app=(DemoApplication)getApp();
    // The request is built fresh on each call from the current settings and session, so nothing
    // carries over between saves.
    SaveSettingsRequestObject saveSettingsReq = new SaveSettingsRequestObject(app.getSettings(),app.getSession());
    // The values read from the stored settings are only logged, so the log shows what the
    // registration data replaced.
    String oldSchoolID = saveSettingsReq.getSchoolID();
    String oldBusLineID = saveSettingsReq.getBusLineID();
    String oldStationID = saveSettingsReq.getBusStationID();
    Log.i(TAG,"old schoolID:"+oldSchoolID+", busLineID:"+oldBusLineID+", stationID:"+oldStationID);
    // the registration data overrides the stored settings' school, line and station
    String schoolID = app.getRegisterRequest().getSchoolID();
    String busLineID = app.getRegisterRequest().getBusLineID();
    String stationID = app.getRegisterRequest().getBusStationID();
    Log.i(TAG,"save schoolID:"+schoolID+", busLineID:"+busLineID+", stationID:"+stationID);
    saveSettingsReq.setSchoolID(schoolID);
    saveSettingsReq.setBusLineID(busLineID);
    saveSettingsReq.setBusStationID(stationID);
    doService(SERVICE_NAME_SAVE, saveSettingsReq, ErrorObject.class, callback, extra);
  }
  /**
   * Here school, line and station go out exactly as held in the stored settings, with no override
   * from the registration request.
   */
  public void saveNotifySettings(RestCallback<ErrorObject> callback, Object extra) {
	    DemoApplication app=(DemoApplication)getApp();
	    SaveSettingsRequestObject saveSettingsReq = new SaveSettingsRequestObject(app.getSettings(),app.getSession());
	    doService(SERVICE_NAME_SAVE, saveSettingsReq, ErrorObject.class, callback, extra);
	  }
}
