// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: moves the
// centre and zoom of its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once; Maps v1 animates there.
		mapView.centro = point;
		mapView.invalidate();
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(1, Math.min(21, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
