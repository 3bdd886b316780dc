// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.GeoCoder (a renderer/device service; not rebuilt).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Looks up addresses. With no address service here, the address of a point is its coordinates.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener listener = null;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers later on the main thread, as the real search does, with the address "lat, lng".
	 */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.getLocation();
		// The result is always NO_ERROR here, so the listener never sees a failed search, which
		// the SDK's network lookup can report.
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
				String.format(Locale.ROOT, "%.6f, %.6f", point.latitude, point.longitude));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Releases the listener; answers still pending are dropped. */
	public void destroy() {
		listener = null;
	}
}
