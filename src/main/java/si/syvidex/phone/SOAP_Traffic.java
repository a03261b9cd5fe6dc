package si.syvidex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches the current traffic report with postGetTrafficInfo and caches it in the AmzsSettings
 * preferences. Request: POST, no body. Reply: {"GetTrafficInfoResult":{"datum":
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","textSLO":"<html text>"}}, kept as {"traffic":{...}}.
 */
public class SOAP_Traffic {
	public int errorCode;
	public String errorMessage;
	public JSONObject jsonObject;

	private Activity mActivity;
	private boolean mEnableCache;

	SOAP_Traffic(Activity activity) {
		this.mActivity = activity;
		this.mEnableCache = false;
	}

	public final void enableCache() {
		this.mEnableCache = true;
	}

	public final void disableCache() {
		this.mEnableCache = false;
	}

	/** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
	private long getTimeNow() {
		return System.currentTimeMillis() / 60000;
	}

	/**
	 * With the cache enabled, a report stored less than 30 minutes ago is served. On failure
	 * errorCode is 1 and errorMessage says so; null is returned.
	 */
	public JSONObject getTrafficInfo() {
		SharedPreferences settings = this.mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		try {
			if (this.mEnableCache && settings.getString("trafficData", null) != null
					&& getTimeNow() - settings.getLong("trafficDataUpdateTime", 0) < 30) {
				this.jsonObject = new JSONObject(settings.getString("trafficData", null));
				this.errorCode = 0;
				return this.jsonObject;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://api.traffic-info.example/ws/Service.svc/postGetTrafficInfo");
			httpPost.addHeader("Content-type", "application/json");
			httpPost.addHeader("Authorization", "Basic YOUR_BASE64_CREDENTIALS");

			HttpResponse httpResponse = httpClient.execute(httpPost);
			JSONObject reply = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));

			this.jsonObject = new JSONObject();
			this.jsonObject.put("traffic", reply.getJSONObject("GetTrafficInfoResult"));
			this.errorCode = 0;

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("trafficData", this.jsonObject.toString());
			editor.putLong("trafficDataUpdateTime", getTimeNow());
			editor.commit();
			return this.jsonObject;
		} catch (Exception ex) {
			System.err.println(ex);
		}
		this.errorCode = 1;
		this.errorMessage = "Prišlo je do napake pri branju podatkov!";
		return null;
	}

}
