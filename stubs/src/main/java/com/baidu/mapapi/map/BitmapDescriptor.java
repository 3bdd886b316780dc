// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import android.view.View;

/**
 * An image for the map, kept as what it was made from: a drawable resource id or a view.
 */
public class BitmapDescriptor {

	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/**
	 * @return the drawable resource id, or 0 when made from a view
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * @return the view, or null when made from a resource
	 */
	public View getView() {
		return view;
	}
}
