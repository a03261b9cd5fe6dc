// Stand-in for the Google Maps BitmapDescriptor: remembers the image source it was made from (resource id, bitmap, file path or default-marker hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;
	private final String path;
	private final float hue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, String path, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.path = path;
		this.hue = hue;
	}

	/** The drawable id given to fromResource, else 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap given to fromBitmap, else null. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The file path given to fromPath, else null. */
	public String getPath() {
		return path;
	}

	/** The hue given to defaultMarker, else 0 (the default marker's red). */
	public float getHue() {
		return hue;
	}
}
