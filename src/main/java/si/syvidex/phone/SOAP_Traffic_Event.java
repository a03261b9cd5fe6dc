package si.syvidex.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the traffic events from the URL it is executed with and stores them in "AmzsSettings"
 * as trafficAllEvents (count) and trafficEventTittle<i> (event type, the name of a string and
 * drawable resource such as "accident"), trafficLat<i>, trafficLon<i> (decimal strings) and
 * trafficEventDescription<i>, then calls delegate.add_events() on the main thread.
 * Request: POST to the given URL, no body. Reply: {"GetTrafficEventsResult":[{"Type":"accident",
 * "Lat":46.05,"Lon":14.51,"Description":"..."}]}.
 */
public class SOAP_Traffic_Event extends AsyncTask<String, Void, Void> {

	public interface AsyncResponse {
		void add_events();
	}

	public AsyncResponse delegate;
	Context mContext;

	public SOAP_Traffic_Event(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(String... urls) {
		try {
			JSONArray array = GetParkingLots.postForArray(urls[0], "GetTrafficEventsResult");

			SharedPreferences.Editor editor = mContext.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE).edit();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				editor.putString("trafficEventTittle" + i, o.getString("Type"));
				editor.putString("trafficLat" + i, String.valueOf(o.getDouble("Lat")));
				editor.putString("trafficLon" + i, String.valueOf(o.getDouble("Lon")));
				editor.putString("trafficEventDescription" + i, o.optString("Description"));
			}
			editor.putInt("trafficAllEvents", array.length());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// On a failed request the previously stored events stay and are drawn again.
	@Override
	protected void onPostExecute(Void result) {
		delegate.add_events();
	}
}
