// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayOptions (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

/**
 * Describes something to add to the map with BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {
}
