/*
 * Holds one bus line ID string for a station request; it starts as "" rather than null.
 */
package com.renrirex.isv.schoolbus.domain;

public class GetBusStationRequestObject {

	private String busLineID = "";

	public String getBusLineID() {
		return busLineID;
	}

	public void setBusLineID(String busLineID) {
		this.busLineID = busLineID;
	}
}
