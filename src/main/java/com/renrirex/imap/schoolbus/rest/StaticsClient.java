/*
 * Reports usage statistics to statisticService. commit puts the session token, a fixed Android OS
 * type, the app version as major.minor and the Android release into a new StatisticRequestObject.
 */
package com.renrirex.imap.schoolbus.rest;

import android.os.Build;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.StatisticRequestObject;

public class StaticsClient extends RestClient {
  private static final String SERVICE_NAME = "statisticService";
  public StaticsClient(RestActivity activity) {
    super(activity);}
  /**
   * Nothing in the request comes from the caller; every field is read from the application, the
   * session or the platform at call time.
   */
  public void commit(Object extra) {
	  StatisticRequestObject staticObj = new StatisticRequestObject();
      DemoApplication app = (DemoApplication) getApp();
      SessionObject session = getApp().getSession();
      staticObj.setToken(session.getToken());
      staticObj.setOsType("Android");
      staticObj.setAppVersion(app.getCurrentMajorVersion()+"."+app.getCurrentMinorVersion());
      staticObj.setOsVersion(Build.VERSION.RELEASE);
    // fire-and-forget: no callback
    doService(SERVICE_NAME, staticObj, ErrorObject.class, null, extra);
  }
}
