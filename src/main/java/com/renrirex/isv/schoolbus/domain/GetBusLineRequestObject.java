/*
 * Holds one school ID string for a bus line request; it starts as "" rather than null.
 */
package com.renrirex.isv.schoolbus.domain;

public class GetBusLineRequestObject {

	private String schoolID = "";

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}
}
