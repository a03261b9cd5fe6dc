/*
 * Sends a member's vehicle data to the SOAP service's SaveMobileDataV1 operation and reports the
 * outcome only through errorCode and errorMessage. saveMemberCar packs the vehicle fields into a
 * bracket-tagged string, escapes it into the xms element of the envelope and posts it. It then
 * reads the error element of SaveMobileDataV1Result and, on success, the filing number from
 * ZadevaAKC.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.text.TextUtils;

import java.io.BufferedReader;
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

public class SOAP_MemberCar {
	/**
	 * Parsed reply of the last call; mRoot below is its SaveMobileDataV1Result element.
	 */
	private Document mDoc;
	private Activity mActivity;
	public JSONObject jsonObject;
	/**
	 * 0 on success, the server's code on a server-reported error, 1 on any exception.
	 */
	public int errorCode;
	public String errorMessage;
	private Element mRoot;

	SOAP_MemberCar(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Always returns null. On success errorCode is 0 and errorMessage holds the confirmation text.
	 * On any exception errorCode is 1 with an error message.
	 */
	public JSONObject saveMemberCar(String memberId, String zapSt, String VIN,
			String myCarRegNumber, String myCarModel,
			String myCarNextRegistration, String myCarNextInspection,
			String myCarInsurance, String myCarNextInsurance,
			String myMobileNumber) {
		try {
			// Vehicle data is sent as a bracket-tagged string inside the xms element
			String xms = "";
			// ZapSt is always sent, even when empty; the fields below only when non-empty. A null
			// field throws on length() and ends in the catch with errorCode 1.
			xms += "[ZapSt]" + zapSt + "[/ZapSt]";
			if (myCarRegNumber.length() > 0) {
				xms += "[RegSt]" + myCarRegNumber + "[/RegSt]";
			}
			if (VIN.length() > 0) {
				xms += "[VIN]" + VIN + "[/VIN]";
			}
			if (myCarModel.length() > 0) {
				xms += "[Model]" + myCarModel + "[/Model]";
			}
			if (myCarNextRegistration.length() > 0) {
				xms += "[NRegs]" + myCarNextRegistration + "[/NRegs]";
			}
			if (myCarNextInspection.length() > 0) {
				xms += "[NTehP]" + myCarNextInspection + "[/NTehP]";
			}
			if (myCarInsurance.length() > 0) {
				xms += "[ZavIm]" + myCarInsurance + "[/ZavIm]";
			}
			if (myCarNextInsurance.length() > 0) {
				xms += "[ZavDo]" + myCarNextInsurance + "[/ZavDo]";
			}
			// Example: zapSt "1", registration "AB" and all else empty give
			// "[root][ZapSt]1[/ZapSt][RegSt]AB[/RegSt][/root]".
			xms = "[root]" + xms + "[/root]";

			URL u = new URL("https://api.service.example/akcSOA2/akcDostop2.asmx");

			URLConnection uc = u.openConnection();
			HttpURLConnection connection = (HttpURLConnection) uc;

			String query = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			query += " <soap:Body>";
			query += "  <SaveMobileDataV1 xmlns=\"https://api.service.example/akcSOA2/\">";
			query += "	<ClanID>" + TextUtils.htmlEncode(String.valueOf(memberId)) + "</ClanID>";
			query += "	<aBaza>BAZASOA2</aBaza>";
			query += "	<appID>" + MENU_Main.appID + "</appID>";
			query += "	<mobiSt>" + TextUtils.htmlEncode(String.valueOf(myMobileNumber)) + "</mobiSt>";
			query += "	<deviceID>" + MENU_Main.android_id + "</deviceID>";
			// Escaping leaves the brackets intact but keeps any angle brackets or ampersands in
			// field values from breaking the envelope.
			query += "	<xms>" + TextUtils.htmlEncode(xms) + "</xms>";
			query += "  </SaveMobileDataV1>";
			query += " </soap:Body>";
			query += "</soap:Envelope>";

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", "https://api.service.example/akcSOA2/SaveMobileDataV1");
			connection.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");

			OutputStream out = connection.getOutputStream();
			Writer wout = new OutputStreamWriter(out);

			wout.write(query);
			wout.flush();
			wout.close();

			// An HTTP error status makes getInputStream throw, reaching the catch with errorCode
			// 1.
			BufferedReader r = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));

			StringBuilder total = new StringBuilder();

			// readLine drops the line terminators, so the lines are joined with nothing between
			// them.
			for (String line; (line = r.readLine()) != null;) {
				total.append(line);
			}

			String response = total.toString();

			r.close();

			response = response.replaceAll("\n", "");
			response = response.replaceAll("\r", "");

			// The result payload arrives entity-escaped inside the SOAP body
			response = response.replaceAll("&lt;", "<");
			response = response.replaceAll("&gt;", ">");

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			mDoc = db.parse(is);

			NodeList nodes = mDoc.getElementsByTagName("SaveMobileDataV1Result");
			// A reply without SaveMobileDataV1Result yields null here and a NullPointerException
			// on the next line, caught below.
			mRoot = (Element) nodes.item(0);

			NodeList nl = mRoot.getElementsByTagName("error");
			Element el = (Element) nl.item(0);
			errorCode = Integer.parseInt(el.getAttribute("code"));
			if (errorCode != 0) {
				// The message is the text inside the error element.
				errorMessage = el.getFirstChild().getNodeValue();
				return null;
			}

			// On success the message carries the case number the data was filed under
			nl = mRoot.getElementsByTagName("ZadevaAKC");
			el = (Element) nl.item(0);
			// Example: a ZadevaAKC value of "123" gives "Podatki o vozilu so zapisani pod št.
			// 123"; a missing or empty ZadevaAKC throws and is reported as a failure.
			errorMessage = "Podatki o vozilu so zapisani pod št. "
					+ el.getFirstChild().getNodeValue();
			return null;

		} catch (Exception e) {
			// Network, XML and number-parsing failures all end here with a generic message.
			System.err.println(e);
			errorCode = 1;
			errorMessage = "Prišlo je do napake pri shranjevanju podatkov!";
		}
		return null;
	}

}
