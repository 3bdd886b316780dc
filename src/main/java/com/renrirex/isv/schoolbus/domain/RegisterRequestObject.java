/*
 * Holds the fields of one registration request: mobile number, password, student name, the chosen
 * school, line and station IDs, a bind ID and a check-only flag. Each accessor passes its field
 * through as is.
 */
package com.renrirex.isv.schoolbus.domain;

public class RegisterRequestObject {
	private String mobileNumber;

	private String password;

	private String studentName;

	private boolean onlyCheckAvailability;

	private String schoolID;

	private String busLineID;

	private String busStationID;
	
	private String bindID;
	
	public String getBindID() {
		return bindID;
	}

	public void setBindID(String bindID) {
		this.bindID = bindID;
	}

	/**
	 * All strings start as "" and the flag starts false, so a request sent without any setter
	 * calls carries empty values rather than nulls.
	 */
	public RegisterRequestObject() {
		this.mobileNumber = "";
		this.password = "";
		this.studentName = "";
		this.onlyCheckAvailability = false;
		this.schoolID = "";
		this.busLineID = "";
		this.busStationID = "";	
		this.bindID = "";		
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * The boolean getter uses the is prefix, so bean tools see a property named
	 * onlyCheckAvailability.
	 */
	public boolean isOnlyCheckAvailability() {
		return onlyCheckAvailability;
	}

	public void setOnlyCheckAvailability(boolean onlyCheckAvailability) {
		this.onlyCheckAvailability = onlyCheckAvailability;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	public String getBusLineID() {
		return busLineID;
	}

	public void setBusLineID(String busLineID) {
		this.busLineID = busLineID;
	}

	public String getBusStationID() {
		return busStationID;
	}

	public void setBusStationID(String busStationID) {
		this.busStationID = busStationID;
	}
}
