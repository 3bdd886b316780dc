/*
 * Holds one bus line: its identifiers, its morning and afternoon start and arrival times, and two
 * ordered station lists, one for each direction. toString renders the identifiers and both station
 * lists on one line. Every getter and setter passes its field through as is, so the list accessors
 * share the caller's List rather than a copy.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.service.domain.TimeObject;

import java.util.List;

public class BusLineInfo {

	private String id;

	private String name;

	private TimeObject startTimeAM;

	private TimeObject arriveTimeAM;

	private TimeObject startTimePM;

	private TimeObject arriveTimePM;

	/**
	 * Each list keeps the order it was given in; nothing here sorts or de-duplicates the stations.
	 */
	private List<BusStationInfo> toSchoolStationsList ;

	private List<BusStationInfo> toHomeStationsList ;
	
	private String schoolID;
	
	private String busVin;
	
	private String busMamaID;
	
	/**
	 * Strings start as "" and the times and station lists start as null, so both lists must be set
	 * before toString is called.
	 */
	public BusLineInfo(){
		this.name = "";
		this.id = "";
		this.startTimeAM = null;
		this.arriveTimeAM = null;
		this.startTimePM = null;
		this.arriveTimePM = null;
		this.toHomeStationsList = null;
		this.toSchoolStationsList = null;
		this.schoolID = "";
		this.busVin = "";
		this.busMamaID = "";
	}
   
	/**
	 * 获取公交车线路数据的字符串形式.
	 * @return 公交车线路数据的字符串形式.
	 * */
	public String toString() {
		
		// Each station's text is followed by one space, so stations A and B print as "A B " with a
		// trailing space inside ToSchool=[...], and an empty list prints ToSchool=[]. A null list
		// makes the for-each throw NullPointerException.
		StringBuffer toSchoolStationStr = new StringBuffer();
		for (BusStationInfo station : toSchoolStationsList) {
			toSchoolStationStr.append(station.toString());
			toSchoolStationStr.append(" ");
		}
		StringBuffer toHomeStationStr = new StringBuffer();
		for (BusStationInfo station : toHomeStationsList) {
			toHomeStationStr.append(station.toString());
			toHomeStationStr.append(" ");
		}
				
		// The four times and busMamaID are left out of this text.
		return String.format("[LineID=%1$s, Name=%2$s, SchoolID=%3$s, Vin=%4$s, ToSchool=[%5$s], ToHome=[%6$s]]", 
				this.id, this.name, this.schoolID, this.busVin,
				toSchoolStationStr.toString(),
				toHomeStationStr.toString());
	}
	
	public String getBusMamaID() {
		return busMamaID;
	}

	public void setBusMamaID(String busMamaID) {
		this.busMamaID = busMamaID;
	}

	public String getBusVin() {
		return busVin;
	}

	public void setBusVin(String busVin) {
		this.busVin = busVin;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TimeObject getStartTimeAM() {
		return startTimeAM;
	}

	public void setStartTimeAM(TimeObject startTimeAM) {
		this.startTimeAM = startTimeAM;
	}

	public TimeObject getArriveTimeAM() {
		return arriveTimeAM;
	}

	public void setArriveTimeAM(TimeObject arriveTimeAM) {
		this.arriveTimeAM = arriveTimeAM;
	}

	public TimeObject getStartTimePM() {
		return startTimePM;
	}

	public void setStartTimePM(TimeObject startTimePM) {
		this.startTimePM = startTimePM;
	}

	public TimeObject getArriveTimePM() {
		return arriveTimePM;
	}

	public void setArriveTimePM(TimeObject arriveTimePM) {
		this.arriveTimePM = arriveTimePM;
	}
	
	public List<BusStationInfo> getToHomeStationsList() {
		return toHomeStationsList;
	}

	public void setToHomeStationsList(List<BusStationInfo> toHomeStationsList) {
		this.toHomeStationsList = toHomeStationsList;
	}
	
	public List<BusStationInfo> getToSchoolStationsList() {
		return toSchoolStationsList;
	}

	public void setToSchoolStationsList(List<BusStationInfo> toSchoolStationsList) {
		this.toSchoolStationsList = toSchoolStationsList;
	}
}
