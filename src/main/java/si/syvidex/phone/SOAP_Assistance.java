/*
 * Sends a new roadside assistance case to a SOAP web service and reports the outcome through the
 * public errorCode and errorMessage fields. setZadeva builds an optional vehicle-details fragment
 * and escapes each caller value into a NovaZadeva envelope. It then posts the envelope, unescapes
 * the reply and parses it with DOM. The parsed document and its result element stay in mDoc and
 * mRoot until the next call replaces them. Callers must read the fields after the call, because
 * the method itself returns null on every path.
 */
package si.syvidex.phone;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAP_Assistance {
	/**
	 * Zero after a successful exchange, the server's code when it reports an error, or 1 when any
	 * exception interrupts the call.
	 */
	public int errorCode;
	/**
	 * Holds the server's error text on a reported error, the confirmation text on success, or a
	 * fixed failure text after an exception.
	 */
	public String errorMessage;
	public JSONObject jsonObject;
	
	private Activity mActivity;
	private Document mDoc;
	private Element mRoot;
	
	SOAP_Assistance(Activity activity) {
		this.mActivity = activity;
	}
	
	// Escapes XML special characters in values placed into the SOAP body
	private static String escapeXml(String value) {
		// A null value passes through, so concatenation writes the text "null" into the element.
		// For example, "a<b&c" becomes "a&lt;b&amp;c".
		if (value == null)
			return null;
		// The ampersand must be replaced first, or the "&" in "&lt;" would turn into "&amp;lt;".
		// Quotes stay as they are because every value lands in element text.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	 
	/**
	 * Each vehicle string must be non-null, because each is asked for its length. A null one
	 * throws, which ends in the exception branch with code 1.
	 */
	public JSONObject setZadeva(String memberId, String latitude, String longitude, String EC, String VIN,
			String myCarRegNumber, String myCarModel, String myCarNextRegistration, String myCarNextInspection,
			String myCarInsurance, String myCarNextInsurance, String myMobileNumber, int accuracy) {
		try 
		{
			final String URL_TO_HIT = "https://mobile.roadside.example/akcSOA2/akcDostop2.asmx";
			String soapMessage; 
			
			// Square-bracket tags mark the optional vehicle fields, and only non-empty ones are
			// added. With model "Golf", insurer "X" and the rest empty, xms becomes
			// "[root][Model]Golf[/Model][ZavIm]X[/ZavIm][/root]". With all fields empty it is
			// "[root][/root]".
			String xms = "";
			if (myCarModel.length() > 0) xms += "[Model]" + myCarModel + "[/Model]";
			if (myCarNextRegistration.length() > 0) xms += "[NRegs]" + myCarNextRegistration + "[/NRegs]";
			if (myCarNextInspection.length() > 0) xms += "[NTehP]" + myCarNextInspection + "[/NTehP]";
			if (myCarInsurance.length() > 0) xms += "[ZavIm]" + myCarInsurance + "[/ZavIm]";
			if (myCarNextInsurance.length() > 0) xms += "[ZavDo]" + myCarNextInsurance + "[/ZavDo]";
			xms = "[root]" + xms + "[/root]"; // proste smo dodali root, da je OK zapis v xml
			URL url = new URL(URL_TO_HIT);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			
			soapMessage = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			soapMessage += " <soap:Body>";
			soapMessage += "	<NovaZadeva xmlns=\"https://mobile.roadside.example/akcSOA2/\">";
			soapMessage += "		<ClanID>" + escapeXml(memberId) + "</ClanID>";
			soapMessage += "		<Lat>" + escapeXml(latitude) + "</Lat>";
			soapMessage += "		<Lng>" + escapeXml(longitude) + "</Lng>";
			soapMessage += "		<EC>" + escapeXml(EC) + "</EC>";
			soapMessage += "		<VIN>" + escapeXml(VIN) + "</VIN>";
			soapMessage += "		<aBaza>BAZASOA2</aBaza>";
			soapMessage += "		<appID>" + MENU_Main.appID + "</appID>";
			soapMessage += "		<RegSt>" + escapeXml(myCarRegNumber) + "</RegSt>";
			soapMessage += "		<mobiSt>" + escapeXml(myMobileNumber) + "</mobiSt>";
			soapMessage += "		<Accuracy>" + Integer.toString(accuracy) + "</Accuracy>";
			soapMessage += "		<xms>" + escapeXml(xms) + "</xms>";
			soapMessage += "	</NovaZadeva>";
			soapMessage += " </soap:Body>";
			soapMessage += "</soap:Envelope>";
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", "https://mobile.roadside.example/akcSOA2/NovaZadeva");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	
			// Writing and closing the body completes the POST before getInputStream waits for the
			// reply.
			OutputStream out = connection.getOutputStream();
			Writer wout = new OutputStreamWriter(out);
			wout.write(soapMessage);
			wout.flush();
			wout.close();
	
			// Return response from server - set error message in text
			String response = "";
			InputStream in = connection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while((line = bufferedReader.readLine()) != null)
				response += line;
			response = response.replaceAll("\n", "");
			response = response.replaceAll("\r", "");
			// The result arrives as escaped text. Turning &lt; and &gt; back before parsing makes
			// it real child elements that getElementsByTagName can reach.
			response = response.replaceAll("&lt;", "<");
			response = response.replaceAll("&gt;", ">");
	    
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			
			this.mDoc = db.parse(is);
            
			// Only the first NovaZadevaResult and its first error element are read. If either is
			// missing, item(0) gives null, and the next dereference throws into the exception
			// branch.
			NodeList nodes = this.mDoc.getElementsByTagName("NovaZadevaResult");
        	this.mRoot = (Element) nodes.item(0);
			NodeList nl = this.mRoot.getElementsByTagName("error");
        	Element el = (Element) nl.item(0);
        	// A non-numeric code attribute makes parseInt throw, which also ends with code 1.
        	this.errorCode = Integer.parseInt(el.getAttribute("code"));
        	if (this.errorCode != 0) {
        		this.errorMessage = el.getFirstChild().getNodeValue();
        	}
        	else {
        		// On success, the text of the first ZadevaAKC element is appended to the
        		// confirmation message. If that element is missing or empty, the call falls to the
        		// exception branch instead.
        		NodeList zadevaNodes = this.mRoot.getElementsByTagName("ZadevaAKC");
    			Element zadevaElement = (Element) zadevaNodes.item(0);

    			errorMessage = "Zadeva je vpisana pod št. " + zadevaElement.getFirstChild().getNodeValue();	
        	}
		}
		catch(Exception ex) 
		{
			// A failed exchange is reported as an error, so callers do not take it for success.
			System.err.println(ex);
			this.errorCode = 1;
			this.errorMessage = "Prišlo je do napake pri branju podatkov!";
		}
		
		// Null is returned even on success, so results travel only through the fields.
		return null;
	}
	
}
