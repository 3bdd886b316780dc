/*
 * Describes one stop on a bus line: its identifiers, default morning and afternoon arrival times,
 * actual arrive and leave times, two coordinate pairs and a sequence number. Equality and hashing
 * use only the trimmed station ID, so stations from different lines that share an ID count as one
 * in a HashSet.
 */
package com.renrirex.isv.schoolbus.domain;

public class BusStationInfo {
	private String id;

	private String name;

	private String defaultArriveTimeAM;

	private String defaultArriveTimePM;
	
	private String arriveTime;
	
	private String leaveTime;

	public BusStationInfo()	{
		this.id = "";
		this.name = "";
		this.defaultArriveTimeAM = null;
		this.defaultArriveTimePM = null;
		// "--:--" stands for the arrive and leave times until they are set. The default AM and PM
		// times start null, and toString prints them as "null".
		this.arriveTime = "--:--";
		this.leaveTime = "--:--";
		this.LATITUDE = 0;
		this.LONGITUDE = 0;
		this.MAPLNG = 0;
		this.MAPLAT = 0;
		this.sequence = 0;
		this.lineID = 0;
	}

	/**
	 * 获取公交车站点数据的字符串形式.
	 * @return 公交车站点数据的字符串形式
	 * */
	public String toString() {
		return String.format("[StationID=%1$s, Name=%2$s, LineID=%3$d, ArrTimeAM=%4$s, ArrTimePM=%5$s]", 
			this.id, this.name, this.lineID, this.defaultArriveTimeAM, this.defaultArriveTimePM);
	}

	/**
	 * 比较两个公交车站点是否相同(只比较去除首尾空白后的站点ID).
	 * @param anObject 要比较的对象
	 * @return 此对象与指定的对象相等, 返回 true; 否则, 返回 false.
	 * */
	@Override
	public boolean equals(Object anObject) {
		// Both IDs are trimmed before they are compared, so " 12 " equals "12"; lineID, name and
		// the times are ignored. A null ID on either side throws NullPointerException.
		if (anObject != null && anObject instanceof BusStationInfo) {
			if (this == anObject) return true;
			else {
				BusStationInfo anotherStation = (BusStationInfo) anObject;
				if (anotherStation.getId().trim().equals(this.getId().trim()))
					return true;
				else
					return false;
			}
		}
		return false;
	}
	
	/**
	 * 返回对象的哈希码值. 支持此方法是为了提高哈希表倒数据的性能(HashMap、Hashtable, 等等)
	 * @return 此对象的哈希码值.
	 * */
	@Override
	public int hashCode() {
		// Hashes the same trimmed ID that equals compares, so equal stations share a hash. The
		// added 527 (17*31) shifts every value by the same amount.
		return this.getId().trim().hashCode() + 17 * 31;
	}
	
	public String getDefaultArriveTimeAM() {
		return defaultArriveTimeAM;
	}

	public void setDefaultArriveTimeAM(String defaultArriveTimeAM) {
		this.defaultArriveTimeAM = defaultArriveTimeAM;
	}

	public String getDefaultArriveTimePM() {
		return defaultArriveTimePM;
	}

	public void setDefaultArriveTimePM(String defaultArriveTimePM) {
		this.defaultArriveTimePM = defaultArriveTimePM;
	}
	
	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}
	
	public int getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(int latitude) {
		LATITUDE = latitude;
	}

	public int getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(int longitude) {
		LONGITUDE = longitude;
	}

	public int getMAP_LNG() {
		return this.MAPLNG;
	}

	public void setMAPLNG(int maplng) {
		MAPLNG = maplng;
	}

	public int getMAPLAT() {
		return MAPLAT;
	}

	public void setMAPLAT(int maplat) {
		MAPLAT = maplat;
	}

	/**
	 * No unit or scaling is applied to these four coordinate ints here; they are stored as given.
	 */
	private int LATITUDE;
	
	private int LONGITUDE;
	
	private int MAPLNG;
	
	private int MAPLAT;
		
	private int lineID;
	
	public int getLineID() {
		return lineID;
	}

	public void setLineID(int lineID) {
		this.lineID = lineID;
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

	/**
	 * getArriveTimeAM and setArriveTimeAM, and the PM pair below them, read and write the
	 * defaultArriveTime fields, so those values have two names. arriveTime and leaveTime are
	 * separate fields.
	 */
	public String getArriveTimeAM() {
		return defaultArriveTimeAM;
	}

	public void setArriveTimeAM(String arriveTimeAM) {
		this.defaultArriveTimeAM = arriveTimeAM;
	}

	public String getArriveTimePM() {
		return defaultArriveTimePM;
	}

	public void setArriveTimePM(String arriveTimePM) {
		this.defaultArriveTimePM = arriveTimePM;
	}

	private int sequence;
	
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}
}
