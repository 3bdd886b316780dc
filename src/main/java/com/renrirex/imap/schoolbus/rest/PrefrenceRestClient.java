package com.renrirex.imap.schoolbus.rest;

import android.os.Environment;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.LoginInfo;

import java.io.File;

public class PrefrenceRestClient extends RestClient {
  public PrefrenceRestClient(RestActivity activity) {
    super(activity);
  }

  private String getPreferencesPath() {
    String sdcardpath = Environment.getExternalStorageDirectory().getPath();
    String preferencesPath = sdcardpath + "/iMap/SchoolBus/preferences/";
    File preferencesFile = new File(preferencesPath);
    if (!preferencesFile.exists()) {
      preferencesFile.mkdirs();
    }
    return preferencesPath;
  }

  public void readUserInfo(RestCallback<LoginInfo> callback, Object extra) {
    doRead(getPreferencesPath() + "preference.dat", LoginInfo.class, callback, extra);
  }

  public void writeUserInfo(String userName, String password, RestCallback<LoginInfo> callback, Object extra) {
    LoginInfo info = new LoginInfo();
    info.setLoginName(userName);
    info.setPassword(password);
    doWrite(getPreferencesPath() + "preference.dat", info, callback, extra);
  }

}
