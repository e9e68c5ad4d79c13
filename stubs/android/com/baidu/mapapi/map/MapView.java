/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView), which cannot be had
 * here. It draws no map: it keeps the centre and the marker it is given and shows them as plain
 * placeholder text. Only the members the app calls, plus getters a test can read, are here.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that only shows text, where the SDK's MapView is a ViewGroup that renders map tiles.
 */
public class MapView extends TextView {

	private double latitude;
	private double longitude;
	private String markerTitle;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Centres the map on the point, in degrees.
	 */
	public void setCenter(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		showPlaceholder();
	}

	/**
	 * Puts a marker with this title on the centre.
	 */
	public void addMarker(String title) {
		this.markerTitle = title;
		showPlaceholder();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMarkerTitle() {
		return markerTitle;
	}

	private void showPlaceholder() {
		setText((markerTitle != null ? markerTitle + "\n" : "") + latitude + ", " + longitude);
	}
}
