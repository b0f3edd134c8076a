// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry. It fetches
// and renders no map tiles: it draws a plain background, then each overlay in order.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint centro = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Does nothing; Maps v1 shows zoom buttons when on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Imagery mode is ignored; Maps v1 switches tiles.
	 */
	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(200, 220, 190));
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}
}
