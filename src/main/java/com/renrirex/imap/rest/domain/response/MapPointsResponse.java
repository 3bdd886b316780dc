/*
 * Adds an error object to the map-points type; it stays null until setErr assigns one.
 */
package com.renrirex.imap.rest.domain.response;

import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.MapPoints;

public class MapPointsResponse extends MapPoints {

	private ErrorObject err = null;
	
	public ErrorObject getErr() {
		return err;
	}

	public void setErr(ErrorObject err) {
		this.err = err;
	}
}
