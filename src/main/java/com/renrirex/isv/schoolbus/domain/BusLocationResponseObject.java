/*
 * Carries one bus position reply and has no logic of its own. It holds an error object, a map
 * point, the speed, a date and a time, and the stations before and after the bus. It also holds a
 * boarding station name, two arrival fields, a GPS status, a station percentage and an arrived
 * flag.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.MapPoint;
import com.renrirex.imap.rest.service.domain.DateObject;
import com.renrirex.imap.rest.service.domain.TimeObject;

public class BusLocationResponseObject {

	private ErrorObject err;

	private MapPoint location;

	private float speed;

	/**
	 * String fields start as "", so their getters return "" rather than null until a setter passes
	 * null. The object fields err, location, date and time start null, and the numbers start at 0.
	 */
	private String description = "";
    private DateObject date;
	private TimeObject time;
	
	/**
	 * The pre-station and post-station each take three separate fields: index, ID and name.
	 * Nothing here keeps the three consistent, so a caller that changes a station must set all
	 * three.
	 */
	private int preStationIndex;
	
	private int preStationID;
	
	private String preStationName = "";
	
	private int postStationIndex;
	
	private int postStationID;

	private String postStationName = "";
	
	private String aboardStation = "";
	
	/**
	 * arrivalTime, an int, and arrivalTimeStamp, a String, are set independently; neither is
	 * derived from the other here.
	 */
	private int arrivalTime;
	
	private String arrivalTimeStamp = "";
	
	private int gpsStatus;
	
	/**
	 * No range is enforced on stationPercent or gpsStatus; any int is stored as given.
	 */
	private int stationPercent;
	
	private boolean arrived;
	
	/**
	 * The flag is read through getArrived rather than isArrived. JavaBeans introspection accepts
	 * either prefix, so the property is still named arrived.
	 */
	public void setArrived(boolean arrivedPara){
		this.arrived = arrivedPara;
	}
	
	public boolean getArrived(){
		return this.arrived;
	}
	
	
	public int getStationPercent() {
		return stationPercent;
	}

	public void setStationPercent(int stationPercent) {
		this.stationPercent = stationPercent;
	}

	public int getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(int arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	
	public String getArrivalTimeStamp() {
		return arrivalTimeStamp;
	}

	public void setArrivalTimeStamp(String arrivalTimeStamp) {
		this.arrivalTimeStamp = arrivalTimeStamp;
	}

	public DateObject getDate() {
		return date;
	}

	public void setDate(DateObject date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ErrorObject getErr() {
		return err;
	}

	public void setErr(ErrorObject err) {
		this.err = err;
	}

	public int getGpsStatus() {
		return gpsStatus;
	}

	public void setGpsStatus(int gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	public MapPoint getLocation() {
		return location;
	}

	public void setLocation(MapPoint location) {
		this.location = location;
	}

	public int getPostStationID() {
		return postStationID;
	}

	public void setPostStationID(int postStationID) {
		this.postStationID = postStationID;
	}
	
	public int getPostStationIndex() {
		return postStationIndex;
	}

	public void setPostStationIndex(int postStationIndex) {
		this.postStationIndex = postStationIndex;
	}

	public String getPostStationName() {
		return postStationName;
	}

	public void setPostStationName(String postStationName) {
		this.postStationName = postStationName;
	}

	public int getPreStationID() {
		return preStationID;
	}

	public void setPreStationID(int preStationID) {
		this.preStationID = preStationID;
	}

	public int getPreStationIndex() {
		return preStationIndex;
	}

	public void setPreStationIndex(int preStationIndex) {
		this.preStationIndex = preStationIndex;
	}

	
	public String getPreStationName() {
		return preStationName;
	}

	public void setPreStationName(String preStationName) {
		this.preStationName = preStationName;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public TimeObject getTime() {
		return time;
	}

	public void setTime(TimeObject time) {
		this.time = time;
	}


	public String getAboardStation() {
		return aboardStation;
	}

	public void setAboardStation(String aboardStation) {
		this.aboardStation = aboardStation;
	}
}
