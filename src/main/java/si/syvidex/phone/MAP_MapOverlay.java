/*
 * Keeps the map markers in a list that ItemizedOverlay reads through size and createItem each time
 * populate() runs. A change to the list is followed by populate so the map sees it. Tapping a
 * marker opens MAP_MapAbout and passes the marker's title as "param1", which that screen uses to
 * find the location.
 */
package si.syvidex.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MAP_MapOverlay extends ItemizedOverlay {
	private	ArrayList<OverlayItem>	mOverlays = new ArrayList<OverlayItem>();
	Context 						mContext;

	public MAP_MapOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (mOverlays.get(i));
	}

	@Override
	public int size() {
		return (mOverlays.size());
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// Resets the focus before repopulating, so the focus cannot refer to an index the changed
		// list no longer holds.
		setLastFocusedIndex(-1);
 		populate();
	}
	
	public void removeItem(int i) {
		mOverlays.remove(i);
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected boolean onTap(int i) {
		try {
			OverlayItem item = mOverlays.get(i);
			Intent intent = new Intent(mContext, MAP_MapAbout.class);
			intent.putExtra("param1", item.getTitle());
            mContext.startActivity(intent);
		} catch (Exception ex) {
			Log.i("MapAbout1.onTap", ex.getMessage().toString());
		}
        // Reports the tap as handled even when starting the screen failed.
        return(true);
	}

}
