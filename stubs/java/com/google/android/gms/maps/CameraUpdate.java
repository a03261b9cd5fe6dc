// Stand-in for the Google Maps CameraUpdate: a change of the camera's target and/or zoom that GoogleMap applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	/** target null keeps the target, zoom NaN keeps the zoom. */
	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : Math.max(2, Math.min(21, zoom)));
	}
}
