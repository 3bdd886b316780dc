// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener (a renderer/device service; not rebuilt).
package com.baidu.mapapi.search.geocode;

/**
 * Told the results of a GeoCoder's searches.
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
