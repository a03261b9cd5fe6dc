/*
 * Holds one named map location with its address, phone, group id and an activity bit set. The
 * coordinates are stored as a GeoPoint in millionths of a degree.
 */
package si.syvidex.phone;

import com.google.android.maps.GeoPoint;

public class MAP_LocationPoint {
	private String _mName;
	private String _mAddress;
	private String _mPhone;
	private String _mGroupID;
	private long _mActivity;
	private GeoPoint _mPoint;

	public MAP_LocationPoint(String name, double latitude,
			double longitude, String address, String phone, String groupID, long activity) {

		// Multiplying by 1e6 and casting truncates toward zero, so 14.5 becomes 14500000.
		int latitudeE6 = (int) (latitude * 1e6);
		int longitudeE6 = (int) (longitude * 1e6);

		_mName = name;
		_mPoint = new GeoPoint(latitudeE6, longitudeE6);
		_mAddress = address;
		_mPhone = phone;
		_mGroupID = groupID; 
		_mActivity = activity;
	}

	public GeoPoint getPoint() {
		return _mPoint;
	}

	public String getName() {
		return _mName;
	}

	public String getAddress() {
		return _mAddress;
	}
	
	public String getPhone() {
		return _mPhone;
	}

	public String getGroupID() {
		return _mGroupID;
	}
	
	public long getActivity() {
		return _mActivity;
	}
	
	public boolean hasActivity(long searchActivity) {
    	// This is true when the two masks share any set bit, so activity 5 matches 4 but not 2.
    	return (_mActivity & searchActivity) > 0;
    }
}
