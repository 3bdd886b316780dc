/*
 * Polylines appended one at a time into an array that is reallocated on each add; null lines are
 * stored as given.
 */
package com.renrirex.imap.rest.domain;

public class MapPolyLines {
	private MapPolyLine[] lines = null;
	
	public MapPolyLines() {
		super();
	}

	public void addPolyLine(MapPolyLine line) {
		int num;
		if (this.lines != null) {
			num = this.lines.length;
			MapPolyLine[] tmpArray = new MapPolyLine[num + 1];
			System.arraycopy(this.lines, 0, tmpArray, 0, num);
			this.lines = tmpArray;
		} else {
			this.lines = new MapPolyLine[1];
			num = 0;
		}
		this.lines[num] = line;
	}

	/**
	 * Null until a line is added or set.
	 */
	public MapPolyLine[] getLines() {
		return lines;
	}

	public void setLines(MapPolyLine[] lines) {
		this.lines = lines;
	}
}
