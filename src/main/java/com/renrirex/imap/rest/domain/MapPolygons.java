/*
 * Growing array of polygons; each addPolygon copies the current array into one a slot longer and
 * stores the new polygon last.
 */
package com.renrirex.imap.rest.domain;

public class MapPolygons {
	private MapPolygon[] polygons = null;
	
	public MapPolygons() {
		super();
	}
	
	public void addPolygon(MapPolygon polygon) {
		int num;
		if (this.polygons != null) {
			num = this.polygons.length;
			MapPolygon[] tmpArray = new MapPolygon[num + 1];
			System.arraycopy(this.polygons, 0, tmpArray, 0, num);
			this.polygons = tmpArray;
		} else {
			this.polygons = new MapPolygon[1];
			num = 0;
		}
		this.polygons[num] = polygon;
	}

	/**
	 * Returns the live array, so changes to its elements are seen by this object.
	 */
	public MapPolygon[] getPolygons() {
		return polygons;
	}

	public void setPolygons(MapPolygon[] polygons) {
		this.polygons = polygons;
	}		
}
