/*
 * Adds an error object to the polyline type; it stays null until setErr assigns one.
 */
package com.renrirex.imap.rest.domain.response;

import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.MapPolyLine;

public class MapPolyLineResponse extends MapPolyLine {

	private ErrorObject err = null;
	
	public ErrorObject getErr() {
		return err;
	}

	public void setErr(ErrorObject err) {
		this.err = err;
	}
}
