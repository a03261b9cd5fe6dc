/*
 * Extends the map's my-location overlay so that a tap on the location marker is consumed:
 * dispatchTap returns true and does nothing more.
 */
package si.syvidex.phone;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class CALL_MapMyLocation extends MyLocationOverlay {

	private Context context;
	
	public CALL_MapMyLocation(Context context, MapView mapView) {
		super(context, mapView);
		this.context = context;		
	}   

	@Override
	protected boolean dispatchTap() {
		return true;
	}
}
