// Stand-in for the Google Maps add-on's MyLocationOverlay: what its subclass CALL_MapMyLocation uses; with no MapView to draw on, nothing taps its location dot.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
