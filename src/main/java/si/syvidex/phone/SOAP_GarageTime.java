/*
 * Fetches the opening-hours data for one point from a SOAP web service and turns the XML reply
 * into a JSONObject with three arrays. The arrays are garages, activitiesDej and openings:
 * openings rows link to activities through actID, and activities link to garages through garageID.
 * getGarages builds the request, parses the reply and calls saveResult, which stores the JSON and
 * a minute stamp in the AmzsSettings preferences. When enableCache has been called, getGarages
 * serves that stored copy for 30 minutes instead of calling the service. getCachedGarageData reads
 * the stored copy regardless of its age.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAP_GarageTime {

    /**
     * Set by getGarages from the code attribute of the reply's error element; after a failure
     * earlier in parsing it keeps the value from the previous call.
     */
    public int errorCode;
    /**
     * Filled only when errorCode is non-zero, otherwise it keeps whatever an earlier call left.
     */
    public String errorMessage;
    private Document mDoc;
    private Element mRoot;
    /**
     * Latest result, replaced by each successful fetch or readable cache hit; saveResult
     * serializes it, so it must be non-null before that call.
     */
    public JSONObject jsonObject;
    private Activity mActivity;
    /**
     * Off after construction; only getGarages reads it, so it affects calls made after the switch.
     */
    private boolean mEnableCache;

    SOAP_GarageTime(Activity activity) {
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
     * Writes the JSON text and the fetch stamp in one commit, so a later cache check always sees a
     * stamp that matches the stored data.
     */
    final public void saveResult() {

        SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // shranim zadnji pridobljen json
        editor.putString("garageDataTimes", this.jsonObject.toString());
        // shranimo trenutek pridobitve (za kesiranje). The cache check in getGarages compares
        // stamps by plain subtraction.
        editor.putLong("garageDataTimesUpdateTime", getTimeNow());
        // shranim spremembe
        editor.commit();
    }

    /** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
    private long getTimeNow() {
        return System.currentTimeMillis() / 60000;
    }

    /**
     * Returns the parsed data or the cached copy; on any network, XML or service error it returns
     * null and stores nothing. Example: a stamp of 1000 and a current time of 1029 gives 29, so
     * the cache is used; at 1030 the service is called again.
     */
    public JSONObject getGarages(String argTockaID) {

        // The cache is used only when enableCache was called and the stored stamp is less than 30
        // minutes old. A missing stamp reads as 0.
        SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);

        // razlika med trenutkom ob sestavi seznama in trenutkom zdaj
        if (mEnableCache && getTimeNow() - settings.getLong("garageDataTimesUpdateTime", 0) < 30) {
            try {
                this.jsonObject = new JSONObject(settings.getString("garageDataTimes", ""));
            } catch (Exception e) {
                // ostane prejsnji json
            }
            // If the stored text does not parse, this returns the object from the previous call,
            // which is null on a fresh instance.
            return this.jsonObject;
        }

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

            // argTockaID is placed in the body exactly as given, and SkupinaID is fixed at 0; the
            // operation name must match the SOAPAction header set below.
            String soapMessage =
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            soapMessage += "\t<soap:Body>";
            soapMessage += "\t\t<GetTockeDC_Cas xmlns=\"https://mobile.service.example/akcSOA2/\">";
            soapMessage += "\t\t\t<TockaID>" + argTockaID + "</TockaID>";
            soapMessage += "\t\t\t<SkupinaID>0</SkupinaID>";
            soapMessage += "\t\t\t<claBaza>BAZASOA2</claBaza>";
            soapMessage += "\t\t\t<appID>" + MENU_Main.appID + "</appID>";
            soapMessage += "\t\t</GetTockeDC_Cas>";
            soapMessage += "\t</soap:Body>";
            soapMessage += "</soap:Envelope>";

            // Output to stream

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // SOAP 1.1 dispatches on the SOAPAction header, so it must name the same operation as
            // the body element.
            connection.setRequestProperty("SOAPAction",
                    "https://mobile.service.example/akcSOA2/GetTockeDC_Cas");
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

            // odstranimo odvečne znake
            response = response.replaceAll("\n", "");
            response = response.replaceAll("\r", "");
            // The result markup arrives escaped inside the result text; turning &lt; and &gt; back
            // into brackets lets it parse as nested elements, so NewDataSet, Tocka and the other
            // tags can be found by name.
            response = response.replaceAll("&lt;", "<");
            response = response.replaceAll("&gt;", ">");

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response));

            mDoc = db.parse(is);

            // Only the first GetTockeDC_CasResult is used; if it or the error element is absent,
            // the null dereference is caught below and the call returns null.
            NodeList nodes = mDoc.getElementsByTagName("GetTockeDC_CasResult");
            mRoot = (Element) nodes.item(0);

            NodeList nl = mRoot.getElementsByTagName("error");
            Element el = (Element) nl.item(0);
            // A non-numeric or missing code attribute makes parseInt throw, which also ends in the
            // outer catch.
            this.errorCode = Integer.parseInt(el.getAttribute("code").toString());
            if (this.errorCode != 0) {
                this.errorMessage = el.getFirstChild().getNodeValue();
                // A service error returns before saveResult, so the stored cache keeps its earlier
                // contents.
                return null;
            }

            this.jsonObject = new JSONObject();

            JSONArray garages = new JSONArray();
            JSONArray activitiesDej = new JSONArray();
            JSONArray openings = new JSONArray();

            String sID = "";
            JSONObject jObject;

            // NewDataSet
            Element garageData = (Element) mRoot.getElementsByTagName("NewDataSet").item(0);

            // tocke
            NodeList points = garageData.getElementsByTagName("Tocka");
            // dejavnosti tock
            NodeList activityDej = garageData.getElementsByTagName("TockaDej");

            String sDejavnost;

            // Each Tocka needs every field below; if one is missing, the null dereference skips
            // just that point and logs it, and the remaining points are still added.
            for (int i = 0; i < points.getLength(); i++) {
                Element e = (Element) points.item(i);
                try {
                    // tocka
                    // ID_Tocka
                    sID = e.getElementsByTagName("ID_Tocka").item(0).getFirstChild().getNodeValue().toString();
                    // Naziv
                    String title = e.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString();
                    // Ulica + hisna st
                    String address1 = e.getElementsByTagName("Ulica").item(0).getFirstChild().getNodeValue().toString()
                            + " "
                            + e.getElementsByTagName("HisnaSt").item(0).getFirstChild().getNodeValue().toString();
                    // postna stevilka + ime pošte
                    String address2 = e.getElementsByTagName("ID_Posta").item(0).getFirstChild().getNodeValue().toString()
                            + ' '
                            + e.getElementsByTagName("PostaNaziv").item(0).getFirstChild().getNodeValue().toString();
                    // geo pozicija
                    String gpsX = e.getElementsByTagName("GPS_X").item(0).getFirstChild().getNodeValue().toString();
                    String gpsY = e.getElementsByTagName("GPS_Y").item(0).getFirstChild().getNodeValue().toString();
                    // KatNaziv + ID_Kategorija
                    String groupName = e.getElementsByTagName("KatNaziv").item(0).getFirstChild().getNodeValue().toString();
                    String groupID = e.getElementsByTagName("ID_Kategorija").item(0).getFirstChild().getNodeValue().toString();
                    // Dejavnost
                    String activity = e.getElementsByTagName("Dejavnost").item(0).getFirstChild().getNodeValue().toString();
                    sDejavnost = "";
                    // pogledamo dejavnosti, ki pripadajo tej tocki
                    // TockaDej
                    for (int j = 0; j < activityDej.getLength(); j++) {
                        Element eActivity = (Element) activityDej.item(j);
                        if (sID.equalsIgnoreCase(eActivity.getElementsByTagName("ID_Tocka").item(0).getFirstChild().getNodeValue().toString())) {
                            sDejavnost += eActivity.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString() + "<br>";
                        }
                    }
                    jObject = new JSONObject();
                    jObject.put("garageID", sID);
                    jObject.put("title", title);
                    jObject.put("address1", address1);
                    jObject.put("address2", address2);
                    jObject.put("gpsX", gpsX);
                    jObject.put("gpsY", gpsY);
                    jObject.put("groupName", groupName);
                    jObject.put("groupID", groupID);
                    jObject.put("sDejavnost", sDejavnost);
                    // The activity value is trimmed and stored as a number, so " 3 " becomes 3;
                    // text that is not a whole number is stored as 0.
                    try {
                        jObject.put("activity", Long.parseLong(activity.trim()));
                    } catch (Exception p) {
                        jObject.put("activity", 0);
                    }

                    garages.put(jObject);
                } catch (Exception garageParseException) {
                    Log.w("garages.parse.error", sID.toString() + "=ID/" + garageParseException.toString());
                }
            }

            // Activities are gathered a second time as their own rows; a row without Telefon is
            // still kept, but a row missing any other field is logged and dropped.
            for (int i = 0; i < activityDej.getLength(); i++) {
                Element eDejavnost = (Element) activityDej.item(i);
                try {
                    // tocka
                    // ID_Tocka
                    sID = eDejavnost.getElementsByTagName("ID_Tocka").item(0).getFirstChild().getNodeValue().toString();
                    // ID_TockaDejavnost
                    String actID = eDejavnost.getElementsByTagName("ID_TockaDejavnost").item(0).getFirstChild().getNodeValue().toString();
                    // Vrstni red info
                    String sortOrderID = eDejavnost.getElementsByTagName("VrstniRedInfo").item(0).getFirstChild().getNodeValue().toString();
                    // Naziv dejavnosti
                    String title = eDejavnost.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString();

                    // Telefon
                    String phone = "";
                    try {
                        phone = eDejavnost.getElementsByTagName("Telefon").item(0).getFirstChild().getNodeValue().toString();
                    } catch (Exception catchPhone) {
                        // telefon ni obvezen
                    }

                    // Opis dejavnosti
                    String actDesc = eDejavnost.getElementsByTagName("Opis").item(0).getFirstChild().getNodeValue().toString();
                    jObject = new JSONObject();
                    jObject.put("garageID", sID);
                    jObject.put("actID", actID);
                    jObject.put("sortOrderID", sortOrderID);
                    jObject.put("activityName", title);
                    jObject.put("phone", phone);
                    jObject.put("activityDesc", actDesc);
                    activitiesDej.put(jObject);
                } catch (Exception activityParseException) {
                    Log.w("activities.parse.error", sID.toString() + "=ID/" + activityParseException.toString());
                }
            }

            // TockaDC
            NodeList opening = garageData.getElementsByTagName("TockaDC");
            // Unlike the two loops above, this loop has no catch per row: a TockaDC row missing
            // ID_TockaDejavnost, ID_Dan or Naziv aborts the whole call with null, and nothing is
            // saved.
            for (int i = 0; i < opening.getLength(); i++) {
                Element eOpening = (Element) opening.item(i);

                // ID_TockaDejavnost
                String actID = eOpening.getElementsByTagName("ID_TockaDejavnost").item(0).getFirstChild().getNodeValue().toString();
                //dan
                String dayID = eOpening.getElementsByTagName("ID_Dan").item(0).getFirstChild().getNodeValue().toString();
                String dayName = eOpening.getElementsByTagName("Naziv").item(0).getFirstChild().getNodeValue().toString();

                // cas se lahko ne izpolni
                String openingTime = "";
                String closingTime = "";
                // If CasOd is missing, both times stay empty. If CasOd is present but CasDo is
                // missing, openingTime is reset to empty as well, so a row never carries only one
                // of the two times.
                try {
                    openingTime = eOpening.getElementsByTagName("CasOd").item(0).getFirstChild().getNodeValue().toString();
                    closingTime = eOpening.getElementsByTagName("CasDo").item(0).getFirstChild().getNodeValue().toString();
                } catch (Exception e) {
                    openingTime = "";
                }

                jObject = new JSONObject();
                jObject.put("actID", actID);
                jObject.put("dayID", dayID);
                jObject.put("dayName", dayName);
                jObject.put("openingTime", openingTime);
                jObject.put("closingTime", closingTime);
                openings.put(jObject);
            }

            // The three arrays are attached only after all rows are read, and the object is then
            // saved as the new cache.
            this.jsonObject.put("garages", garages);
            this.jsonObject.put("activitiesDej", activitiesDej);
            this.jsonObject.put("openings", openings);

            // shranimo pridobljeni json
            saveResult();

        } catch (Exception e) {
            // Any failure ends here, and the cache and jsonObject from earlier calls are left
            // untouched.
            System.err.println(e);
            return null;
        }
        return this.jsonObject;
    }


    /**
     * Ignores both the age stamp and the cache switch. If no JSON is stored, or the stored text
     * does not parse, this returns null after printing the stack trace.
     */
    public JSONObject getCachedGarageData() {
        JSONObject object = null;
        SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Activity.MODE_PRIVATE);
        try {
            object = new JSONObject(settings.getString("garageDataTimes", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
