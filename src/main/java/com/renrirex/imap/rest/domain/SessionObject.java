/*
 * A single-field bean whose token starts empty until a reply or setToken fills it; it serializes
 * as {"token":"..."}.
 */
package com.renrirex.imap.rest.domain;

/**
 * The token a successful login hands out; services that need a login are sent it.
 */
public class SessionObject {
	private String token = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
