/*
 * Extends the session object with an error object that is null until setErr assigns one.
 */
package com.renrirex.imap.rest.service.domain;

import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;

public class LoginResponseObject extends SessionObject{

	private ErrorObject err = null;

    public ErrorObject getErr() {
 		return err;
 	}

 	public void setErr(ErrorObject err) {
 		this.err = err;
 	}
}
