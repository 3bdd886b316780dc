/*
 * A mutable bean that Jackson can fill and write. For each of school, line and station it keeps an
 * ID alongside a name, all strings that start empty. notifyMobileNo and smsNotify hold where
 * alerts go by text and whether they are sent; smsNotify defaults to false.
 * GetBasicSettingsResponseObject extends this class, so every field here is also read from that
 * reply.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * A user's followed school, line and station and how alerts reach the user.
 */
public class SettingsObject {
	private String schoolID = "";
	private String schoolName = "";
	private String busLineID = "";
	private String busLineName = "";
	private String busStationID = "";
	private String busStationName = "";
	private String notifyMobileNo = "";
	private boolean smsNotify;

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getBusLineID() {
		return busLineID;
	}

	public void setBusLineID(String busLineID) {
		this.busLineID = busLineID;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public void setBusLineName(String busLineName) {
		this.busLineName = busLineName;
	}

	public String getBusStationID() {
		return busStationID;
	}

	public void setBusStationID(String busStationID) {
		this.busStationID = busStationID;
	}

	public String getBusStationName() {
		return busStationName;
	}

	public void setBusStationName(String busStationName) {
		this.busStationName = busStationName;
	}

	public String getNotifyMobileNo() {
		return notifyMobileNo;
	}

	public void setNotifyMobileNo(String notifyMobileNo) {
		this.notifyMobileNo = notifyMobileNo;
	}

	/**
	 * The boolean getter is named isSmsNotify, which Jackson treats as the getter of the smsNotify
	 * property.
	 */
	public boolean isSmsNotify() {
		return smsNotify;
	}

	public void setSmsNotify(boolean smsNotify) {
		this.smsNotify = smsNotify;
	}
}
