/*
 * Shows one point on a map, taken from the intent's "GPSXY" text, with the record's text from
 * "GPSMSG" as its label. toGeoPoint turns the text into a point, or null when it can't, and then
 * the hint is shown instead, both as the label and as a toast. centre puts the map on the point at
 * a fixed zoom. It runs once at start and again on Refresh, while the other buttons zoom out, zoom
 * in or close the screen.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

/**
 * A record's place on the map: extra "GPSXY" holds "lat , lon" and "GPSMSG" the record's text.
 * It returns RESULT_CANCELED, so the records list changes nothing.
 */
public class CashMapView extends Activity {
	/**
	 * Refresh sets this zoom again, undoing any zoomIn or zoomOut done since.
	 */
	private static final int ZOOM = 17;
	private MapController mMapController;
	private GeoPoint point;
	private Button btnRefresh, btnSmall, btnZoom, btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main.setLang(this, main.keyLang);
		setContentView(R.layout.mapview);
		LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_mapview);
		if (main.getBG() != -1) {
			layoutbg.setBackgroundResource(main.getBG());
		}
		MapView mMapView = (MapView) findViewById(R.id.myMapView1);
		mMapController = mMapView.getController();
		TextView text = (TextView) findViewById(R.id.text1);

		Bundle bundle = getIntent().getExtras();
		// With no extras, point stays null, so the hint branch below runs and bundle is not read
		// again.
		if (bundle != null)
			point = toGeoPoint(bundle.getString("GPSXY"));
		if (point == null) {
			text.setText(getResources().getString(R.string.map_hint));
			main.mMakeTextToast(this, getResources().getString(R.string.map_hint), false);
		} else {
			text.setText(bundle.getString("GPSMSG"));
		}
		centre();

		btnRefresh = (Button) findViewById(R.id.mBtnMapRefresh);
		btnSmall = (Button) findViewById(R.id.mBtnMapSmall);
		btnZoom = (Button) findViewById(R.id.mBtnMapZoom);
		btnBack = (Button) findViewById(R.id.mBtnBack_map);
		btnRefresh.setOnClickListener(OnBtnClick);
		btnSmall.setOnClickListener(OnBtnClick);
		btnZoom.setOnClickListener(OnBtnClick);
		btnBack.setOnClickListener(OnBtnClick);
	}

	private void centre() {
		mMapController.setCenter(point);
		mMapController.setZoom(ZOOM);
	}

	private View.OnClickListener OnBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btnRefresh)
				centre();
			else if (v == btnSmall)
				mMapController.zoomOut();
			else if (v == btnZoom)
				mMapController.zoomIn();
			else if (v == btnBack)
				finish();
		}
	};

	/** "lat , lon" in degrees as a point in micro-degrees, or null when the text holds none. */
	static GeoPoint toGeoPoint(String xy) {
		if (xy == null)
			return null;
		// The text must split into exactly two parts on commas: "" or "1,2,3" give null.
		String[] parts = xy.split(",");
		if (parts.length != 2)
			return null;
		try {
			// Degrees are multiplied by 1E6 and cut toward zero by the int cast: "2.5 , 121" gives
			// 2500000 and 121000000.
			return new GeoPoint((int) (Double.parseDouble(parts[0].trim()) * 1E6),
					(int) (Double.parseDouble(parts[1].trim()) * 1E6));
		} catch (NumberFormatException e) {
			// Either half not being a number also gives null, so onCreate shows the hint.
			return null;
		}
	}
}
