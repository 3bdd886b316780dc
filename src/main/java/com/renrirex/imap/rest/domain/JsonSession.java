/*
 * Tracks one login: a random UUID session ID, the login time, and a heartbeat time from which
 * isExpired measures idleness.
 */
package com.renrirex.imap.rest.domain;

import java.util.UUID;

public class JsonSession {
	private String sessionid = "";
	private long loginTime = 0;
	private long expires = 0;
	private LoginInfo loginInfo = null;
	private long lastHeartBeat = 0;

	public JsonSession(LoginInfo loginInfo, long expires) {
		super();
		this.loginTime = System.currentTimeMillis();
		this.sessionid = UUID.randomUUID().toString();
		this.loginInfo = loginInfo;
		this.expires = expires;
		this.lastHeartBeat = this.loginTime;
	}

	/**
	 * Counts from login, not from the last heartbeat.
	 */
	public long getDuration() {
		return System.currentTimeMillis() - loginTime;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public String getSessionID() {
		return sessionid;
	}

	public void heartBeat() {
		this.lastHeartBeat = System.currentTimeMillis();
	}

	public boolean isExpired() {
		final long curTime = System.currentTimeMillis();

		// expires is given in seconds
		long gap = curTime - this.lastHeartBeat;
		// Strictly greater: with expires 30, a gap of exactly 30000 ms is still valid and 30001 ms
		// is expired.
		if (gap > expires * 1000) {
			return true;
		}

		return false;
	}
}
