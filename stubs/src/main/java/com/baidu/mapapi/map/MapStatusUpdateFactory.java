// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdateFactory (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

/**
 * Makes MapStatusUpdates.
 */
public class MapStatusUpdateFactory {

	/**
	 * An update that moves the map to the given status.
	 */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
