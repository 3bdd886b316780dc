// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatus (a renderer/device service; not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The map's centre and zoom level.
 */
public class MapStatus {

	public final LatLng target;
	/** Float.NaN when built without a zoom: the map then keeps its current zoom. */
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * Builds a MapStatus from a centre and an optional zoom.
	 */
	public static class Builder {

		private LatLng target = null;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
