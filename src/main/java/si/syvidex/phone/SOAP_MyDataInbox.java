package si.syvidex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Fetches the user's inbox messages with the GetObvestila SOAP call and marks a message read with
 * SetObvestiloPrebrano; the last list is cached in the AmzsSettings preferences.
 * Both calls send <UserID>, <aBaza>BAZASOA2</aBaza>, <deviceID> (and <ObvestiloID> to mark read).
 * Reply: <GetObvestilaResult> (or <SetObvestiloPrebranoResult>) holding, entity-escaped,
 * <root><error code="0"/><obvestila>{"obvestilo":[{"ID":12,"MessageText":"..","MessageBody":"..",
 * "MessageDate":"yyyy-MM-ddTHH:mm:ss.SSS","MessageStatus":"0"}]}</obvestila></root>;
 * a code other than 0 carries its message as the error element's text.
 * jsonObject is then {"root":{"obvestila":"<that JSON text>"}}.
 */
public class SOAP_MyDataInbox {
	public int errorCode;
	public String errorMessage;
	public JSONObject jsonObject;
	private Activity mActivity;
	private boolean mEnableCache;

	SOAP_MyDataInbox(Activity activity) {
		mActivity = activity;
		mEnableCache = false;
	}

	public final void enableCache() {
		mEnableCache = true;
	}

	public final void disableCache() {
		mEnableCache = false;
	}

	/** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
	private long getTimeNow() {
		return System.currentTimeMillis() / 60000;
	}

	/**
	 * Posts one call to MENU_Main.soap_url and returns its result element, payload unescaped.
	 */
	private Element call(String action, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(MENU_Main.soap_url).openConnection();
		String soapMessage = MENU_Main.soap_env;
		soapMessage += "<soap:Body>";
		soapMessage += "<" + action + " xmlns=\"https://mobile.service.example/akcSOA2/\">";
		soapMessage += body;
		soapMessage += "\t<aBaza>BAZASOA2</aBaza>";
		soapMessage += "\t<deviceID>" + MENU_Main.android_id + "</deviceID>";
		soapMessage += "</" + action + ">";
		soapMessage += "</soap:Body>";
		soapMessage += "</soap:Envelope>";

		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", "https://mobile.service.example/akcSOA2/" + action);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		Writer wout = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		wout.write(soapMessage);
		wout.flush();
		wout.close();

		BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder total = new StringBuilder();
		for (String line; (line = r.readLine()) != null;) {
			total.append(line);
		}
		r.close();
		// The result payload arrives entity-escaped inside the SOAP body
		String response = total.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">");

		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(response));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		return (Element) doc.getElementsByTagName(action + "Result").item(0);
	}

	/**
	 * With the cache enabled, a list stored less than 30 minutes ago is served. Errors are not
	 * thrown: errorCode != 0 and errorMessage tell of them, and null is returned.
	 */
	public JSONObject getMyDataInbox(Context mContext, String user) {
		SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		try {
			if (mEnableCache && settings.getString("myDataInboxData", null) != null
					&& getTimeNow() - settings.getLong("myDataInboxDataUpdateTime", 0) < 30) {
				jsonObject = getCachedMyDataInboxData();
				errorCode = 0;
				return jsonObject;
			}
			Element root = call("GetObvestila", "\t<UserID>" + user + "</UserID>");
			Element el = (Element) root.getElementsByTagName("error").item(0);
			errorCode = Integer.parseInt(el.getAttribute("code"));
			if (errorCode != 0) {
				errorMessage = el.getFirstChild().getNodeValue();
				return null;
			}
			String obvestila = root.getElementsByTagName("obvestila").item(0).getTextContent();
			jsonObject = new JSONObject();
			jsonObject.put("root", new JSONObject().put("obvestila", obvestila));

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("myDataInboxData", jsonObject.toString());
			editor.putLong("myDataInboxDataUpdateTime", getTimeNow());
			editor.commit();
			return jsonObject;
		} catch (Exception e) {
			System.err.println(e);
		}
		errorCode = 1;
		errorMessage = "Prišlo je do napake pri branju obvestil!";
		return null;
	}

	/**
	 * Returns the last stored list, or null when none is stored or it does not parse.
	 */
	public JSONObject getCachedMyDataInboxData() {
		SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		String data = settings.getString("myDataInboxData", null);
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tells the server that message id of the user was read. Called on the UI thread, so the
	 * call runs on its own thread; a failure is only printed.
	 */
	public void updateMyDataInbox(Context mContext, final String user, final int id) {
		new Thread() {
			public void run() {
				try {
					call("SetObvestiloPrebrano", "\t<UserID>" + user + "</UserID>\t<ObvestiloID>" + id + "</ObvestiloID>");
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}.start();
	}

}
