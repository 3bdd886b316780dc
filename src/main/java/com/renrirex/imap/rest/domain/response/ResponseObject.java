/*
 * Holds an error number, starting at 0, and an error message, each replaced only through its
 * setter.
 */
package com.renrirex.imap.rest.domain.response;

public class ResponseObject {
	private int errNo = 0;
	private String errMsg = "";

	public String getErrMsg() {
		return errMsg;
	}
	
	public int getErrNo() {
		return errNo;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	
	public void setErrNo(int errNo) {
		this.errNo = errNo;
	}

}
