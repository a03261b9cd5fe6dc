// Stand-in for the Google Maps BitmapDescriptor: remembers the drawable resource it was made from, if any; nothing is loaded or drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable id given to fromResource, else 0. */
	public int getResourceId() {
		return resourceId;
	}
}
