/*
 * Registers a member's push registration key with the club's SOAP service and reports the outcome
 * through public fields, not the return value. newuser adds an AddPushUser body to the shared
 * envelope prefix from MENU_Main, posts it, reads the whole reply, turns escaped angle brackets
 * back into markup and parses it with DOM. The error element's code goes to errorCode. A nonzero
 * code puts that element's text in errorMessage; otherwise errorMessage gets a label and the
 * PushUser value. Every path returns null.
 */
package si.syvidex.phone;

import android.os.Build;
import android.text.TextUtils;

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

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAP_C2DM 
{
  public int errorCode;
  /**
   * On failure this holds the service's error text; on success, a fixed label followed by the
   * first PushUser text.
   */
  public String errorMessage;
  public JSONObject jsonObject;
	
	// vars
private Document mDoc;
private Element mRoot;
	
	SOAP_C2DM()
	{
	}

	// escapes a value for use as XML element text; null stays null
	private static String xmlEscape(String value)
	{
		if (value == null) {
			return null;
		}
		return TextUtils.htmlEncode(value);
	}

    public JSONObject newuser(String memberId, String RegKey)
    {
    	try 	{
    		URL url = new URL(MENU_Main.soap_url);
    		URLConnection uc = url.openConnection();
    		HttpURLConnection connection = (HttpURLConnection) uc;
    		
       // Build the raw string to send
           String soapMessage = MENU_Main.soap_env;
    	   soapMessage += " <soap:Body>";
    	   soapMessage += "	<AddPushUser xmlns=\"https://mobile.roadclub.example/akcSOA2/\">";
    	   // memberId and RegKey are escaped so that ampersands and angle brackets stay text; a
    	   // null value is concatenated as the text null.
    	   soapMessage += "		<userID>"+ xmlEscape(memberId) +"</userID>";
    	   soapMessage += "		<aBaza>BAZASOA2</aBaza>";
    	   soapMessage += "		<regKey>" + xmlEscape(RegKey) + "</regKey>";
    	   soapMessage += "		<deviceId>" + MENU_Main.android_id + "</deviceId>";
    	   soapMessage += "		<model>" + android.os.Build.MODEL + "</model>";
    	   soapMessage += "	</AddPushUser>";
    	   soapMessage += " </soap:Body>";
    	   soapMessage += "</soap:Envelope>";
    		
           // Create the connection
           connection.setDoOutput(true);
           connection.setDoInput(true);
           connection.setRequestMethod("POST");
           connection.setRequestProperty("SOAPAction", "https://mobile.roadclub.example/akcSOA2/AddPushUser");
           connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

           // Send the message
           OutputStream out = connection.getOutputStream();
           Writer wout = new OutputStreamWriter(out);
           wout.write(soapMessage);
           wout.flush();
           wout.close();

           // Process the response
           String response="";
           String responseString="";
           InputStream in = connection.getInputStream();
           BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

           while ((responseString = bufferedReader.readLine()) != null) 
    	   {
    		   response+=responseString;
    	   }
    	
		   // prep za xml
           response = response.replaceAll("\n", "");
           response = response.replaceAll("\r", "");
           // The result arrives as escaped XML text inside the result element. Turning &lt; and
           // &gt; back into brackets makes that text real child elements, so getElementsByTagName
           // can find error and PushUser. Other entities are left as they are.
           response = response.replaceAll("&lt;", "<");
           response = response.replaceAll("&gt;", ">");
 
           DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           dbf.setExpandEntityReferences(false);
           DocumentBuilder db = dbf.newDocumentBuilder();
           InputSource is = new InputSource();
           is.setCharacterStream(new StringReader(response));
           mDoc = db.parse(is); 
           NodeList nodes = mDoc.getElementsByTagName("AddPushUserResult");        
           // Without an AddPushUserResult element mRoot is null, so the next lookup throws and the
           // catch below handles it.
           mRoot = (Element) nodes.item(0);       
           
           // get error code
           NodeList nl = mRoot.getElementsByTagName("error");
           Element el = (Element) nl.item(0);
     
           errorCode = Integer.parseInt(el.getAttribute("code"));
           if (errorCode != 0) {
        	   errorMessage = el.getFirstChild().getNodeValue();
        	   return null;
           }
 
           NodeList nl1 = mRoot.getElementsByTagName("PushUser");
           Element el1 = (Element) nl1.item(0);

    	   errorMessage = "\u0160tevilka vpisa:" +  el1.getFirstChild().getNodeValue();
    		
		} 
	  	catch (Exception e) 
		{
	           // Network, parse and lookup failures end here; errorCode and errorMessage keep
	           // whatever they held before.
	           System.err.println(e);
		}
		
		return null;
    }


}
