// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer (a renderer/device service; not rebuilt).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Starts the map SDK; here there is nothing to start.
 */
public class SDKInitializer {

	/**
	 * Called from the Application's onCreate, once its context is attached.
	 */
	public static void initialize(Context context) {
	}
}
