package si.syvidex.phone;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the auto camps with a POST request and puts them into Traffic_flow.autoCampsData under
 * the keys 0..n-1, then calls delegate.add_events() on the main thread.
 * Request: POST .../postGetAutoCamps, no body. Reply: {"GetAutoCampsResult":[{...}]}, one object
 * per camp whose keys are the AutoCamp field names (Lat, Lon, CampName, Address, OpenFrom,
 * OpenUntil, ...); only the fields that the map and KampList read are taken.
 */
public class GetAutoCamps extends AsyncTask<Void, Void, HashMap<Integer, AutoCamp>> {

	public interface AsyncResponse {
		void add_events();
	}

	public AsyncResponse delegate;

	// The callers hand over their Context; the request does not need it.
	public GetAutoCamps(Context context) {
	}

	@Override
	protected HashMap<Integer, AutoCamp> doInBackground(Void... params) {
		try {
			JSONArray array = GetParkingLots.postForArray(
					"https://mobile.roadclub.example/wsWWW/RoadClubService.svc/postGetAutoCamps", "GetAutoCampsResult");

			HashMap<Integer, AutoCamp> camps = new HashMap<Integer, AutoCamp>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AutoCamp camp = new AutoCamp();
				camp.Lat = o.getDouble("Lat");
				camp.Lon = o.getDouble("Lon");
				camp.CampName = o.optString("CampName");
				camp.Address = o.optString("Address");
				camp.PostAndCode = o.optString("PostAndCode");
				camp.OpenFrom = o.optString("OpenFrom");
				camp.OpenUntil = o.optString("OpenUntil");
				camp.Email = o.optString("Email");
				camp.LongDescription = o.optString("LongDescription");
				camps.put(i, camp);
			}
			return camps;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// On a failed request the previous camps stay; the delegate redraws with whatever is held.
	@Override
	protected void onPostExecute(HashMap<Integer, AutoCamp> result) {
		if (result != null)
			Traffic_flow.autoCampsData = result;
		delegate.add_events();
	}
}
