// Stand-in for the Google Maps UrlTileProvider: keeps the tile size; getTileUrl (the subclass's) gives each tile's address, nothing is fetched.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
	private final int width;
	private final int height;

	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
