// Stand-in for the Google Maps add-on's Overlay: a layer of a MapView that can take a tap; it draws nothing.
package com.google.android.maps;

public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
