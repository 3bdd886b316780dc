/*
 * Records one station and has no logic of its own. It holds the AM and PM arrival time strings,
 * the line code, the name and the direction type, one sequence number across both directions, an
 * index for each direction, and the sequence number of the next station each way. There is no
 * constructor, so the strings start null and the ints start at 0.
 */
package com.renrirex.isv.schoolbus.domain;

/**
 * 用于记录站点信息的对象
 *
 */
public class StationInfo {
	/**
	 * 早上到站时间
	 */
	private String arrivalTimeAm;
	/**
	 * 下午到站时间
	 */
	private String arrivalTimePm;
	/**
	 * 线路编码
	 */
	private String lineSeq;
	/**
	 * 站点序号（上下行混合排序）
	 */
	private int stationSeq;
	/**
	 * 站点名称
	 */
	private String stationName;
	/**
	 *站点类型（上行或下行）
	 */
	private String lineType;
	/**
	 * 站点的上行索引
	 */
	private int stationIndexUp;
	/**
	 * 站点的下行索引
	 */
	private int stationIndexDown;
	/**
	 * 下一个站点的上行站点序号
	 */
	private int nextStationSeqUp;
	/**
	 * 下一个站点的下行站点序号
	 */
	private int nextStationSeqDown;
	
	public String getArrivalTimeAm() {
		return arrivalTimeAm;
	}
	public void setArrivalTimeAm(String arrivalTimeAm) {
		this.arrivalTimeAm = arrivalTimeAm;
	}
	public String getArrivalTimePm() {
		return arrivalTimePm;
	}
	public void setArrivalTimePm(String arrivalTimePm) {
		this.arrivalTimePm = arrivalTimePm;
	}
	public String getLineSeq() {
		return lineSeq;
	}
	public void setLineSeq(String lineSeq) {
		this.lineSeq = lineSeq;
	}
	/**
	 * By the field comments, nextStationSeqUp and nextStationSeqDown hold stationSeq values.
	 * Following one means finding the StationInfo whose stationSeq matches it, and nothing here
	 * checks that such a station exists.
	 */
	public int getStationSeq() {
		return stationSeq;
	}
	public void setStationSeq(int stationSeq) {
		this.stationSeq = stationSeq;
	}
	/**
	 * lineType is a free string, and no values are checked here.
	 */
	public String getLineType() {
		return lineType;
	}
	public void setLineType(String lineType) {
		this.lineType = lineType;
	}
	public int getStationIndexDown() {
		return stationIndexDown;
	}
	public void setStationIndexDown(int stationIndexDown) {
		this.stationIndexDown = stationIndexDown;
	}
	public int getStationIndexUp() {
		return stationIndexUp;
	}
	public void setStationIndexUp(int stationIndexUp) {
		this.stationIndexUp = stationIndexUp;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	
	public int getNextStationSeqUp() {
		return nextStationSeqUp;
	}
	public void setNextStationSeqUp(int nextStationSeqUp) {
		this.nextStationSeqUp = nextStationSeqUp;
	}
	public int getNextStationSeqDown() {
		return nextStationSeqDown;
	}
	public void setNextStationSeqDown(int nextStationSeqDown) {
		this.nextStationSeqDown = nextStationSeqDown;
	}
}
