// Stand-in for the Google Maps MapFragment: a Fragment a layout's <fragment> inflates; its GoogleMap exists from construction, so getMap() works right after setContentView; its view is empty.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap(this);

	public MapFragment() {
	}

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}
}
