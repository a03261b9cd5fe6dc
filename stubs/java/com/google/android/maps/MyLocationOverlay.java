// Stand-in for the Google Maps add-on's MyLocationOverlay: keeps whether it is enabled and the last fix handed to onLocationChanged (getMyLocation, null until then).
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private boolean mEnabled;
	private Location mLastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		mEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mEnabled;
	}

	public Location getLastFix() {
		return mLastFix;
	}

	public GeoPoint getMyLocation() {
		return mLastFix == null ? null : new GeoPoint((int) (mLastFix.getLatitude() * 1e6), (int) (mLastFix.getLongitude() * 1e6));
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastFix = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return p.equals(getMyLocation()) && dispatchTap();
	}
}
