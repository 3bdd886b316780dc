/*
 * Loads the list of schools. getSchoolList sends the current session object as the request body to
 * schoolList and hands a GetSchoolListResponseObject back through the callback, together with
 * extra.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.GetSchoolListResponseObject;

public class SchoolListRestClient extends RestClient {
  private static final String SERVICE_NAME = "schoolList";
  public SchoolListRestClient(RestActivity activity) {
    super(activity);
  }

  public void getSchoolList(RestCallback<GetSchoolListResponseObject> callback, Object extra) {
    SessionObject session = getApp().getSession();
    doService(SERVICE_NAME, session, GetSchoolListResponseObject.class, callback, extra);
  }

}
