// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapPoi (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

/**
 * A point of interest the user tapped on the map.
 */
public class MapPoi {
}
