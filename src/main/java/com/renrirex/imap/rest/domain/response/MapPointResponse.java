/*
 * Map point response with an error object that stays null until setErr is called.
 */
package com.renrirex.imap.rest.domain.response;

import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.MapPoint;

public class MapPointResponse extends MapPoint {

	private ErrorObject err = null;
	
	public MapPointResponse() {
		super();
	}
	
	public MapPointResponse(double x, double y) {
		super(x, y);
	}
	
	/**
	 * Copies x and y only; a null point throws NullPointerException.
	 */
	public MapPointResponse(MapPoint point) {
		super(point.getX(), point.getY());
	}
	
	public ErrorObject getErr() {
		return err;
	}

	public void setErr(ErrorObject err) {
		this.err = err;
	}
}
