/*
 * Adds only studentName to SettingsObject's fields, so one JSON reply fills both; the name
 * defaults to empty.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The getBasicSettings reply: the user's settings and the student's name.
 */
public class GetBasicSettingsResponseObject extends SettingsObject {
	private String studentName = "";

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
}
