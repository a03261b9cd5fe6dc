/*
 * Reports on the active network through a ConnectivityManager and a TelephonyManager supplied by
 * the caller. Both methods give a negative result, false or "N/A", when no network is active or
 * the background data setting is off.
 */
package si.syvidex.phone;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ALL_NetworkStatus {

	ConnectivityManager mConnectivityManager;
	TelephonyManager mTelephonyManager;

	public ALL_NetworkStatus(ConnectivityManager connectivityManager, TelephonyManager telephonyManager){
		mConnectivityManager = connectivityManager;
		mTelephonyManager = telephonyManager;
	}

	/**
	 * Wi-Fi counts when connected. For mobile data, LTE matches none of the four listed subtypes,
	 * so a connected LTE link gives false; other network types, such as Ethernet, also give false.
	 */
	public boolean isNetWorkAvilable() {
		boolean available = false;
		int netType;
		int subtype;
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// lets first check, the generic data enabled or disabled settings
		if (info != null && mConnectivityManager.getBackgroundDataSetting()) {
			netType = info.getType();
			subtype = info.getSubtype();

			Log.w(" network values ", " netType :" + netType + "  subtype "
					+ subtype + " ");

			// checking for WI-FI connection
			if (netType == ConnectivityManager.TYPE_WIFI) {
				available = info.isConnected();
			}
			// mobile connection: only 3G subtypes count, and not while roaming
			else if (netType == ConnectivityManager.TYPE_MOBILE
					&& (subtype == TelephonyManager.NETWORK_TYPE_UMTS
							|| subtype == TelephonyManager.NETWORK_TYPE_HSDPA
							|| subtype == TelephonyManager.NETWORK_TYPE_HSPA
							|| subtype == TelephonyManager.NETWORK_TYPE_HSUPA)
					&& !mTelephonyManager.isNetworkRoaming()) {
				available = info.isConnected();
			}
		}

		return available;

	}

	public String getNetWorkType(){
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if (info != null && mConnectivityManager.getBackgroundDataSetting()) {
			// Joins the type and subtype names with " / ", for example "MOBILE / HSPA" on a mobile
			// link.
			return info.getTypeName() + " / " + info.getSubtypeName();
		}

		return "N/A";
	}

}
