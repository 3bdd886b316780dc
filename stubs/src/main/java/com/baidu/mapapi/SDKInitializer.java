// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer (a renderer/device service; not rebuilt).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Starts the map SDK; here there is nothing to start.
 */
public class SDKInitializer {

	/**
	 * Called from the Application's constructor, before its context is attached, so the context is not touched.
	 */
	public static void initialize(Context context) {
	}
}
