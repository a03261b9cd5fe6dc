// Stand-in for the Google Maps TileProvider: the type of a tile source; with no renderer nothing asks it for tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
