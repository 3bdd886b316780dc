/*
 * Holds a user phone and a random-number string, both empty by default; the phone is written
 * through setUserPhoneNum and read through getUserPhone.
 */
package com.renrirex.isv.schoolbus.domain;

public class VerificationInfo {
	
	private String userPhone ="";
	private String randomNum = "";
	
	public String getRandomNum() {
		return randomNum;
	}

	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}

	public String getUserPhone() {
		return userPhone;
	}

	
	
	public void setUserPhoneNum(String userPhone) {
		this.userPhone = userPhone;
	}
}
