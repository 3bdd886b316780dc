/*
 * Inherits code and msg from ErrorObject, so one reply carries both the result and the alert
 * settings. notify switches alerts on, and notifyValue is read by notifyType: type 2 with value 5
 * counts 5 minutes, and type 1 with value 5 counts 5 stations. Until set, all three are false or
 * 0.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.domain.ErrorObject;

/**
 * The getNotifySettings and updateNotify reply: a result code and the alert settings. Type 1
 * counts stations, type 2 minutes.
 */
public class GetNotifySettingsResponse extends ErrorObject {
	private boolean notify;
	private int notifyType;
	private int notifyValue;

	public boolean getNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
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
