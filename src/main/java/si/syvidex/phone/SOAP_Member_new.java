package si.syvidex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks a member up by membership number, name and last name with postGetUserDataByMembershipInfo
 * and keeps the result in the "AmzsSettings" preferences (userData), like SOAP_Member does for
 * GetClanV1.
 * Request body: {"name":..,"lastname":..,"membershipNumber":..}. Reply:
 * {"GetUserDataByMembershipInfoResult":null} when nothing matches, else an object with Name,
 * Lastname, MembershipNumber, AMDTitle, CategoryID, CategoryTitle, ValidUntil ("yyyy-MM-dd..."),
 * Country, Email, Gender, HouseNumber, Phone, Post, PostCode, Street, UID, UserActivated,
 * UserLastUpdated, and optionally IsCompany, RegistrationNumber and
 * Coupons [{"title","countUsed","countTotal"}].
 */
public class SOAP_Member_new {
	private Activity mActivity;
	public JSONObject jsonObject;
	public int errorCode;
	public String errorMessage;
	private boolean mEnableCache;

	SOAP_Member_new(Activity activity) {
		mActivity = activity;
		mEnableCache = false;
	}

	public final void enableCache() {
		mEnableCache = true;
	}

	public final void disableCache() {
		mEnableCache = false;
	}

	/**
	 * Stores the current jsonObject as userData with the time getMemberInfo compares against, and
	 * the member's number, names and check string that the screens read back. Shows nothing, as
	 * it is also called from worker threads.
	 */
	public final void saveResult(Context mContext) {
		try {
			SharedPreferences.Editor editor = mActivity.getSharedPreferences(
					"AmzsSettings", Context.MODE_PRIVATE).edit();
			if (jsonObject != null) {
				JSONObject member = jsonObject.getJSONObject("member");
				JSONObject result = member.getJSONObject("GetUserDataByMembershipInfoResult");
				editor.putString("userData", jsonObject.toString());
				editor.putString("memberId", member.getString("memberIDx"));
				editor.putString("Name", result.getString("Name"));
				editor.putString("Lastname", result.getString("Lastname"));
				editor.putBoolean("isCompany", member.getBoolean("isCompany"));
				editor.putString("checkString", member.getBoolean("isCompany")
						? member.optString("registrationId") : result.getString("Lastname"));
			}
			editor.putLong("userDataUpdateTime", getTimeNow());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
	private long getTimeNow() {
		return System.currentTimeMillis() / 60000;
	}

	/**
	 * Returns {"member":{memberIDx, name ("Lastname Name"), categoryId, categoryTitle, validTo
	 * (yyyy-MM-dd), isCompany, registrationId, AMDNaziv, GetUserDataByMembershipInfoResult},
	 * "coupons":[...]}, or null with errorCode != 0 when the member is not found or the call fails.
	 * With the cache enabled, the stored data of the same member is served while it is recent.
	 * A member fetched afresh also leaves what the member card shows in the preferences.
	 */
	public JSONObject getMemberInfo(Context mContext, String membershipNumber,
			String name, String lastname) {
		SharedPreferences settings = mActivity.getSharedPreferences(
				"AmzsSettings", Context.MODE_PRIVATE);
		if (mEnableCache && settings.getString("memberId", "0").equals(membershipNumber)
				&& getTimeNow() - settings.getLong("userDataUpdateTime", 0) < 30
				&& getCachedMemberData() != null) {
			errorCode = 0;
			jsonObject = getCachedMemberData();
			return jsonObject;
		}
		errorCode = 1;
		errorMessage = "Prišlo je do napake pri branju podatkov!";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://mobile.registry.example/wsWWW/MemberService.svc/postGetUserDataByMembershipInfo");
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Authorization", "Basic YOUR_CREDENTIALS");

			JSONObject request = new JSONObject();
			request.accumulate("name", name);
			request.accumulate("lastname", lastname);
			request.accumulate("membershipNumber", membershipNumber);
			httpPost.setEntity(new StringEntity(request.toString(), HTTP.UTF_8));

			HttpResponse httpResponse = httpclient.execute(httpPost);
			JSONObject reply = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
			if (reply.isNull("GetUserDataByMembershipInfoResult")) {
				errorMessage = "Uporabnik z vnesenimi podatki ne obstaja.";
				return null;
			}
			JSONObject result = reply.getJSONObject("GetUserDataByMembershipInfoResult");

			JSONObject member = new JSONObject();
			member.put("memberIDx", result.getString("MembershipNumber"));
			member.put("name", result.getString("Lastname") + " " + result.getString("Name"));
			member.put("categoryId", result.getInt("CategoryID"));
			member.put("categoryTitle", result.getString("CategoryTitle"));
			member.put("validTo", result.getString("ValidUntil").substring(0, 10));
			member.put("isCompany", result.optBoolean("IsCompany", false));
			// A null value leaves the key out: no vehicle registration.
			member.put("registrationId", result.optString("RegistrationNumber", null));
			member.put("AMDNaziv", result.getString("AMDTitle"));
			member.put("GetUserDataByMembershipInfoResult", result);

			JSONArray coupons = result.optJSONArray("Coupons");
			jsonObject = new JSONObject();
			jsonObject.put("member", member);
			jsonObject.put("coupons", coupons != null ? coupons : new JSONArray());

			// What the member card shows, as SOAP_Member keeps it for GetClanV1.
			settings.edit()
					.putString("DrustvoID", result.getString("CategoryID"))
					.putString("validTo", member.getString("validTo"))
					.putString("AMDNaziv", member.getString("AMDNaziv"))
					.putString("name", member.getString("name"))
					.putString("profileLastname", result.getString("Lastname"))
					.putString("profileName", result.getString("Name"))
					.putString("categoryTitle", member.getString("categoryTitle"))
					.commit();
			errorCode = 0;
			return jsonObject;
		} catch (Exception e) {
			System.err.println(e);
		}
		return null;
	}

	/**
	 * Returns the stored data regardless of which member it belongs to or how old it is, or null
	 * when nothing is stored or the text does not parse.
	 */
	public JSONObject getCachedMemberData() {
		SharedPreferences settings = mActivity.getSharedPreferences(
				"AmzsSettings", Context.MODE_PRIVATE);
		String userData = settings.getString("userData", null);
		if (userData == null) {
			return null;
		}
		try {
			return new JSONObject(userData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
