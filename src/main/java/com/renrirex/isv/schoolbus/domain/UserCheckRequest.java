/*
 * A single-field request bean; userId starts empty, so an unset one is sent as an empty string.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The checkUser request.
 */
public class UserCheckRequest {
	private String userId = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
