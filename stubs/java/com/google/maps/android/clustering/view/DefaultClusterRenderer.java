// Stand-in for the Google Maps utility library's DefaultClusterRenderer: puts one marker on the map per item, or per cluster of more than four items, built through the overridable onBefore...Rendered hooks; getMarker gives an item's marker.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final GoogleMap mMap;
	private final Map<T, Marker> mItemMarkers = new HashMap<T, Marker>();
	private final Map<Marker, T> mMarkerItems = new HashMap<Marker, T>();
	private final Map<Cluster<T>, Marker> mClusterMarkers = new HashMap<Cluster<T>, Marker>();
	private final Map<Marker, Cluster<T>> mMarkerClusters = new HashMap<Marker, Cluster<T>>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		mMap = map;
	}

	/**
	 * Shows the given clusters: the old cluster markers go, an item keeps its marker while it
	 * still stands alone on the map (and the marker is still there), the rest get new markers.
	 */
	public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
		for (Marker m : mClusterMarkers.values())
			m.remove();
		mClusterMarkers.clear();
		mMarkerClusters.clear();
		Map<T, Marker> kept = new HashMap<T, Marker>();
		for (Cluster<T> cluster : clusters) {
			if (cluster.getSize() > 4) {
				MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, options);
				Marker marker = mMap.addMarker(options);
				mClusterMarkers.put(cluster, marker);
				mMarkerClusters.put(marker, cluster);
				continue;
			}
			for (T item : cluster.getItems()) {
				Marker marker = mItemMarkers.remove(item);
				if (marker == null || !mMap.getMarkers().contains(marker)) {
					MarkerOptions options = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, options);
					marker = mMap.addMarker(options);
				}
				kept.put(item, marker);
			}
		}
		for (Marker m : mItemMarkers.values())
			m.remove();
		mItemMarkers.clear();
		mItemMarkers.putAll(kept);
		mMarkerItems.clear();
		for (Map.Entry<T, Marker> e : kept.entrySet())
			mMarkerItems.put(e.getValue(), e.getKey());
	}

	/** Takes this renderer's markers off the map. */
	public void onRemove() {
		for (Marker m : mItemMarkers.values())
			m.remove();
		for (Marker m : mClusterMarkers.values())
			m.remove();
		mItemMarkers.clear();
		mMarkerItems.clear();
		mClusterMarkers.clear();
		mMarkerClusters.clear();
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
	}

	public Marker getMarker(T clusterItem) {
		return mItemMarkers.get(clusterItem);
	}

	public T getClusterItem(Marker marker) {
		return mMarkerItems.get(marker);
	}

	public Cluster<T> getCluster(Marker marker) {
		return mMarkerClusters.get(marker);
	}
}
