// Stand-in for the Google Maps TileOverlayOptions: the options of a tile layer; nothing draws tiles here, so the provider is not kept.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		return this;
	}
}
