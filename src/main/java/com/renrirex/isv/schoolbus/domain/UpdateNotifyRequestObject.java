/*
 * Holds a mutable request of a token string, an on/off notify flag and two integer settings, read
 * and written only through plain getters and setters.
 */
package com.renrirex.isv.schoolbus.domain;

public class UpdateNotifyRequestObject {
	private String token = "";
	private boolean isNotify = false;
	/**
	 * Both integer settings start at 1, not 0, and the flag starts off.
	 */
	private int notifyType = 1;
	private int notifyValue = 1;


	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public int getNotifyValue() {
		return notifyValue;
	}

	public void setNotifyValue(int notifyValue) {
		this.notifyValue = notifyValue;
	}
}
