/*
 * Carries an error object, a total count and an array of BusStationInfo rows. total is set on its
 * own, and nothing ties it to rows.length.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.domain.ErrorObject;

public class GetBusStationResponseObject {

	private ErrorObject err;

	private int total;

	private BusStationInfo[] rows;

	public ErrorObject getErr() {
		return err;
	}

	public void setErr(ErrorObject err) {
		this.err = err;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public BusStationInfo[] getRows() {
		return rows;
	}

	public void setRows(BusStationInfo[] rows) {
		this.rows = rows;
	}
}
