// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on the map, made by BaiduMap.addOverlay from MarkerOptions.
 */
public class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
