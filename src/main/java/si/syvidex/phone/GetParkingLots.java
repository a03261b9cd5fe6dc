package si.syvidex.phone;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the parking lots with a POST request and puts them into Traffic_flow.parkingLotData
 * under the keys 0..n-1, then calls delegate.add_events() on the main thread.
 * Request: POST .../postGetParkingLots, no body. Reply: {"GetParkingLotsResult":[{...}]}, one
 * object per lot whose keys are the ParkingLot field names (KoordinataX_wgs is the longitude,
 * KoordinataY_wgs the latitude, zasedenost_P_kratkotrajniki the free spaces); only the fields
 * that the map and ParkingList read are taken.
 */
public class GetParkingLots extends AsyncTask<Void, Void, HashMap<Integer, ParkingLot>> {

	public interface AsyncResponse {
		void add_events();
	}

	public AsyncResponse delegate;

	// The callers hand over their Context; the request does not need it.
	public GetParkingLots(Context context) {
	}

	@Override
	protected HashMap<Integer, ParkingLot> doInBackground(Void... params) {
		try {
			JSONArray array = postForArray(
					"https://mobile.roadclub.example/wsWWW/RoadClubService.svc/postGetParkingLots", "GetParkingLotsResult");

			HashMap<Integer, ParkingLot> lots = new HashMap<Integer, ParkingLot>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ParkingLot lot = new ParkingLot();
				lot.ID_Parkirisca = o.optInt("ID_Parkirisca");
				lot.Ime = o.optString("Ime");
				lot.St_mest = o.optInt("St_mest");
				lot.KoordinataX_wgs = o.getDouble("KoordinataX_wgs");
				lot.KoordinataY_wgs = o.getDouble("KoordinataY_wgs");
				lot.Opis = o.optString("Opis");
				lot.ID_ParkiriscaNC = o.optInt("ID_ParkiriscaNC");
				lot.zasedenost_P_kratkotrajniki = o.optInt("zasedenost_P_kratkotrajniki");
				lot.Upravljalec = o.optString("Upravljalec");
				lot.Tip_parkirisca = o.optString("Tip_parkirisca");
				lots.put(i, lot);
			}
			return lots;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * POSTs to the URL with no body, as postGetActiveAdverts is asked, and returns the reply's array
	 * under resultKey. Blocking: call it off the main thread. Also used by GetAutoCamps and
	 * SOAP_Traffic_Event.
	 */
	static JSONArray postForArray(String url, String resultKey) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-type", "application/json");
		httpPost.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

		HttpResponse httpResponse = httpClient.execute(httpPost);
		return new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8")).getJSONArray(resultKey);
	}

	// On a failed request the previous lots stay; the delegate redraws with whatever is held.
	@Override
	protected void onPostExecute(HashMap<Integer, ParkingLot> result) {
		if (result != null)
			Traffic_flow.parkingLotData = result;
		delegate.add_events();
	}
}
