/*
 * A request bean pairing the user's ID with this phone's device ID. Both start empty, so an unset
 * one is sent as an empty string.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The rebindDevice request: binds the user's account to this phone.
 */
public class RebindDeviceRequestObject {
	private String userID = "";
	private String deviceID = "";

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
}
