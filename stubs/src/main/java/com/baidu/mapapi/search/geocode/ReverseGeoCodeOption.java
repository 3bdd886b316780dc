// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.ReverseGeoCodeOption (a renderer/device service; not rebuilt).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * The point whose address a reverse geocode looks up.
 */
public class ReverseGeoCodeOption {

	private LatLng location = null;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public LatLng getLocation() {
		return location;
	}
}
