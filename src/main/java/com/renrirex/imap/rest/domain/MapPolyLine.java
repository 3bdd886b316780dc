/*
 * Ordered points of one polyline; the array stays null until the first addPoint or setPoints.
 */
package com.renrirex.imap.rest.domain;

public class MapPolyLine {

	private MapPoint[] points = null;

	public MapPolyLine() {
		super();
	}

	/**
	 * An array given to setPoints is not modified; the next add copies it into a new array one
	 * longer.
	 */
	public void addPoint(MapPoint point) {
		int num;
		if (this.points != null) {
			num = this.points.length;
			MapPoint[] tmpArray = new MapPoint[num + 1];
			System.arraycopy(this.points, 0, tmpArray, 0, num);
			this.points = tmpArray;
		} else {
			this.points = new MapPoint[1];
			num = 0;
		}
		this.points[num] = point;
	}

	public MapPoint[] getPoints() {
		return points;
	}

	public void setPoints(MapPoint[] points) {
		this.points = points;
	}

}
