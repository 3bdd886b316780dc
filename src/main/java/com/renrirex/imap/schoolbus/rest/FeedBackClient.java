/*
 * Submits user feedback to feedbackService. It bundles the free text with the session token, the
 * app version, the registered mobile number as sender and the Android release, all read from the
 * application object at call time.
 */
package com.renrirex.imap.schoolbus.rest;

import android.os.Build;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.FeedbackRequestObject;

public class FeedBackClient extends RestClient {
  private static final String SERVICE_NAME = "feedbackService";

  public FeedBackClient(RestActivity activity) {
    super(activity);
  }

  public void commit(RestCallback<ErrorObject> callback, String info, Object extra) {
	  FeedbackRequestObject feedbackObj = new FeedbackRequestObject();
      DemoApplication app = (DemoApplication) getApp();
      SessionObject session = getApp().getSession();
      feedbackObj.setToken(session.getToken());
      feedbackObj.setFeedbackContent(info);
      
      // The version is built as major.minor; for example, major 2 and minor 5 give "2.5".
      feedbackObj.setAppVersion(app.getCurrentMajorVersion()+"."+app.getCurrentMinorVersion());
      feedbackObj.setSender(app.getRegisterRequest().getMobileNumber());
      // The OS type is prefixed; for example, release 9 gives "Android_9".
      feedbackObj.setOsType("Android_"+Build.VERSION.RELEASE);
      
    doService(SERVICE_NAME, feedbackObj, ErrorObject.class, callback, extra);
  }
}
