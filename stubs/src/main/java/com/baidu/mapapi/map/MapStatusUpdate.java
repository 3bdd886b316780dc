// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

/**
 * A change of the map's status, applied by BaiduMap.setMapStatus.
 */
public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
