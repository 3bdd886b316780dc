// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MarkerOptions (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Describes a marker: its position and icon.
 */
public class MarkerOptions extends OverlayOptions {

	private LatLng position = null;
	private BitmapDescriptor icon = null;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Drawing order; nothing is drawn here, so it is not kept.
	 */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	/**
	 * Whether the user may drag the marker; nothing is dragged here, so it is not kept.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
