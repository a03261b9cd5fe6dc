/*
 * Fetches the active adverts with a blocking HTTP POST that sends a JSON content type and a Basic
 * authorization header. The response is read into one string, parsed as an object, and the array
 * under "GetActiveAdvertsResult" is returned. Any exception is swallowed and advertArray is
 * returned as it stood: empty on a first call, or the previous result. Being blocking, it must run
 * off the Android main thread.
 */
package si.syvidex.phone;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllAdvertisements {

	JSONObject json = null;
	JSONArray advertArray = new JSONArray();
	String adText="";
	String adTitle="";
	String businessIconUrl="";
	String businessPhone="";
	String businessTittle="";
	Integer id=-1;
	String latitude="";
	String Longitude="";
	

	
	public JSONArray getAdverts()
	{
		try
		{
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://mobile.roadclub.example/wsWWW/RoadClubService.svc/postGetActiveAdverts");
			httpPost.addHeader("Content-type", "application/json");
			httpPost.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
			
			// make POST request to the given URL
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// receive response as inputStream
			String result = "";
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			// convert inputstream to string
			if(inputStream != null)
			{
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;

				while ((line = bReader.readLine()) != null) {
					result = result + line;
				}

				inputStream.close();
			}

			// JSONObject's constructor parse JSON string
			json = new JSONObject(result);
			
			// optJSONArray returns null for a missing key, so toString throws here and the catch
			// keeps the old advertArray.
			result = json.optJSONArray("GetActiveAdvertsResult").toString();
			advertArray = new JSONArray(result);
		}
		catch (Exception e)
		{
			
		}
		return advertArray;
	}
	
}
