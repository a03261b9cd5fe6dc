/*
 * Fetches the partners and offers for one benefit type and category from a SOAP service, converts
 * them to JSON and caches the result in shared preferences. getBenefitPartnerList posts a
 * GetUgodnost request and unescapes and parses the reply. It builds one JSON object per Table row
 * and then calls saveResult. getCachedBenefitPartnerData reads the stored copy back. saveResult
 * needs jsonObject to be set, so it works only after a successful fetch.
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

public class SOAP_BenefitsPartner {
	public int errorCode;
	public String errorMessage;
	/**
	 * After a successful fetch this holds {"benefitPartners":[{"id", "name", "desc",
	 * "memberAdvantages"}, ...]}. It keeps the previous value when a fetch fails.
	 */
	public JSONObject jsonObject;
	
	private Activity mActivity;
	private Document mDoc;
	private Element mRoot;
	private boolean mEnableCache;
	
	SOAP_BenefitsPartner(Activity activity) {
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
	 * Uses keys separate from the benefit-group cache in the same preferences file, so both caches
	 * coexist. It throws if jsonObject is still null. The timestamp is stored in whole minutes
	 * since the epoch.
	 */
	public final void saveResult() {
		SharedPreferences settings = this.mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("benefitPartnerData", this.jsonObject.toString());
		// minutes since the epoch
		editor.putLong("benefitPartnerDataUpdateTime", System.currentTimeMillis() / 60000);
		editor.commit();
	}
	
	/**
	 * Returns the new JSON on success. It returns null on a server-reported error, with errorCode
	 * and errorMessage set, or on any exception outside the row loop.
	 */
	public JSONObject getBenefitPartnerList(String benefitType, String benefitGroupId) {
		try 
		{
			final String URL_TO_HIT = "https://mobile.roadside.example/akcSOA2/akcDostop2.asmx";
			String soapMessage; 
			
			URL url = new URL(URL_TO_HIT);
			URLConnection uc = url.openConnection();
			HttpURLConnection connection = (HttpURLConnection) uc;
			
			soapMessage = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
	   		soapMessage += "<soap:Body>";
	   		soapMessage += "	<GetUgodnost xmlns=\"https://mobile.roadside.example/akcSOA2/\">";
	   		soapMessage += "		<UgoTip>" + benefitType + "</UgoTip>";
	   		soapMessage += "		<UgoKategorija>" + benefitGroupId + "</UgoKategorija>";
	   		soapMessage += "	</GetUgodnost>";
	   		soapMessage += "</soap:Body>";
	   		soapMessage += "</soap:Envelope>";
	   		connection.setDoOutput(true);
	   		connection.setDoInput(true);
	   		connection.setRequestMethod("POST");
	   		connection.setRequestProperty("SOAPAction", "https://mobile.roadside.example/akcSOA2/GetUgodnost");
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
			response = response.replaceAll("&lt;", "<");
			response = response.replaceAll("&gt;", ">");
	    
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
	    
			this.mDoc = db.parse(is);
	        
			// A missing result or error element makes item(0) null, and the next dereference
			// throws into the outer catch.
			NodeList nodes = this.mDoc.getElementsByTagName("GetUgodnostResult");
			this.mRoot = (Element) nodes.item(0);
			NodeList nl = this.mRoot.getElementsByTagName("error");
			Element el = (Element) nl.item(0);
			this.errorCode = Integer.parseInt(el.getAttribute("code").toString());
			if (this.errorCode != 0) {
				this.errorMessage = el.getFirstChild().getNodeValue();
				return null;
			}
			else {
				this.jsonObject = new JSONObject();
				JSONArray benefitPartners = new JSONArray();
					
				// Each row has its own try, so a malformed row is dropped silently while the other
				// rows are still collected.
				NodeList partnerRows = this.mRoot.getElementsByTagName("Table");
			    for (int i = 0; i < partnerRows.getLength(); i++){
			    	Element element = (Element) partnerRows.item(i);
					
			    	try {
				    	// A missing or empty ugo_oznaka throws here and drops the row.
				    	String benefitId = element.getElementsByTagName("ugo_oznaka").item(0).getFirstChild().getNodeValue().toString();
	
						String benefitName = "";
						// The parser can split one element's text into several child nodes, so all
						// of them are concatenated. A child element has a null node value, which
						// throws and drops the row.
						NodeList nodes1 = element.getElementsByTagName("ugo_naziv").item(0).getChildNodes();
						for (int x = 0; x < nodes1.getLength(); x++)
							benefitName += nodes1.item(x).getNodeValue().toString();
						// The parser removes one level of escaping, so a name escaped twice still
						// reads "&amp;" here. The description and discount go through CorrectHtml
						// instead.
						benefitName = benefitName.replaceAll("&amp;", "&");
						
						// ugo_opis is required: if it is absent, item(0) is null and the row is
						// dropped.
						nodes1 = element.getElementsByTagName("ugo_opis").item(0).getChildNodes();
						String benefitDesc = "";
						for (int x = 0; x < nodes1.getLength(); x++)
							benefitDesc += nodes1.item(x).getNodeValue().toString();
						
						String memberAdvantages = "";
						// ugo_popust is optional. Any failure keeps whatever text was gathered
						// before it, which is empty when the element is absent.
						try {
							nodes1 = element.getElementsByTagName("ugo_popust").item(0).getChildNodes();
							for (int x = 0; x < nodes1.getLength(); x++)
								memberAdvantages += nodes1.item(x).getNodeValue().toString();
						}
						catch (Exception e) { }
						
						// Only the description and the member discount pass through
						// ALL_Activity.CorrectHtml; the id and name are stored as read.
						benefitDesc = ALL_Activity.CorrectHtml(benefitDesc);
						memberAdvantages = ALL_Activity.CorrectHtml(memberAdvantages);
						
			    		JSONObject jObject = new JSONObject(); // /* Creates a new JSON Object */
			    		jObject.put("id", benefitId); // /* Populates the string data into the JSON Object */      
						jObject.put("name", benefitName); // /* Populates the string data into the JSON Object */      
						jObject.put("desc", benefitDesc); // /* Populates the string data into the JSON Object */      
						jObject.put("memberAdvantages", memberAdvantages); // /* Populates the string data into the JSON Object */      
						benefitPartners.put(jObject);
			    	}
			    	catch (Exception ex) {
			    		
			    	}
			    }

			    this.jsonObject.put("benefitPartners", benefitPartners);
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
	public JSONObject getCachedBenefitPartnerData() {
		SharedPreferences settings = this.mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
		JSONObject object = null;
		try {
			object = new JSONObject(settings.getString("benefitPartnerData", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return object;
	}
	
}
