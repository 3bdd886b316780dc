// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.GeoCodeResult (a renderer/device service; not rebuilt).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The result of an address-to-point search; never made here, as no caller searches that way.
 */
public class GeoCodeResult extends SearchResult {
}
