// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: Web Mercator
// on 256-pixel tiles, at the MapView's current centre, zoom and size.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts points to view pixels and back by spherical Web Mercator around the MapView's centro
 * and zoom fields; the library's Projection is an interface instead.
 */
public class Projection {
	private static final double CIRCUNFERENCIA_ECUADOR = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double tamañoMundo() {
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private double x(double longitud) {
		return (longitud + 180.0) / 360.0 * tamañoMundo();
	}

	private double y(double latitud) {
		double s = Math.sin(Math.toRadians(latitud));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * tamañoMundo();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mapView.centro;
		out.x = (int) Math.round(x(in.getLongitudeE6() / 1E6) - x(c.getLongitudeE6() / 1E6) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(y(in.getLatitudeE6() / 1E6) - y(c.getLatitudeE6() / 1E6) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int px, int py) {
		GeoPoint c = mapView.centro;
		double wx = x(c.getLongitudeE6() / 1E6) + px - mapView.getWidth() / 2.0;
		double wy = y(c.getLatitudeE6() / 1E6) + py - mapView.getHeight() / 2.0;
		double longitud = wx / tamañoMundo() * 360.0 - 180.0;
		double latitud = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / tamañoMundo()))));
		return new GeoPoint((int) Math.round(latitud * 1E6), (int) Math.round(longitud * 1E6));
	}

	public float metersToEquatorPixels(float metros) {
		return (float) (metros / (CIRCUNFERENCIA_ECUADOR / tamañoMundo()));
	}
}
