// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptorFactory (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import android.view.View;

/**
 * Makes BitmapDescriptors.
 */
public class BitmapDescriptorFactory {

	/**
	 * Only the source is kept; the SDK builds a bitmap.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}
