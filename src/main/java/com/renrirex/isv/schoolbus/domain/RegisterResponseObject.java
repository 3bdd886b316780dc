/*
 * Carries one error object, which stays null until setErr is called.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.domain.ErrorObject;

public class RegisterResponseObject {

	private ErrorObject err;

	public ErrorObject getErr() {
		return err;
	}

	public void setErr(ErrorObject err) {
		this.err = err;
	}
}
