/*
 * Sends a login name and password to the "login" service through the inherited doService. On
 * success it stores the returned token as the app-wide session, then passes the response to the
 * caller's callback.
 */
package com.renrirex.imap.rest.client;

import android.os.Handler;

import com.renrirex.imap.rest.domain.LoginInfo;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.imap.rest.service.domain.LoginResponseObject;

public class LoginRestClient extends RestClient {
	private String SERVICE_NAME = "login";

	public LoginRestClient(RestActivity activity) {
		super(activity);
	}

	public LoginRestClient(RestApp app, Handler handler) {
		super(app, handler);
	}

	public void login(String loginName, String password,
			RestCallback<LoginResponseObject> callback, Object parameter) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setLoginName(loginName);
		loginInfo.setPassword(password);
		// Wrapping the caller's callback lets the session be saved before the caller sees the
		// response. Code in the caller's onServiceDone can therefore already use
		// getApp().getSession().
		LoginCallback loginCallback = new LoginCallback(callback);
		doService(SERVICE_NAME, loginInfo, LoginResponseObject.class,
				loginCallback, parameter);
	}

	private class LoginCallback implements RestCallback<LoginResponseObject> {
		private RestCallback<LoginResponseObject> callback = null;

		public LoginCallback(RestCallback<LoginResponseObject> callback) {
			this.callback = callback;
		}

		@Override
		public void onException(String error, Object parameter) {
			if (callback != null) {
				callback.onException(error, parameter);
			}
		}

		@Override
		public void onServiceDone(LoginResponseObject o, Object parameter) {
			// Each successful login replaces any earlier session with a new SessionObject. Only
			// the token is copied into it.
			SessionObject session = new SessionObject();
			session.setToken(o.getToken());
			getApp().setSession(session);
			if (callback != null) {
				callback.onServiceDone(o, parameter);
			}
		}
	}
}
