/*
 * Keeps the saved login name and password in a local file rather than on a server. Reads and
 * writes go through the inherited doRead and doWrite with a LoginInfo object, both at the same
 * fixed file name under a preferences folder in the app's files directory.
 */
package com.renrirex.imap.schoolbus.rest;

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
    // The app's own storage, which other apps cannot read: the file holds the password.
    String dataPath = getApp().getFilesDir().getPath();
    String preferencesPath = dataPath + "/iMap/SchoolBus/preferences/";
    File preferencesFile = new File(preferencesPath);
    // The folder is created on each call when it is absent, so the first write finds its parent
    // directory in place.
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
