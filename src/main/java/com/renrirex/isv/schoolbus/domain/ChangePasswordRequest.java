/*
 * A request bean carrying the session token with the old and new password. Each field starts
 * empty, so an unset one is sent as an empty string rather than null.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * The changePassword request.
 */
public class ChangePasswordRequest {
	private String token = "";
	private String oldPwd = "";
	private String newPwd = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
