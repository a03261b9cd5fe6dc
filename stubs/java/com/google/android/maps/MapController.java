// Stand-in for the Google Maps add-on's MapController: sets its MapView's center and zoom at once (no animation).
package com.google.android.maps;

public final class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
		return mMapView.mZoom;
	}
}
