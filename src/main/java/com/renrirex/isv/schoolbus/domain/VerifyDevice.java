/*
 * A request bean pairing the session token with the phone's device ID. Both start empty, and
 * nothing here reads the device ID itself.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The verifyDevice request: is the logged-in account bound to this phone?
 */
public class VerifyDevice {
	private String token = "";
	private String deviceID = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
}
