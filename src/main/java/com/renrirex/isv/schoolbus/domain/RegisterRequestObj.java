/*
 * A request bean of the phone number to text and the code to send, both kept as strings that start
 * empty. The caller supplies the code; this class makes none.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The veriCode request: the phone to text and the code to send it.
 */
public class RegisterRequestObj {
	private String userPhone = "";
	private String randomNum = "";

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getRandomNum() {
		return randomNum;
	}

	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}
}
