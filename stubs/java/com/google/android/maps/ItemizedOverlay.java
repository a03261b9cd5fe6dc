// Stand-in for the Google Maps add-on's ItemizedOverlay: what its subclasses (MAP_MapOverlay, MAP_MapOverlay_new) use; with no MapView to show it, nothing draws or taps its items.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Sets the marker's bounds so that its bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		if (balloon != null) {
			int w = balloon.getIntrinsicWidth(), h = balloon.getIntrinsicHeight();
			balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
	}

	protected boolean onTap(int index) {
		return false;
	}
}
