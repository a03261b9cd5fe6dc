// Stand-in for the Google Maps UrlTileProvider: a tile source whose getTileUrl (the subclass's) gives each tile's address; nothing asks it for tiles here.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
	public UrlTileProvider(int width, int height) {
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
