/*
 * Retrieves notices for the current user. getInform sends the session object as the request body
 * to informService and delivers a GetInformResponse through the callback, along with extra.
 */
package com.renrirex.imap.schoolbus.rest;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.isv.schoolbus.domain.GetInformResponse;

public class MsgInfoRestClient extends RestClient {
  private static final String SERVICE_NAME = "informService";

  public MsgInfoRestClient(RestActivity activity) {
    super(activity);
  }


  public void getInform(RestCallback<GetInformResponse> callback, Object extra) {
    SessionObject session = getApp().getSession();
    doService(SERVICE_NAME,session, GetInformResponse.class, callback, extra);
  }

}
