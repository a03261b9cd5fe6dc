/*
 * Fetches a member's record from a SOAP service, turns the XML reply into a JSON object holding a
 * "member" object and a "coupons" array, and caches it in the "AmzsSettings" shared preferences.
 * When caching was switched on with enableCache, getMemberInfo answers from the stored "userData"
 * instead of the network if the stored member identity matches and the stamp written by saveResult
 * is under 30 minutes old. A successful fetch stores the identity and profile fields, then calls
 * saveResult to store the JSON and a fresh stamp. getCachedMemberData reads that stored JSON back
 * without any network call or age check.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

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

public class SOAP_Member {
	/**
	 * Parsed reply of the last fetch; mRoot below is its GetClanV1Result element.
	 */
	private Document mDoc;
	private Activity mActivity;
	/**
	 * Last result, set by a cache hit or a successful fetch; saveResult persists it.
	 */
	public JSONObject jsonObject;
	/**
	 * 0 after a successful fetch, the server's code after a server-reported error, 1 after an
	 * exception; the cache path leaves it unchanged.
	 */
	public int errorCode;
	public String errorMessage;
	/**
	 * Off by default; only getMemberInfo reads it.
	 */
	private boolean mEnableCache;
	private Element mRoot;

	SOAP_Member(Activity activity) {
		mActivity = activity;
		mEnableCache = false;
	}

	public final void enableCache() {
		mEnableCache = true;
	}

	public final void disableCache() {
		mEnableCache = false;
	}

	/**
	 * Stores the current jsonObject and a timestamp that getMemberInfo compares against. If
	 * storing fails, nothing is committed and a toast is shown instead.
	 */
	public final void saveResult(Context mContext) {

		try {
			SharedPreferences settings = mActivity.getSharedPreferences(
					"AmzsSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// With a null jsonObject only the stamp is refreshed, so an earlier stored userData
			// then counts as fresh again.
			if (jsonObject != null) {
				editor.putString("userData", jsonObject.toString());
			}
			editor.putLong("userDataUpdateTime", getTimeNow());
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(mContext,
					"Prišlo je do napake pri shranjevanju podatkov!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
	private long getTimeNow() {
		return System.currentTimeMillis() / 60000;
	}

	public JSONObject getMemberInfo(Context mContext, boolean isCompany,
			String memberId, String checkString, String userPhoneNumber) {
		SharedPreferences settings = mActivity.getSharedPreferences(
				"AmzsSettings", Context.MODE_PRIVATE);
		JSONObject jsonObject = null;
		// Serve the cached data when it belongs to the same member and is recent enough
		if (mEnableCache == true && settings.getBoolean("isCompany", false) == isCompany && settings.getString("memberId", "0").equals(memberId) && settings.getString("checkString", "").equals(checkString) && getTimeNow() - settings.getLong("userDataUpdateTime", 0) < 30) {
			try {
				// If the stored text is missing or not JSON, the exception is swallowed and the
				// previous this.jsonObject, possibly null, is returned with errorCode untouched.
				this.jsonObject = new JSONObject(settings.getString("userData", ""));
			} catch (Exception e) {
			}
			jsonObject = this.jsonObject;
		} else {
			try {
				URL u = new URL("https://api.service.example/akcSOA2/akcDostop2.asmx");

				URLConnection uc = u.openConnection();
				HttpURLConnection connection = (HttpURLConnection) uc;

				String query = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
				query += " <soap:Body>";
				query += "  <GetClanV1 xmlns=\"https://api.service.example/akcSOA2/\">";
				// Member id, check string and phone number are entity-escaped so that their text
				// cannot break the envelope.
				query += "	<ClanID>" + TextUtils.htmlEncode(String.valueOf(memberId)) + "</ClanID>";
				query += "	<KontrolniPodatek>" + TextUtils.htmlEncode(String.valueOf(checkString)) + "</KontrolniPodatek>";
				query += "	<claBaza>BAZASOA2</claBaza>";
				query += "	<appID>" + MENU_Main.appID + "</appID>";
				query += "	<deviceID>" + MENU_Main.android_id + "</deviceID>";
				query += "  <TelStevilka>" + TextUtils.htmlEncode(String.valueOf(userPhoneNumber)) + "</TelStevilka>";
				query += " </GetClanV1>";
				query += "</soap:Body>";
				query += "</soap:Envelope>";

				// Output must be enabled before getOutputStream, or the request body cannot be
				// written.
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection
						.setRequestProperty("SOAPAction",
								"https://api.service.example/akcSOA2/GetClanV1");
				connection.setRequestProperty("Content-Type",
						"text/xml; charset=utf-8");

				OutputStream out = connection.getOutputStream();
				Writer wout = new OutputStreamWriter(out);

				wout.write(query);
				wout.flush();
				wout.close();
				// An HTTP error status makes this call throw, which ends in the catch below with
				// errorCode 1.
				InputStream in = connection.getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(in,
						"UTF-8"));

				StringBuilder total = new StringBuilder();

				// readLine drops the line terminators, so the lines are joined with nothing
				// between them.
				for (String line; (line = r.readLine()) != null;) {
					total.append(line);
				}

				String response = total.toString();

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

				NodeList nodes = mDoc.getElementsByTagName("GetClanV1Result");
				// A reply without GetClanV1Result yields null here and a NullPointerException on
				// the next line, which the catch turns into errorCode 1.
				mRoot = (Element) nodes.item(0);

				NodeList nl = mRoot.getElementsByTagName("error");
				Element el = (Element) nl.item(0);
				// The server's error code; any failure, before or after this, returns null with
				// errorCode 1 from the catch below.
				errorCode = Integer.parseInt(el.getAttribute("code"));
				if (errorCode != 0) {
					// The message is the text inside the error element.
					errorMessage = el.getFirstChild().getNodeValue();
					return null;
				}

				this.jsonObject = new JSONObject();
				JSONObject member = new JSONObject();
				JSONArray coupons = new JSONArray();
				// Each field below is required: a missing element, an empty element or non-numeric
				// text in the numeric ones throws and discards the whole result.
				Element memberElement = (Element) mRoot.getElementsByTagName(
						"Clan").item(0);
				String name = memberElement.getElementsByTagName("Naziv")
						.item(0).getFirstChild().getNodeValue().toString();

				String address = memberElement.getElementsByTagName("Ulica")
						.item(0).getFirstChild().getNodeValue().toString();
				int zipCode = Integer.parseInt(memberElement
						.getElementsByTagName("PostalCodeID").item(0)
						.getFirstChild().getNodeValue().toString());
				String post = memberElement.getElementsByTagName("Kraj")
						.item(0).getFirstChild().getNodeValue().toString();
				String registrationId = null;
				// VoziloRegStev is the only optional field; an empty element leaves registrationId
				// null.
				if (memberElement.getElementsByTagName("VoziloRegStev").item(0)
						.getFirstChild() != null) {
					registrationId = memberElement
							.getElementsByTagName("VoziloRegStev").item(0)
							.getFirstChild().getNodeValue().toString();
				}
				String categoryTitle = memberElement
						.getElementsByTagName("KategorijaOpis").item(0)
						.getFirstChild().getNodeValue().toString();
				int categoryId = Integer.parseInt(memberElement
						.getElementsByTagName("Kategorija").item(0)
						.getFirstChild().getNodeValue().toString());
				String AMDNaziv = memberElement.getElementsByTagName("AMDNaziv")
						.item(0).getFirstChild().getNodeValue().toString();
				String DrustvoID = memberElement
						.getElementsByTagName("DrustvoID").item(0)
						.getFirstChild().getNodeValue().toString();
				// Keeps the first ten characters; a shorter value throws and fails the whole
				// fetch.
				String validTo = memberElement.getElementsByTagName("VeljaDo")
						.item(0).getFirstChild().getNodeValue().toString()
						.substring(0, 10);

				member.put("isCompany", isCompany);
				member.put("name", name);
				member.put("address", address);
				member.put("zip_code", zipCode);
				member.put("post", post);
				// org.json removes a key whose value is null, so a missing registration omits
				// "registrationId" entirely.
				member.put("registrationId", registrationId);
				member.put("categoryId", categoryId);
				member.put("categoryTitle", categoryTitle);
				member.put("validTo", validTo);
				member.put("AMDNaziv", AMDNaziv);
				member.put("memberIDx", memberId);

				Element couponsElement = (Element) mRoot
						.getElementsByTagName("Kuponi").item(0);

				// Each Kupon needs all three child values; a missing Kuponi element throws, while
				// zero Kupon entries give an empty array.
				NodeList coupon = couponsElement.getElementsByTagName("Kupon");
				for (int i = 0; i < coupon.getLength(); i++) {
					Element element = (Element) coupon.item(i);
					String title = element
							.getElementsByTagName("OpisUgodnosti").item(0)
							.getFirstChild().getNodeValue().toString();
					int countUsed = Integer.parseInt(element
							.getElementsByTagName("Uporabljeno").item(0)
							.getFirstChild().getNodeValue().toString());
					int countTotal = Integer.parseInt(element
							.getElementsByTagName("Dovoljeno").item(0)
							.getFirstChild().getNodeValue().toString());
					JSONObject jObject = new JSONObject();
					jObject.put("title", title);
					jObject.put("countTotal", countTotal);
					jObject.put("countUsed", countUsed);
					coupons.put(jObject);
				}
				this.jsonObject.put("member", member);
				this.jsonObject.put("coupons", coupons);

				// These identity keys are what the cache check compares; they are committed before
				// saveResult, so they are stored even if saveResult fails.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isCompany", isCompany);
				editor.putString("memberId", memberId);
				editor.putString("checkString", checkString);
				editor.putString("DrustvoID", DrustvoID);
				editor.putString("validTo", validTo);
				editor.putString("AMDNaziv", AMDNaziv);
				editor.putString("name", name);
				// Splits at the first space, so "A B" gives lastname "A" and name "B". A name
				// without a space, such as a one-word company name, gives an empty lastname.
				editor.putString("profileLastname",
						name.substring(0, Math.max(name.indexOf(" "), 0)));
				editor.putString("profileName",
						name.substring(name.indexOf(" ") + 1));
				editor.putString("categoryTitle", categoryTitle);
				editor.commit();
				// Writes userData and the minute stamp that makes the next call within 30 minutes
				// a cache hit.
				saveResult(mContext);

				return this.jsonObject;
			} catch (Exception e) {
				System.err.println(e);
				errorCode = 1;
				errorMessage = "Prišlo je do napake pri branju podatkov!";
				jsonObject = null;
			}
		}
		return jsonObject;
	}

	/**
	 * Returns null when nothing was ever stored or the stored text is not valid JSON; neither the
	 * member identity nor the age is checked.
	 */
	public JSONObject getCachedMemberData() {
		SharedPreferences settings = mActivity.getSharedPreferences(
				"AmzsSettings", Context.MODE_PRIVATE);
		JSONObject object;
		String userData = settings.getString("userData", null);
		if (userData == null) {
			return null;
		}
		try {
			object = new JSONObject(userData);
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

}
