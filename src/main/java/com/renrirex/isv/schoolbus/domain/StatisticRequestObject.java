/*
 * A request bean of the session token plus the OS type, OS version and app version, all strings
 * that start empty. The caller fills them before each post, since nothing here reads them from the
 * device.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The statisticService request sent after each login.
 */
public class StatisticRequestObject {
	private String token = "";
	private String osType = "";
	private String osVersion = "";
	private String appVersion = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
