// Stand-in for the Google Maps Marker: keeps position, title and icon; remove() takes it off its map; no info window is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mOwner;
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker; owner is the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		mOwner = owner;
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void showInfoWindow() {
	}

	public void hideInfoWindow() {
	}

	public void remove() {
		mOwner.remove(this);
	}
}
