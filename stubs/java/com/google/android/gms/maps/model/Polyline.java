// Stand-in for the Google Maps Polyline: a line on the map with the points, width, color and geodesic flag of its options; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> mOwner;
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final boolean geodesic;

	/** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		mOwner = owner;
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
		geodesic = options.isGeodesic();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public boolean isGeodesic() {
		return geodesic;
	}

	public void remove() {
		mOwner.remove(this);
	}
}
