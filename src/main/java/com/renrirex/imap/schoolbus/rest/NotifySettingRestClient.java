/*
 * Reads and updates notification settings. getNotifySettings posts the session to
 * getNotifySettings. updateNotifySettings stamps the session token onto an
 * UpdateNotifyRequestObject built by the caller and posts it to updateNotify. Both answers are
 * parsed as GetNotifySettingsResponse.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.GetNotifySettingsResponse;
import com.renrirex.isv.schoolbus.domain.UpdateNotifyRequestObject;

public class NotifySettingRestClient extends RestClient {
  private static final String SERVICE_NAME_GET = "getNotifySettings";
  private static final String SERVICE_NAME_UPDATE = "updateNotify";

  public NotifySettingRestClient(RestActivity activity) {
    super(activity);
  }

  public void getNotifySettings(RestCallback<GetNotifySettingsResponse> callback, Object extra) {
    SessionObject session = getApp().getSession();
    doService(SERVICE_NAME_GET,session, GetNotifySettingsResponse.class, callback, extra);
  }
  public void updateNotifySettings(RestCallback<GetNotifySettingsResponse> callback, Object extra,UpdateNotifyRequestObject object) {
	    SessionObject session = getApp().getSession();
	    // The caller's object is changed in place: its token is overwritten with the current
	    // session's token before sending.
	    object.setToken(session.getToken());
	    doService(SERVICE_NAME_UPDATE,object, GetNotifySettingsResponse.class, callback, extra);
  }

}
