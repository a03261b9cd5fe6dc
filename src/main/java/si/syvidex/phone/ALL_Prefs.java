package si.syvidex.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen of the options menu (item prefs): shows the preferences of R.xml.prefs, kept in
 * "AmzsSettings" with the app's other settings.
 *
 * It also holds the helpers for the user's phone number and the hearing-impaired status that the
 * member and call screens use.
 */
public class ALL_Prefs extends PreferenceActivity {

	/**
	 * Code sent in the hearing-impaired check (SOAP_KodaGluhi); the callers set it to the phone
	 * number.
	 */
	public static String kodaGluhi;
	/**
	 * Result of the last hearing-impaired check: 1 means hearing impaired.
	 */
	public static int resultKodaGluhi;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the preferences are added, so they read and write "AmzsSettings".
		getPreferenceManager().setSharedPreferencesName("AmzsSettings");
		addPreferencesFromResource(R.xml.prefs);
	}

	/**
	 * The user's phone number: the one entered in the member form (editPhoneNumber, which it keeps
	 * in the default preferences), else the one stored with the user's data (user_phone), else "".
	 */
	public static String getPhoneNumber(Context context) {
		String phone = PreferenceManager.getDefaultSharedPreferences(context).getString("editPhoneNumber", "");
		if (phone.length() == 0) {
			phone = context.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE).getString("user_phone", "");
		}
		return phone;
	}

	/**
	 * true when the user is stored as hearing impaired. The flag is the one Traffic_flow keeps and
	 * the preference screen shows.
	 */
	public static boolean getGluhiStatus(Context context) {
		return context.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE).getBoolean("IsHearingImpaired", false);
	}

	public static void setGluhiStatus_pref(Context context, boolean status) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsHearingImpaired", status);
		editor.commit();
	}
}
