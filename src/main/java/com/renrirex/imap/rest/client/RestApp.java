/*
 * Application-wide holder for the JSON mapper, the server and service URLs, and the current login
 * session, reachable from a RestActivity through getRestApp(). Setters replace the values with no
 * checks.
 */
package com.renrirex.imap.rest.client;

import android.app.Application;

import com.renrirex.imap.json.databind.JsonMapper;
import com.renrirex.imap.rest.domain.SessionObject;

public class RestApp extends Application{	
	private JsonMapper jsonMapper = new JsonMapper();
	/**
	 * Null until a session is set, for example by LoginRestClient after a successful login.
	 */
	private SessionObject session = null;

	/**
	 * Both URLs start empty until set.
	 */
	private String serverURL = "";
	private String serviceURL = "";

	public JsonMapper getJsonMapper() {
		return jsonMapper;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getServiceURL() {
		return serviceURL;
	}
	
	public SessionObject getSession() {
		return session;
	}

	public void setJsonMapper(JsonMapper jsonMapper) {
		this.jsonMapper = jsonMapper;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public void setSession(SessionObject session) {
		this.session = session;
	}
}
