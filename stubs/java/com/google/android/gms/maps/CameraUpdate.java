// Stand-in for the Google Maps CameraUpdate: a change of the camera's target and/or zoom that GoogleMap applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	/** target null keeps the target; zoom NaN keeps the zoom, to which zoomBy is then added. */
	CameraUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	CameraPosition apply(CameraPosition from) {
		float z = Float.isNaN(zoom) ? from.zoom + zoomBy : zoom;
		return new CameraPosition(target != null ? target : from.target, Math.max(2, Math.min(21, z)), from.tilt, from.bearing);
	}
}
