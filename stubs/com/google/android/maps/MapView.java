// Stand-in for Google's maps add-on (com.google.android.maps), which no package registry serves:
// no map tiles are drawn; the view shows its centre and zoom level as text.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {
	private final MapController controller = new MapController(this);

	/**
	 * Any Context works here; the real MapView throws unless inside a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	void show(GeoPoint center, int zoom) {
		setText((center == null ? "-" : center.getLatitudeE6() / 1E6 + " , " + center.getLongitudeE6() / 1E6) + "\nzoom " + zoom);
	}
}
