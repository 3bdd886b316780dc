/*
 * Adds a token, empty by default, to the fields it inherits from VersionObject.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The version request.
 */
public class VersionRequestObject extends VersionObject {
	private String token = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
