// Stand-in for Google's maps add-on (com.google.android.maps), which no package registry serves:
// keeps the centre and zoom level (1 to 21) of its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView view;
	private GeoPoint center;
	private int zoom = 1;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		view.show(center, zoom);
	}

	public int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		view.show(center, zoom);
		return zoom;
	}

	public boolean zoomIn() {
		int old = zoom;
		return setZoom(zoom + 1) != old;
	}

	public boolean zoomOut() {
		int old = zoom;
		return setZoom(zoom - 1) != old;
	}
}
