/*
 * Syncs the user's locally stored cars with a SOAP service in both directions. saveUserCars reads
 * each car slot from the AmzsSettings preferences, packs the cars into one bracket-tagged string
 * and posts it. getUserCars asks the service for the user's cars, clears the local slots and
 * writes each returned car back. Both build the envelope by appending to MENU_Main.soap_env, turn
 * escaped angle brackets in the reply back into tags before parsing it as XML, and report through
 * errorCode and errorMessage. On success both reset the myCarsDataStatus flag and stamp
 * myCarDataUpdateTime in minutes.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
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

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAP_UserMyCars {
	
	/**
	 * Outcome of the last call: 0 when the server reported no error, the server's code otherwise,
	 * and 1 after any exception in saveUserCars.
	 */
	public int errorCode;
	/**
	 * Server error text, the success message from saveUserCars, or a generic failure text; callers
	 * must read it after the call, since saveUserCars returns null.
	 */
	public String errorMessage;
	/**
	 * Result element of the most recent reply; the error and data elements are looked up beneath
	 * it.
	 */
	private Element mRoot;
	private Document mDoc;
	/**
	 * Reset to an empty object by getUserCars; nothing shown here fills it.
	 */
	public JSONObject jsonObject;
	/**
	 * Car being read or written; saveResult stores whatever this holds, so it must be set before
	 * that call.
	 */
	MYDATA_Car mMyCar;
	private Activity mActivity;
	/**
	 * Assigned only by saveUserCars; the other methods open their own handle on the same
	 * preferences.
	 */
	SharedPreferences settings;
	
	SOAP_UserMyCars(Activity activity) {
		mActivity = activity;
	}
	
	/** Minutes since the epoch, so that stamps subtract to minutes across hours and days. */
	private long getTimeNow() {
		return System.currentTimeMillis() / 60000;
	}
	
	/// save cars to server
	public JSONObject saveUserCars(String ID_Uporabnik) {

		settings = mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		
		// One car object is reused; getJSONData reloads it from each slot's stored JSON.
		mMyCar = new MYDATA_Car();
        try {
             String zapSt;
             String VIN;
             String myCarData1;
             String myCarModel = "";
             String myCarRegNumber = "";
             String myCarNextRegistration = "";
             String myCarNextInspection = "";
             String myCarInsurance = "";
             String myCarNextInsurance ="";
             String xms = "";
             // Slots are numbered from 1 as keys myCarData1 up to myCarsMax; empty slots and
             // entries getJSONData rejects are skipped, so the ZapSt numbers sent can have gaps,
             // e.g. only 1 and 3.
             for (int i = 0; i < MYDATA_Main.myCarsMax; i++) {
 				String myCarNumber = String.valueOf(i+1); 
 	            myCarData1 = settings.getString("myCarData"+myCarNumber, null);
	            
	            if (myCarData1 != null) {
		            if (mMyCar.getJSONData(myCarData1)) {
		            	zapSt = myCarNumber;
			            VIN = mMyCar.getVINNumber();
			            myCarRegNumber = mMyCar.getRegistrationNumber();
			            myCarModel = mMyCar.getModelDescription();
			            myCarNextRegistration = mMyCar.getStringDateNextRegistration();
			            myCarNextInspection = mMyCar.getStringDateNextInspection();
			            myCarInsurance = Integer.toString(mMyCar.getInsuranceSelection());
			            myCarNextInsurance = mMyCar.getStringInsuranceDateExpiry();
			            
			            xms += "[vozilo]";
			            xms += "[ZapSt]"+zapSt+"[/ZapSt]";
			            // Empty fields are left out of the car record rather than sent as empty
			            // tags; ZapSt is always present.
			            if (myCarRegNumber.length() >0) xms += "[RegSt]"+myCarRegNumber+"[/RegSt]";
			            if (VIN.length() >0) xms += "[VIN]"+VIN+"[/VIN]";
			            if (myCarModel.length() >0) xms += "[Model]"+myCarModel+"[/Model]";
			            if (myCarNextRegistration.length() >0) xms += "[NRegs]"+myCarNextRegistration+"[/NRegs]";
			            if (myCarNextInspection.length() >0) xms += "[NTehP]"+myCarNextInspection+"[/NTehP]";
			            if (myCarInsurance.length() >0) xms += "[ZavIm]"+myCarInsurance+"[/ZavIm]";
			            if (myCarNextInsurance.length() >0) xms += "[ZavDo]"+myCarNextInsurance+"[/ZavDo]";
			            xms += "[/vozilo]";

		            }  	            	
	            }
             }
             // With no usable cars an empty wrapper pair is still sent, so the server receives an
             // empty list.
             xms = "[vozila]" + xms + "[/vozila]";
             
        	 URL url = new URL(MENU_Main.soap_url);
        	 URLConnection uc = url.openConnection();
        	 HttpURLConnection connection = (HttpURLConnection) uc;
        	 String soapMessage;
        	 
        	 soapMessage = MENU_Main.soap_env;
        	 
				soapMessage += " <soap:Body>";
				soapMessage += "\t<SaveMojeVozilo xmlns=\"https://mobile.service.example/akcSOA2/\">"; 
				soapMessage += "\t\t<UserID>"+ID_Uporabnik+"</UserID>";
				soapMessage += "\t\t<aBaza>BAZASOA2</aBaza>";
				soapMessage += "\t\t<deviceID>" + MENU_Main.android_id+ "</deviceID>";
				// The bracket string is HTML-encoded so characters such as & or < in car data
				// cannot break the envelope's XML.
				soapMessage += "\t\t<xms>"+TextUtils.htmlEncode(xms)+"</xms>";
				soapMessage += "\t</SaveMojeVozilo>";
				soapMessage += " </soap:Body>";
			soapMessage += "</soap:Envelope>";
        	 
        		connection.setDoOutput(true);
        		connection.setDoInput(true);
        		connection.setRequestMethod("POST");
        		connection.setRequestProperty("SOAPAction","https://mobile.service.example/akcSOA2/SaveMojeVozilo");
 		       	connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
 		       
 		       	   // Writing the body sends the request; reading the input stream below waits for
 		       	   // the reply and throws on an HTTP error status, which lands in the catch.
 		       	   OutputStream out = connection.getOutputStream();
 		       	   Writer wout = new OutputStreamWriter(out);
 		       	   wout.write(soapMessage);
 		       	   wout.flush();
 		       	   wout.close();	
 		       	   String response = "";
 		       	   String responseSingle = null;
 		       	InputStream in = connection.getInputStream();
 				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
 				while( (responseSingle = bufferedReader.readLine()) != null){
 					response = response + responseSingle;
 				}
 				response = response.replaceAll("\n", "");
 				response = response.replaceAll("\r", "");
 				// The result payload arrives as escaped text; turning &lt; and &gt; back into
 				// brackets lets the parser see its elements as real tags.
 				response = response.replaceAll("&lt;", "<");
 				response = response.replaceAll("&gt;", ">");
 				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
 		        InputSource is = new InputSource();
 		        is.setCharacterStream(new StringReader(response));
 		        mDoc = db.parse(is);
 				
 		        NodeList nodes = mDoc.getElementsByTagName("SaveMojeVoziloResult");   
 				// Only the first result element is used; if it or its error child is missing, the
 				// null access throws and the catch reports a generic failure.
 				mRoot = (Element)nodes.item(0);
 				NodeList nl = mRoot.getElementsByTagName("error");
			    Element el = (Element) nl.item(0);
			    // An absent or non-numeric code attribute throws NumberFormatException, which the
			    // catch handles.
			    errorCode = Integer.parseInt(el.getAttribute("code").toString());
			    if (errorCode != 0) {
 					errorMessage = el.getFirstChild().getNodeValue();
 					Log.e("SaveMojeVozilo",errorMessage);
 					return null;
			    }
			    
			    nl = mRoot.getElementsByTagName("SaveMojeVozilo");
			    el = (Element) nl.item(0);
			    // The text of this child is the car count the server reports, appended to the
			    // success message.
			    errorMessage = "Podatki o vozilih so shranjeni v mojProfil! \u0160tevilo vozil = "+el.getFirstChild().getNodeValue();

				SharedPreferences.Editor editor = settings.edit();
				// The status flag is cleared and the time stamped only after the server reports
				// success.
				editor.putInt(MYDATA_Main.myCarsDataStatus, 0); 
	        	editor.putLong("myCarDataUpdateTime",getTimeNow() );
	        	editor.commit();			    

        } catch (Exception e) {
                // Network, parsing and missing-element failures all end here with errorCode 1.
                System.err.println(e);
                errorCode = 1;
                errorMessage = "Prišlo je do napake pri shranjevanju podatkov!";
        }
        
        // Both success and failure return null; the outcome is only in the fields.
        return null;
	}
	
	
	/**
	 * Returns how many returned cars were stored locally: 0 on a server error, on an exception or
	 * when the list is empty. The context is only passed on to saveResult.
	 */
	public int getUserCars(Context mContext, String ID_Uporabnik) {
        SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
        
        try {
           	 URL url = new URL(MENU_Main.soap_url);
           	 URLConnection uc = url.openConnection();
           	 HttpURLConnection connection = (HttpURLConnection) uc;
           	 
           	 String soapMessage;
           	 soapMessage = MENU_Main.soap_env;
           		soapMessage += "<soap:Body>";
  					soapMessage += "<GetMojeVozilo xmlns=\"https://mobile.service.example/akcSOA2/\">";
  						soapMessage += "\t<UserID>"+ID_Uporabnik+"</UserID>";
  						soapMessage += "\t<aBaza>BAZASOA2</aBaza>";
  						soapMessage += "\t<deviceID>"+MENU_Main.android_id+"</deviceID>";
  					soapMessage += "</GetMojeVozilo>";
  				soapMessage += "</soap:Body>";
  				soapMessage += "</soap:Envelope>";
               		
           		   connection.setDoOutput(true);
           		   connection.setDoInput(true);
           		   connection.setRequestMethod("POST");
           		   connection.setRequestProperty("SOAPAction","https://mobile.service.example/akcSOA2/GetMojeVozilo");
    		       	connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

    		       	
    		       	   OutputStream out = connection.getOutputStream();
    		       	   Writer wout = new OutputStreamWriter(out);
    		       	   wout.write(soapMessage);
    		       	   wout.flush();
    		       	   wout.close();	
    		       	   
    		       	   // An HTTP error status makes this throw; the catch then returns 0 without
    		       	   // touching errorCode.
    		       	   InputStream in = connection.getInputStream();
    		       	    
 		       	   
  					BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
  					StringBuilder total = new StringBuilder();
  					String line;
  					while ((line = r.readLine()) != null) {
  					    total.append(line);
  					}
  					String response = total.toString();
 		       	    				
  					response = response.replaceAll("\n", "");
  					response = response.replaceAll("\r", "");
  					response = response.replaceAll("&lt;", "<");
  					response = response.replaceAll("&gt;", ">");
  					// Field text comes escaped twice, as a value and again within the result: one level is undone here, the other by the parser.
  					response = response.replaceAll("&amp;", "&");
 					DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
 			        InputSource is = new InputSource();
 			        is.setCharacterStream(new StringReader(response));
 			        mDoc = db.parse(is);
 					NodeList nodes = mDoc.getElementsByTagName("GetMojeVoziloResult");
 					mRoot = (Element)nodes.item(0);
 				
 					NodeList nl = mRoot.getElementsByTagName("error");
  				    Element el = (Element) nl.item(0);
  				    errorCode = Integer.parseInt(el.getAttribute("code").toString());
  				    if (errorCode != 0) {
 						errorMessage = el.getFirstChild().getNodeValue();
 						// Local cars stay untouched when the server reports an error.
 						return 0;
  				    }
  				    int addOk =0;
  					jsonObject = new JSONObject();
  				    
  				    // A reply without a vozila element throws here and the method returns 0.
  				    Element elem = (Element) mRoot.getElementsByTagName("vozila").item(0);
  				    NodeList nodesCars = elem.getElementsByTagName("vozilo");
  				    
  				    // remove all cars from shared prefs IF there exist return data
  				    if (nodesCars.getLength() > 0 ) removeUserCars(mActivity);
  				    // The server's ZapSt value is not read; each car takes slot i+1 from its
  				    // position in the reply.
  				    for (int i = 0; i < nodesCars.getLength(); i++) {
  				    	Element element = (Element) nodesCars.item(i);
  				    	NodeList name = element.getElementsByTagName("RegSt");
  				    	String regSt;
   						try {
							// A missing or empty tag makes item(0) or getFirstChild() null; the
							// catch turns that into an empty string, as for the fields below.
							regSt = name.item(0).getFirstChild().getNodeValue().toString();
						} catch (Exception e) {
							regSt="";
						}
  				    	String model=null, vin=null,nRegs=null,nTehP=null,zavDo=null;
  				    	int zavIm;
   						// missing optional fields fall back to empty values
   						try {
							model = element.getElementsByTagName("Model").item(0).getFirstChild().getNodeValue().toString();
						} catch (Exception e) {
							model="";
						}
   						try {
							vin = element.getElementsByTagName("VIN").item(0).getFirstChild().getNodeValue().toString();
						} catch (Exception e) {
							vin="";
						}
   						try {
							nRegs = element.getElementsByTagName("NRegs").item(0).getFirstChild().getNodeValue().toString();
						} catch (Exception e) {
							nRegs="";
						}
   						try {
							nTehP = element.getElementsByTagName("NTehP").item(0).getFirstChild().getNodeValue().toString();
						} catch (Exception e) {
							nTehP="";
						}
   						try {
							zavDo = element.getElementsByTagName("ZavDo").item(0).getFirstChild().getNodeValue().toString();
						} catch (Exception e){
							zavDo="";
						}
   						try {
							// An absent or non-numeric insurance value defaults to 0.
							zavIm = Integer.parseInt(element.getElementsByTagName("ZavIm").item(0).getFirstChild().getNodeValue().toString());
						} catch (Exception e) {
							zavIm=0;
						}
	
						mMyCar = new MYDATA_Car();
				        mMyCar.setRegistrationNumber(regSt);
				        mMyCar.setModelDescription(model);
				        mMyCar.setVINNumber(vin);
				        mMyCar.setDateNextRegistraton(nRegs);
				        mMyCar.setDateNextInspection(nTehP);
				        mMyCar.setInsurance(zavIm);
				        mMyCar.setInsuranceDateExpiry(zavDo);
				        
				        String myCarNumber;
						// Cars that saveData rejects are neither stored nor counted, leaving their
						// slot empty: with three cars and the second rejected, slots 1 and 3 are
						// written and 2 is returned.
						if (mMyCar.saveData()) {
							myCarNumber = String.valueOf(i+1);
							saveResult(mContext,myCarNumber);
							addOk++;
							
						}
  				    }
					// Runs even when no cars came back, so the update time advances although the
					// local cars were kept.
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(MYDATA_Main.myCarsDataStatus, 0); 
   		        	editor.putLong("myCarDataUpdateTime",getTimeNow() );
   		        	editor.commit();			    
			    return addOk;
		} catch (Exception ex) {
			System.err.println(ex);
			Log.i("getUserCars",ex.getMessage());
		}
		return 0;
	}
	
	
	  /**
	   * Writes mMyCar's JSON into slot carNumber and restamps the update time, committing each car
	   * on its own; errors are only logged, so the caller still counts a failed write.
	   */
	  public final void saveResult(Context mContext, String carNumber) {
		  try {
			  	SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = settings.edit();
	        	editor.putString("myCarData"+carNumber,mMyCar.jsonObject.toString());
	        	editor.putLong("myCarDataUpdateTime",getTimeNow() );
	        	editor.commit();			    
	      } catch (Exception e) {
	        	Log.i("getUserCars.saveResult",e.getMessage());
	      }
		  
	  }
	  
	
	/**
	 * Clears slots 1 to myCarsMax in a single commit; the parameter, not the field, supplies the
	 * preferences.
	 */
	public void removeUserCars(Activity mActivity) {
		SharedPreferences settings = mActivity.getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
      	SharedPreferences.Editor editor = settings.edit();
      	for (int i=0; i< MYDATA_Main.myCarsMax; i++) {
      		String myCarNumber = String.valueOf(i+1);
      		editor.remove("myCarData"+myCarNumber);
      	}
      	editor.commit();

	}
	

}
