/*
 * A mutable coordinate bean whose fields both default to 0; the no-argument constructor lets a
 * JSON mapper create it before calling the setters.
 */
package com.renrirex.imap.rest.domain;

/**
 * A map coordinate: x is the longitude and y the latitude.
 */
public class MapPoint {
	private double x = 0;
	private double y = 0;

	public MapPoint() {
		super();
	}

	public MapPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
