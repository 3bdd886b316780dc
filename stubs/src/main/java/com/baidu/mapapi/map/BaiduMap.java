// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView. Draws nothing; keeps its status, traffic flag, overlays, shown popup and listeners.
 */
public class BaiduMap {

	/**
	 * Told when the user taps a marker.
	 */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * Told when the user taps the map or a point of interest on it.
	 */
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	private MapStatus mapStatus = new MapStatus(null, 12f);
	private boolean trafficEnabled = false;
	private final List<Marker> overlays = new ArrayList<Marker>();
	private InfoWindow infoWindow = null;
	private OnMarkerClickListener onMarkerClickListener = null;
	private OnMapClickListener onMapClickListener = null;

	BaiduMap() {
	}

	/**
	 * Moves the map; a status built without a zoom keeps the current zoom.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.status;
		float zoom = Float.isNaN(status.zoom) ? mapStatus.zoom : status.zoom;
		mapStatus = new MapStatus(status.target, zoom);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/**
	 * Adds a marker made from the options (MarkerOptions are the only kind) and returns it.
	 */
	public Marker addOverlay(OverlayOptions options) {
		// Only MarkerOptions work in this stub; any other OverlayOptions fails the cast with a
		// ClassCastException, while the Baidu SDK also adds other overlay kinds such as polylines.
		Marker marker = new Marker((MarkerOptions) options);
		overlays.add(marker);
		return marker;
	}

	/**
	 * @return the markers added since the last clear(), oldest first
	 */
	public List<Marker> getOverlays() {
		return overlays;
	}

	/**
	 * Removes every overlay.
	 */
	public void clear() {
		overlays.clear();
	}

	/**
	 * Shows the popup in place of the one shown before.
	 */
	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/**
	 * @return the popup shown, or null when none is
	 */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}
}
