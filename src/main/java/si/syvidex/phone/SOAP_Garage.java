/*
 * Fetches service points and their activities from the club's SOAP service and turns them into a
 * JSON object holding a garages array and an activitiesDej array. When caching is on and the copy
 * in SharedPreferences is under an hour old, getGarages returns that copy. Otherwise it posts a
 * GetTockeDC request, parses the reply with DOM, builds the JSON and stores it with a minute stamp
 * through saveResult. getCachedGarageData reads the stored copy whatever its age. The outcome is
 * also left in the public errorCode, errorMessage and jsonObject fields.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public class SOAP_Garage 
{
  /**
   * This is the code attribute of the reply's error element; a nonzero value makes getGarages
   * return null and puts the service's text in errorMessage.
   */
  public int errorCode;
  public String errorMessage;
  /**
   * Holds the last result from either the cache or the service, and saveResult writes whatever it
   * holds.
   */
  public JSONObject jsonObject;
	
	private Activity mActivity;
	/**
	 * False after construction, so getGarages asks the service every time until enableCache is
	 * called.
	 */
	private boolean mEnableCache;
	
	// vars
private Document mDoc;
private Element mRoot;
	
	SOAP_Garage(Activity activity)
	{
		mActivity = activity;
		mEnableCache = false;
	}
	
	public final void enableCache() // use cache
	{
		mEnableCache = true; 
	}
	
	public final void disableCache() // do not use cache
	{
		mEnableCache = false; 
	}

	/**
	 * Call only after jsonObject is set. The stamp is getTimeNow, so the two can be subtracted.
	 */
	public final void saveResult()
	{
		// commit writes synchronously, so the data and its stamp are stored before getGarages
		// returns.
		SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("garageData", jsonObject.toString());
		editor.putLong("garage4DataUpdateTime", getTimeNow());
		editor.commit();
	}

	/** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
	private long getTimeNow()
	{
		return System.currentTimeMillis() / 60000;
	}		
    public JSONObject getGarages()
    {
    	// Stamps are in minutes from getTimeNow. With a stored stamp of 1000, a current value of
    	// 1059 gives 59 and the cached copy is returned, while 1060 gives 60 and the request below
    	// runs.
    	SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
    	// The cache is used while it is less than an hour old. With no stamp the default 0 makes
    	// the gap large, so the service is asked.
    	if (mEnableCache && (getTimeNow() - settings.getLong("garage4DataUpdateTime", 0) < 60)) {
    		// return cached version. It has not yet expired
    		try {
    			// If nothing is stored, parsing the empty default throws and the exception is
    			// swallowed, so jsonObject keeps its previous value, which is null on a fresh
    			// instance.
    			jsonObject = new JSONObject(settings.getString("garageData", ""));
    		} catch (Exception e) {
    		}			
    		return jsonObject;
    	}

    	try 	{
    		URL url = new URL("https://mobile.roadclub.example/akcSOA2/akcDostop2.asmx");
    		URLConnection uc = url.openConnection();
    		HttpURLConnection connection = (HttpURLConnection) uc;
    		
       // Build the raw string to send
    	   String soapMessage  = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
    	   soapMessage += "	<soap:Body>";
    	   soapMessage += "		<GetTockeDC xmlns=\"https://mobile.roadclub.example/akcSOA2/\">";
    	   soapMessage += "			<SkupinaID>"+"0"+"</SkupinaID>";
    	   soapMessage += "			<claBaza>BAZASOA2</claBaza>";    	   
    	   soapMessage += "			<appID>"+MENU_Main.appID+"</appID>";    	   
    	   soapMessage += "		</GetTockeDC>";
    	   soapMessage += "	</soap:Body>";
    	   soapMessage += "</soap:Envelope>";
    	

    		
           // Create the connection
           connection.setDoOutput(true);
           connection.setDoInput(true);
           connection.setRequestMethod("POST");
           connection.setRequestProperty("SOAPAction", "https://mobile.roadclub.example/akcSOA2/GetTockeDC");
           connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

           // Send the message
           OutputStream out = connection.getOutputStream();
           Writer wout = new OutputStreamWriter(out); 
           wout.write(soapMessage);
           wout.flush();
           wout.close();

           // Process the response
           InputStream in = connection.getInputStream();
           BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
           StringBuilder total = new StringBuilder();
           String	line; 
           while ((line = reader.readLine()) != null) {
        	   total.append(line);
           }

           String response =  total.toString();
           
       		// prep za xml
       		response = response.replaceAll("\n", "");
       		response = response.replaceAll("\r", "");
       		// The result arrives as escaped XML text; turning &lt; and &gt; back into brackets
       		// makes it real elements that the lookups below can reach. Other entities stay as they
       		// are.
       		response = response.replaceAll("&lt;", "<");
       		response = response.replaceAll("&gt;", ">");
       		
           DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           dbf.setExpandEntityReferences(false);
           DocumentBuilder db = dbf.newDocumentBuilder();
           InputSource is = new InputSource();
           is.setCharacterStream(new StringReader(response));
           mDoc = db.parse(is); 
           NodeList nodes = mDoc.getElementsByTagName("GetTockeDCResult");            
           // Without a GetTockeDCResult element mRoot is null, so the next lookup throws, the
           // outer catch returns null and the stored cache is untouched.
           mRoot = (Element) nodes.item(0);       
           
        // get error code
           NodeList nl = mRoot.getElementsByTagName("error");
           Element el = (Element) nl.item(0);
           
           errorCode = Integer.parseInt(el.getAttribute("code").toString());
           if (errorCode != 0) 
           {
          	   errorMessage = el.getFirstChild().getNodeValue();
          	   return null;
           }
   		
  			jsonObject = new JSONObject();
			JSONArray garages = new JSONArray();
			JSONArray activitiesDej = new JSONArray();

			// Declared outside both loops so that each catch can log it; it holds the most
			// recently read ID.
			String garageID = "";
			
		// group - tocka
			Element garageData = (Element) mRoot.getElementsByTagName("NewDataSet").item(0);
			NodeList points = garageData.getElementsByTagName("Tocka");  
			NodeList activityDej = garageData.getElementsByTagName("TockaDej");
	
           for (int i = 0; i < points.getLength(); i++)
           {
	           Element element  = (Element) points.item(i);
	           try 
	           {
		           // Every field read here is required. A missing element, or one with no text
		           // child, throws, the catch below logs it, and this point is left out of
		           // garages.
		           garageID = element.getElementsByTagName("ID_Tocka").item(0).getFirstChild().getNodeValue().toString();
		           String title = element.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString();
		           String address1 = element.getElementsByTagName("Ulica").item(0).getFirstChild().getNodeValue().toString();
		           address1 += " " + element.getElementsByTagName("HisnaSt").item(0).getFirstChild().getNodeValue().toString();
		           String address2 = element.getElementsByTagName("ID_Posta").item(0).getFirstChild().getNodeValue().toString();
		           // A char plus a String yields a String, so address2 is the postal code, a
		           // space, then the post name.
		           address2 += ' ' + element.getElementsByTagName("PostaNaziv").item(0).getFirstChild().getNodeValue().toString();
		           String gpsX = element.getElementsByTagName("GPS_X").item(0).getFirstChild().getNodeValue().toString();
		           String gpsY = element.getElementsByTagName("GPS_Y").item(0).getFirstChild().getNodeValue().toString();
		           String groupName = element.getElementsByTagName("KatNaziv").item(0).getFirstChild().getNodeValue().toString();
		           String groupID = element.getElementsByTagName("ID_Kategorija").item(0).getFirstChild().getNodeValue().toString();
		           String activity = element.getElementsByTagName("Dejavnost").item(0).getFirstChild().getNodeValue().toString();
	
		           String sDejavnost = "";
		           // Scans every TockaDej for each point, compares IDs without regard to case, and
		           // appends each matching name followed by "<br>", so matches A and B give
		           // "A<br>B<br>". A TockaDej lacking an ID or a name throws here and drops the
		           // whole point.
		           for (int j = 0; j < activityDej.getLength(); j++)
		           {
		 	           Element element1  = (Element) activityDej.item(j);
		 	           if (garageID.equalsIgnoreCase(element1.getElementsByTagName("ID_Tocka").item(0).getFirstChild().getNodeValue().toString())) 
		 	           {
		 	        	   sDejavnost += element1.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString() + "<br>";
		 	           }
		           }
		
	
		           // save
					JSONObject jObject = new JSONObject();
					jObject.put("garageID", garageID);
					jObject.put("title", title);
					jObject.put("address1", address1);
					jObject.put("address2", address2);
					jObject.put("gpsX", gpsX);
					jObject.put("gpsY", gpsY);
					jObject.put("groupName", groupName);
					jObject.put("groupID", groupID);
					jObject.put("sDejavnost", sDejavnost);
					try {
						// Non-numeric activity text falls back to 0: " 12 " stores 12, while "x"
						// stores 0.
						jObject.put("activity", Long.parseLong(activity.trim()));
					} catch (Exception e) {
						jObject.put("activity", 0);
					}
					garages.put(jObject);	           
	           } catch (Exception ex) {
					Log.w("garages.parse.error", garageID.toString() + "=ID/" + ex.toString() );
		       }
           }

          // This second pass stores each activity as its own record keyed by garageID, whether or
          // not its point parsed above.
          for (int i = 0; i < activityDej.getLength(); i++)
          {
 	           Element element2  = (Element) activityDej.item(i);
 	          try 
 	          {
 	        	  garageID = element2.getElementsByTagName("ID_Tocka").item(0).getFirstChild().getNodeValue().toString();
 	        	  String actID = element2.getElementsByTagName("ID_TockaDejavnost").item(0).getFirstChild().getNodeValue().toString();
 	        	  String sortOrderID = element2.getElementsByTagName("VrstniRedInfo").item(0).getFirstChild().getNodeValue().toString();
 	        	  String activityName = element2.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString();
 	        	  String phone = "";
 	        	try {
 	        		// Telefon is optional, so a missing or empty element leaves phone as an empty
 	        		// string. The other four fields are required and skip the record when absent.
 	        		phone = element2.getElementsByTagName("Telefon").item(0).getFirstChild().getNodeValue().toString();
 	        	} catch (Exception ex) {
 	        	}
 	        	  
 	        	JSONObject jObject = new JSONObject();
				jObject.put("garageID", garageID);
				jObject.put("actID", actID);
				jObject.put("sortOrderID", sortOrderID);
				jObject.put("activityName", activityName);
				jObject.put("phone", phone);
				activitiesDej.put(jObject);	           
	           } catch (Exception ex) {
					Log.w("activities.parse.error", garageID.toString() + "=ID/" + ex.toString() );
		       }
          }
            
          // The result has the shape {"garages": [...], "activitiesDej": [...]}. Either array may
          // be empty if none of its elements parsed, and the whole object is then cached by
          // saveResult.
          jsonObject.put("garages", garages);
		  jsonObject.put("activitiesDej", activitiesDej);

		  // save cache
		  saveResult();
		  return jsonObject;
		  
		} 
	  catch (Exception e) 
		{
	           // Network, parse and lookup failures end here and return null, leaving the stored
	           // cache as it was.
	           System.err.println(e);
		}
		
		return null;
    }
    
    
    public JSONObject getCachedGarageData() {
    	SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
    	// Ignores both the age stamp and mEnableCache. It returns null when nothing is stored,
    	// because the empty default fails to parse, or when the stored text is not valid JSON.
    	JSONObject object = null;
    	try {
			object = new JSONObject(settings.getString("garageData", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return object;
    }
}
