/*
 * Queries the version service for version information. It sends a new VersionRequestObject
 * carrying the session token and the fixed client type "Android", and returns a
 * VersionResponseObject through the callback.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.VersionRequestObject;
import com.renrirex.isv.schoolbus.domain.VersionResponseObject;

public class VersionRestClient extends RestClient {
  private static final String SERVICE_NAME = "version";
  public VersionRestClient(RestActivity activity) {
    super(activity);}
  public void getVersion(RestCallback<VersionResponseObject> callback, Object extra) {
    VersionRequestObject version = new VersionRequestObject();
      SessionObject session = getApp().getSession();
      version.setToken(session.getToken());
      // The client type is a literal and is not read from the platform, unlike the release number
      // that other clients send.
      version.setClientType("Android");
    doService(SERVICE_NAME, version, VersionResponseObject.class, callback, extra);
  }
}
