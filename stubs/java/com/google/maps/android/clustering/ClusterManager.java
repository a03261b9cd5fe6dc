// Stand-in for the Google Maps utility library's ClusterManager: keeps its items; on a change of the map's zoom it groups them on a grid and hands the groups to its renderer, which puts the markers on the map; it is the map's camera, marker and info-window listener where the code sets it so.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	/** Items closer than this many pixels of a 256-pixel tile fall into one grid cell. */
	private static final int GRID_SIZE = 100;

	private final GoogleMap mMap;
	private final List<T> mItems = new ArrayList<T>();
	private DefaultClusterRenderer<T> mRenderer;
	private CameraPosition mPreviousCameraPosition;
	private OnClusterClickListener<T> mOnClusterClickListener;
	private OnClusterItemClickListener<T> mOnClusterItemClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		mMap = map;
		mRenderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	/** Replaces the renderer (the old one's markers are removed) and clusters again. */
	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		mRenderer.onRemove();
		mRenderer = renderer;
		cluster();
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		mOnClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		mOnClusterItemClickListener = listener;
	}

	/** Groups the items by grid cell at the current zoom and hands the groups to the renderer. */
	private void cluster() {
		double cells = 256 * Math.pow(2, mMap.getCameraPosition().zoom) / GRID_SIZE;
		Map<Long, StaticCluster<T>> byCell = new LinkedHashMap<Long, StaticCluster<T>>();
		for (T item : mItems) {
			LatLng p = item.getPosition();
			double x = (p.longitude / 360 + 0.5) * cells;
			double sin = Math.sin(Math.toRadians(p.latitude));
			double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * cells;
			long key = ((long) Math.floor(x) << 32) ^ (long) Math.floor(y);
			StaticCluster<T> c = byCell.get(key);
			if (c == null)
				byCell.put(key, c = new StaticCluster<T>());
			c.items.add(item);
		}
		mRenderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(byCell.values()));
	}

	/** Clusters again when the zoom has changed since the last time (or the first time). */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (mPreviousCameraPosition != null && mPreviousCameraPosition.zoom == position.zoom)
			return;
		mPreviousCameraPosition = position;
		cluster();
	}

	/** A tap on one of the renderer's markers goes to the cluster or item click listener. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		T item = mRenderer.getClusterItem(marker);
		if (item != null)
			return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
		Cluster<T> cluster = mRenderer.getCluster(marker);
		return cluster != null && mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
	}

	/** No info-window listeners can be set on this manager, so a tap there does nothing. */
	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
		final List<T> items = new ArrayList<T>();

		/** The mean position of the items. */
		@Override
		public LatLng getPosition() {
			double lat = 0, lng = 0;
			for (T item : items) {
				lat += item.getPosition().latitude;
				lng += item.getPosition().longitude;
			}
			return new LatLng(lat / items.size(), lng / items.size());
		}

		@Override
		public Collection<T> getItems() {
			return items;
		}

		@Override
		public int getSize() {
			return items.size();
		}
	}
}
