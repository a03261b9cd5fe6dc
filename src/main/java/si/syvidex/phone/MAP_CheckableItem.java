package si.syvidex.phone;

import android.location.Location;

import com.google.android.maps.GeoPoint;

/**
 * One location of a list or map layer (service point, camp, parking lot). The own position is kept
 * in micro-degrees, as setMyLatLng receives it, and getDistance gives the distance to it in metres.
 */
public class MAP_CheckableItem {
	private String _mName;
	private String _mAddress1;
	private String _mAddress2;
	private double _mLatitude;
	private double _mLongitude;
	private String _mGroupName;
	private String _mLocationID;
	private String _mGroupId;
	private long _mActivity;
	private GeoPoint _mPoint;
	private float _mDistance = -1;

	/**
	 * latitude and longitude are in degrees; myLat and myLng are the own position in micro-degrees.
	 * checked and sDejavnost are taken as the callers pass them; nothing reads them back.
	 */
	public MAP_CheckableItem(String name, String address1, String address2, boolean checked,
			double latitude, double longitude, double myLat, double myLng, String groupName,
			String locationID, String sDejavnost, String groupId, long activity) {
		_mName = name;
		_mAddress1 = address1;
		_mAddress2 = address2;
		_mLatitude = latitude;
		_mLongitude = longitude;
		// Degrees become micro-degrees, truncated toward zero, as in MAP_LocationPoint.
		_mPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		_mGroupName = groupName;
		_mLocationID = locationID;
		_mGroupId = groupId;
		_mActivity = activity;
		setMyLatLng((int) myLat, (int) myLng);
	}

	public String getName() {
		return _mName;
	}

	public String getAddress1() {
		return _mAddress1;
	}

	public String getAddress2() {
		return _mAddress2;
	}

	public double getLatitude() {
		return _mLatitude;
	}

	public double getLongitude() {
		return _mLongitude;
	}

	public GeoPoint getPoint() {
		return _mPoint;
	}

	public String getGroupName() {
		return _mGroupName;
	}

	public String getLocationID() {
		return _mLocationID;
	}

	public String getGroupId() {
		return _mGroupId;
	}

	public boolean hasActivity(long searchActivity) {
		// The activity value is a bit mask; true when any bit of searchActivity is set.
		return (_mActivity & searchActivity) > 0;
	}

	/**
	 * Takes the own position (micro-degrees) and recomputes the distance. While the position is
	 * 0/0, that is unknown, the distance is -1, which the list shows as blank.
	 */
	public void setMyLatLng(int myLatE6, int myLngE6) {
		if (myLatE6 == 0 && myLngE6 == 0) {
			_mDistance = -1;
		} else {
			float[] results = new float[1];
			Location.distanceBetween(myLatE6 / 1e6, myLngE6 / 1e6, _mLatitude, _mLongitude, results);
			_mDistance = results[0];
		}
	}

	/**
	 * Distance in metres from the position last given to setMyLatLng, or -1 when it is unknown.
	 */
	public float getDistance() {
		return _mDistance;
	}
}
