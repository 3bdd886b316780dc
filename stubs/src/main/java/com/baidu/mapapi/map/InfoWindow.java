// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.InfoWindow (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A popup shown on the map above a point.
 */
public class InfoWindow {

	/**
	 * Told when the user taps the popup.
	 */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmapDescriptor;
	private final LatLng position;
	private final int yOffset;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescriptor;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getYOffset() {
		return yOffset;
	}

	/**
	 * @return the click listener, or null when none was given
	 */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return listener;
	}
}
