// Stand-in for the Google Maps BitmapDescriptorFactory: makes descriptors that remember their drawable resource; nothing is loaded.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0);
	}

	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(0);
	}
}
