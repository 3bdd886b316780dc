/*
 * Adds a session token to the inherited settings fields for a save request.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.domain.SessionObject;

public class SaveSettingsRequestObject extends SettingsObject {
	
	private String token;

	public SaveSettingsRequestObject(){
		this.token = "";
	}
	
	/**
	 * Copies eight settings values from settingsObj and the token from sessionObj, so neither
	 * argument may be null. The token is whatever the session returns, not the "" that the
	 * no-argument constructor sets.
	 */
	public SaveSettingsRequestObject(SettingsObject settingsObj, SessionObject sessionObj){
		this.setBusLineID(settingsObj.getBusLineID());
		this.setBusLineName(settingsObj.getBusLineName());
		this.setBusStationID(settingsObj.getBusStationID());
		this.setBusStationName(settingsObj.getBusStationName());
		this.setNotifyMobileNo(settingsObj.getNotifyMobileNo());
		this.setSchoolID(settingsObj.getSchoolID());
		this.setSchoolName(settingsObj.getSchoolName());
		this.setSmsNotify(settingsObj.isSmsNotify());
		this.setToken(sessionObj.getToken());
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
