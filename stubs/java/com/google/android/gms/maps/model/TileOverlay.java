// Stand-in for the Google Maps TileOverlay: a tile layer on the map that keeps its tile provider; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> mOwner;
	private final TileProvider tileProvider;

	/** Made by GoogleMap.addTileOverlay; owner is the map's tile overlay list. */
	public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
		mOwner = owner;
		tileProvider = options.getTileProvider();
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public void remove() {
		mOwner.remove(this);
	}
}
