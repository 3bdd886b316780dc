/*
 * Plain holder for login settings that JsonSession keeps. Defaults are the name "guest", empty
 * compression, encryption and password, and supportNoKey false, so an untouched instance describes
 * a guest login with no password. Setters store any value, null included, replacing these
 * defaults.
 */
package com.renrirex.imap.rest.domain;

public class LoginInfo {
	private String compression = "";
	private String encryption = "";
	private String loginName = "guest";
	private String password = "";
	private boolean supportNoKey = false;

	public LoginInfo() {
		super();
	}

	public String getCompression() {
		return compression;
	}

	public String getEncryption() {
		return encryption;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSupportNoKey() {
		return supportNoKey;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSupportNoKey(boolean supportNoKey) {
		this.supportNoKey = supportNoKey;
	}

}
