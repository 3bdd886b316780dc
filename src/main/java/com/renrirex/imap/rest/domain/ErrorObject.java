/*
 * A plain bean that Jackson can fill; its defaults are code 0 and an empty message, so a reply
 * that lacks both reads as success.
 */
package com.renrirex.imap.rest.domain;

/**
 * A service's result code and message; code 0 means success.
 */
public class ErrorObject {
	private int code = 0;
	private String msg = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
