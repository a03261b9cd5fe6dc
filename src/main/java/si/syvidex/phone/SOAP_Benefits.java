/*
 * Fetches benefit categories of a given type from a SOAP service, turns the reply into JSON and
 * keeps a copy in the app's shared preferences. getBenefitGroups posts a GetUgoKategorija request,
 * unescapes and parses the reply, then fills jsonObject with a benefitGroups array. It calls
 * saveResult only after that succeeds. getCachedBenefitGroupData reads the stored copy back
 * without any network access. saveResult depends on jsonObject, so it works only after a
 * successful fetch.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAP_Benefits {
	public int errorCode;
	public String errorMessage;
	/**
	 * After a successful fetch this holds {"benefitGroups":[{"groupName":..., "groupValue":...},
	 * ...]}. It keeps the previous call's value when a fetch fails.
	 */
	public JSONObject jsonObject;
	
	private Activity mActivity;
	private Document mDoc;
	private Element mRoot;
	private boolean mEnableCache;
	
	SOAP_Benefits(Activity activity) {
		this.mActivity = activity;
		this.mEnableCache = false;
	}
	
	public final void enableCache() {
		this.mEnableCache = true;
	}
	
	public final void disableCache() {
		this.mEnableCache = false;
	}
	
	/**
	 * Throws a NullPointerException if no fetch has succeeded yet, because jsonObject is still
	 * null. The timestamp is stored in whole minutes, so 120000 ms since the epoch is stored as 2.
	 */
	public final void saveResult() {
		SharedPreferences settings = this.mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("benefitGroupData", this.jsonObject.toString());
		// minutes since the epoch
		editor.putLong("benefitGroupDataUpdateTime", System.currentTimeMillis() / 60000);
		editor.commit();
	}
	
	/**
	 * Returns the new JSON on success. It returns null when the server reports an error, with
	 * errorCode and errorMessage set. It also returns null on any exception, and then the fields
	 * keep their earlier values.
	 */
	public JSONObject getBenefitGroups(String benefitType) {
		try 
		{
			final String URL_TO_HIT = "https://mobile.roadside.example/akcSOA2/akcDostop2.asmx";
			String soapMessage; 
			
			URL url = new URL(URL_TO_HIT);
			URLConnection uc = url.openConnection();
			HttpURLConnection connection = (HttpURLConnection) uc;
        
			soapMessage = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			soapMessage += "<soap:Body>";
			soapMessage += "	<GetUgoKategorija xmlns=\"https://mobile.roadside.example/akcSOA2/\">";
			soapMessage += "		<UgoTip>" + benefitType + "</UgoTip>";
			soapMessage += "	</GetUgoKategorija>";
			soapMessage += "</soap:Body>";
			soapMessage += "</soap:Envelope>";
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", "https://mobile.roadside.example/akcSOA2/GetUgoKategorija");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        
			Writer wout = new OutputStreamWriter(connection.getOutputStream());
			wout.write(soapMessage);
			wout.flush();
			wout.close();

			// Return response from server - set error message in text
			BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	        StringBuilder total = new StringBuilder();
	        String line;
	        while ((line = r.readLine()) != null) 
	        {
	            total.append(line);
	        }
	        String response = total.toString();
	        
	        r.close();

			response = response.replaceAll("\n", "");
			response = response.replaceAll("\r", "");
			// The payload is escaped text inside GetUgoKategorijaResult. Unescaping &lt; and &gt;
			// before parsing exposes the Table elements.
			response = response.replaceAll("&lt;", "<");
			response = response.replaceAll("&gt;", ">");
	    
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
	    
			this.mDoc = db.parse(is);
            
			NodeList nodes = this.mDoc.getElementsByTagName("GetUgoKategorijaResult");
			this.mRoot = (Element) nodes.item(0);
			// A missing result or error element yields a null item. The dereference then throws
			// into the catch below, and the method returns null.
			NodeList nl = this.mRoot.getElementsByTagName("error");
			Element el = (Element) nl.item(0);
			this.errorCode = Integer.parseInt(el.getAttribute("code").toString());
			if (errorCode != 0) {
				errorMessage = el.getFirstChild().getNodeValue();
				return null;
			}
			else {
				this.jsonObject = new JSONObject();
				JSONArray benefitGroups = new JSONArray();
					
				// Each Table row becomes one object with the kat text as its name and the kat_id
				// text as its value. A row that lacks either element, or has an empty one, throws
				// and discards the whole result.
				NodeList bgroups = this.mRoot.getElementsByTagName("Table");
			    for (int i = 0; i < bgroups.getLength(); i++){
			    	Element element = (Element) bgroups.item(i);

					String groupName = element.getElementsByTagName("kat").item(0).getFirstChild().getNodeValue().toString();
					String groupId = element.getElementsByTagName("kat_id").item(0).getFirstChild().getNodeValue().toString();
					
					JSONObject jObject = new JSONObject(); // /* Creates a new JSON Object */
					jObject.put("groupName", groupName); // /* Populates the string data into the JSON Object */
					jObject.put("groupValue", groupId); // /* Populates the string data into the JSON Object */      
					benefitGroups.put(jObject);
			    }
    
			    this.jsonObject.put("benefitGroups", benefitGroups);
			}
		    // Only the success branch reaches this line, because the error branch has already
		    // returned.
		    this.saveResult();
		    return this.jsonObject;
		}
		catch(Exception ex) 
		{
			System.err.println(ex);
		}

	   	return null;
	}
	
	/**
	 * Returns null when the stored text cannot be parsed as JSON, including when nothing has been
	 * stored yet. In that case the JSONException is printed and swallowed.
	 */
	public JSONObject getCachedBenefitGroupData() {
		SharedPreferences settings = this.mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
		JSONObject object = null;
		try {
			object = new JSONObject(settings.getString("benefitGroupData", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return object;
	}
	
}
