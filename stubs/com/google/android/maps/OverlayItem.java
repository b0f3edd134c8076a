// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: one marked
// point with a title and a snippet.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		// Snippet dropped; Maps v1 keeps it.
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
