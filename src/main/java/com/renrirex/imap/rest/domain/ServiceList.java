/*
 * Page of service entries; total is stored separately and is never derived from rows, so the two
 * can disagree.
 */
package com.renrirex.imap.rest.domain;

public class ServiceList {
	private int total = 0;
	private JsonService[] rows = null;
	
	public ServiceList() {
		super();
	}

	public JsonService[] getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}

	public void setRows(JsonService[] rows) {
		this.rows = rows;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
