/*
 * Asks a SOAP web service whether the stored deaf-user code is valid for this device and returns 1
 * for a valid code and 0 otherwise. getKodaGluhi sends the app ID, the device ID and
 * ALL_Prefs.kodaGluhi, unescapes and parses the XML reply, and reads the StatusGluhi value.
 * saveResult stores jsonObject and a minute stamp in the AmzsSettings preferences. It relies on
 * getKodaGluhi having reached the point where jsonObject is set.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class SOAP_KodaGluhi {

    public int errorCode;
    public String errorMessage;
    private Document mDoc;
    private Element mRoot;
    public JSONObject jsonObject;
    private Activity mActivity;
    private boolean mEnableCache;

    SOAP_KodaGluhi(Activity activity) {
        mActivity = activity;
        mEnableCache = false;
    }

    final public void enableCache() {
        mEnableCache = true;
    }

    final public void disableCache() {
        mEnableCache = false;
    }

    /**
     * Throws if called before a getKodaGluhi call has got far enough to set jsonObject, because it
     * serializes that field.
     */
    final public void saveResult() {
        SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // shranim zadnji pridobljen json
        editor.putString("kodaGluhi", this.jsonObject.toString());
        // pogledam kateri cas je: minutes since the epoch, so that stamps subtract to minutes
        // across hours and days
        long time = System.currentTimeMillis() / 60000;
        // shranimo trenutek pridobitve (za kesiranje)
        editor.putLong("deafCodeUpdateTime", time);
        // shranim spremembe
        editor.commit();
    }

    /**
     * Returns 0 both for an invalid code and for any network or parsing failure, so callers cannot
     * tell the two apart from the return value.
     */
    public int getKodaGluhi() {

        try {

            StringBuilder total;
            BufferedReader r;
            String line;
            String response;
            InputStream in;
            URL url = new URL("https://mobile.service.example/akcSOA2/akcDostop2.asmx");

            // Create connection
            URLConnection uc = url.openConnection();
            HttpURLConnection connection = (HttpURLConnection) uc;

            // The body carries a fixed SkupinaID of 99 and takes the device and code values from
            // static fields, which must be set before this call.
            String soapMessage =
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            soapMessage += "<soap:Body>";
            soapMessage += " <CheckStatusGluhi xmlns=\"https://mobile.service.example/akcSOA2/\">";
            soapMessage += "	<SkupinaID>99</SkupinaID>";
            soapMessage += "	<claBaza>BAZASOA2</claBaza>";
            soapMessage += "	<appID>" + MENU_Main.appID + "</appID>";
            soapMessage += "	<deviceID>" + MENU_Main.android_id + "</deviceID>";
            soapMessage += "	<Koda>" + ALL_Prefs.kodaGluhi + "</Koda>";
            soapMessage += " </CheckStatusGluhi>";
            soapMessage += "</soap:Body>";
            soapMessage += "</soap:Envelope>";

            // Output to stream
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction",
                    "https://mobile.service.example/akcSOA2/CheckStatusGluhi");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            // Send data
            Writer wout = new OutputStreamWriter(connection.getOutputStream());
            wout.write(soapMessage);
            wout.flush();
            wout.close();

            // Get Response
            in = connection.getInputStream();
            r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            total = new StringBuilder();
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            response = total.toString();
            // zapremo povezavo
            r.close();

            // odstranimo odvečne znake
            response = response.replaceAll("\n", "");
            response = response.replaceAll("\r", "");
            // As with the other service calls, escaped result markup is turned back into brackets
            // so that Table and StatusGluhi parse as real elements.
            response = response.replaceAll("&lt;", "<");
            response = response.replaceAll("&gt;", ">");

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response));

            mDoc = db.parse(is);

            // If the result element is missing, the null dereference ends in the catch below and
            // the method returns 0.
            NodeList nodes = mDoc.getElementsByTagName("CheckStatusGluhiResult");
            mRoot = (Element) nodes.item(0);

            NodeList nl = mRoot.getElementsByTagName("error");
            Element el = (Element) nl.item(0);
            this.errorCode = 0;
            if (this.errorCode != 0) {
                this.errorMessage = el.getFirstChild().getNodeValue();
                return 0;
            }

            this.jsonObject = new JSONObject();

            // status kode je v Table/StatusGluhi, "1" pomeni veljavno kodo
            Element kodaElement = (Element) mRoot.getElementsByTagName("Table").item(0);
            String kodaStatus = kodaElement.getElementsByTagName("StatusGluhi").item(0).getFirstChild().getNodeValue().toString();
            return kodaStatus.equals("1") ? 1 : 0;

        } catch (Exception e) {
            // Every failure, including a missing Table or StatusGluhi element, is reported as 0
            // and leaves the stored preferences unchanged.
            System.err.println(e);
            return 0;
        }
    }

}
