/*
 * Registers the user's phone number with a web service and then moves on to the next screen. On
 * submit, a worker thread parses the typed number, posts it with the "+" country code and the
 * device ID as JSON, reads the whole reply as one string and compares it with two known replies. A
 * sent-SMS reply shows Loading and, two seconds later, saves the number in the "AmzsSettings"
 * preferences and opens EnterCode. An already-registered number is saved at once and, after the
 * same delay, opens Traffic_flow. The skip header opens Traffic_flow without registering, and taps
 * in the built country code list change countryCode, which the submit thread reads.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WelcomeScreen extends Activity {

	InputMethodManager imm;

	/**
	 * Written by the submit thread from the parsed input and read later by the delayed runnables,
	 * so the saved and forwarded value is the one from the latest parse.
	 */
	int phoneNumber = 0;
	/**
	 * Replaced when an entry of the country code list is tapped; only the digits after the sign
	 * are kept.
	 */
	int countryCode = 386;
	
	/**
	 * Count of string resources country_code0 to country_code4 read into the list; a name with no
	 * resource makes getIdentifier return 0, and getString then throws.
	 */
	int countryCodeNumbers = 5;
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_screen);
	
		// setStatusBarColor exists only from API 21, hence this check and the NewApi suppression.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			
			Window window = this.getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.gold));
			
		}
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		TextView view = (TextView)findViewById(R.id.welcome_title);
		final EditText phone_number = (EditText)findViewById(R.id.phone_number); //Input za telefonsko stevilko
		
		final LinearLayout country_code = (LinearLayout)findViewById(R.id.country_code);
		
		phone_number.requestFocus(); //OMOGOCI FOKUS
		imm.showSoftInput(phone_number, InputMethodManager.SHOW_IMPLICIT); //Prikazi tipkovnico
		
		TextView submit_phonenumber = (TextView)findViewById(R.id.submit_phonenumber); //gumb
		submit_phonenumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//AKO JE STEVILKA VPISANA POSLJI NA SERVER TER POJDI NA KODO ZA AKTIVACIJO
				if(phone_number.getText().toString() != "" && phone_number.getText().toString() != " " && phone_number.getText().toString() != null && phone_number.getText().toString().isEmpty() == false) {
					//Stevilka je vpisana, poslji na streznik
					Thread t = new Thread() {
		            	
		                public void run() {
		                    // Gives the worker thread a message queue, which the Toasts and the
		                    // Handler created below need; Looper.loop at the end then runs the
		                    // posted runnables.
		                    Looper.prepare(); //For Preparing Message Pool for the child Thread
		                    HttpClient httpclient = new DefaultHttpClient();
					        HttpPost httpPost = new HttpPost("https://mobile.roadclub.example/wsWWW/MobileService.svc/postSavePhoneNumberSendSMS");
					        String result = "";
					        InputStream inputStream = null;
					        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					        String phoneIMEI = telephonyManager.getDeviceId();
					   		try {
					   			// Leading zeros are lost here: "041234567" becomes 41234567. Input that is
					   			// no int, such as "041 234 567", throws into the catch below.
					   			phoneNumber = Integer.parseInt(phone_number.getText().toString()); //Nastavi telefonsko stevilko

					   			JSONObject jsonObject = new JSONObject();
				   				// Example: countryCode 386 and input "41234567" give
				   				// "+38641234567".
				   				jsonObject.accumulate("phoneNumber", "+" + countryCode + phoneNumber);
				   				jsonObject.accumulate("IMEI", phoneIMEI);
				   				
				   				String json = jsonObject.toString();
				   		   
				   				StringEntity se = new StringEntity(json);
				   		   
				   				httpPost.setEntity(se);
				   				httpPost.setHeader("Content-type", "application/json");
				   				httpPost.setHeader("Authorization", "Basic BASIC_AUTH_TOKEN");
				   		   
				   				// A blocking network call, which is why all of this runs off the
				   				// UI thread.
				   				HttpResponse httpResponse = httpclient.execute(httpPost);
				   				
				   				inputStream = httpResponse.getEntity().getContent();
					   	        
				   				if(inputStream != null){
					   	            // Reply lines are joined without newlines, so the comparisons
					   	            // below see the reply as one compact string.
					   	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					   	        String line = "";
					   	        while ((line = bufferedReader.readLine()) != null) {
					   	               result += line;
					   	        }
					   	        inputStream.close();
					   	        
					   	     // Hides the keyboard and keeps it hidden for this window; any
					   	     // exception from this is ignored.
					   	     new Thread() {
					   	     public void run() {
								try {
									imm.hideSoftInputFromWindow(phone_number.getWindowToken(), 0);
									getWindow().setSoftInputMode ( WindowManager. LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;
								} catch(Exception ignored) {
								}
					   	     	}
					   	         }.start();
					   	         
					   	        // Exact string match: a reply with other spacing, field order or
					   	        // extra fields goes to the error Toast.
					   	        if(result.compareTo("{\"SavePhoneNumberSendSMSResult\":\"PHONE_ADDED_SMS_SENT\"}") == 0) { //Povezava v redu in SMS je poslan
					   	        	Intent loadingIntent = new Intent(WelcomeScreen.this, Loading.class);
									WelcomeScreen.this.startActivity(loadingIntent);
									// Bound to this worker thread's Looper, so the runnable runs
									// on it after 2000 ms while Loading is on screen.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
												  @Override
												  public void run()
												  {
													// In this branch the number is saved only after the
													// delay, while the already-registered branch saves
													// it before starting Loading.
													SharedPreferences mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
													SharedPreferences.Editor edit = mPrefs.edit();
													edit.putInt("phoneNumber", phoneNumber);
													edit.commit();
													Intent mainIntent = new Intent(WelcomeScreen.this,EnterCode.class);
													mainIntent.putExtra("phoneNumber", phoneNumber);
													WelcomeScreen.this.startActivity(mainIntent);
													WelcomeScreen.this.finish();
								
												  }
												}, 2000);
					   	        }
					   	        else if(result.compareTo("{\"SavePhoneNumberSendSMSResult\":\"PHONE_NUMBER_ALREADY_EXISTS\"}") == 0) { //Stevilka ze obstaja
					   	        	
					   	        	Toast.makeText(getApplicationContext(), "Telefonska številka je že v uporabi.", Toast.LENGTH_SHORT).show();
					   	        	
					   	        	// Saved before the delay, so the number is stored even though
					   	        	// no code is entered on this path.
					   	        	SharedPreferences mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
									SharedPreferences.Editor edit = mPrefs.edit();
									edit.putInt("phoneNumber", phoneNumber);
									edit.commit();
					   	        	
					   	        	Intent loadingIntent = new Intent(WelcomeScreen.this, Loading.class);
									WelcomeScreen.this.startActivity(loadingIntent);
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
									@Override
									public void run()
									{
									 Intent mainIntent = new Intent(WelcomeScreen.this,Traffic_flow.class);
									 mainIntent.putExtra("phoneNumber", phoneNumber);
									 // Set only on this path; the skip button opens Traffic_flow
									 // with neither extra.
									 mainIntent.putExtra("overrideConditions", true);
									 WelcomeScreen.this.startActivity(mainIntent);
									 WelcomeScreen.this.finish();
				
									}
									}, 2000);
	
					   	        	
					   	        	//UVELJAVI STEVILKO IN POJDI NA GLAVNI PROGRAM
					   	        }
					   	        else {
					   	        	Toast.makeText(getApplicationContext(), "Napaka pri povezavi na servis.", Toast.LENGTH_SHORT).show(); //Napaka pri poizvedovanju
	
					   	        }
					   	    }

							   
							   
						} catch (Exception e) {
							// A number that is no int, and network and JSON failures, show the
							// same error as a reply that is not recognised.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Napaka pri povezavi na servis.", Toast.LENGTH_SHORT).show();
						}
					   		// Does not return until this Looper quits, which keeps the thread
					   		// alive to run the delayed runnable.
					   		Looper.loop();

	                    
	                }

					
	            
					};
					t.start();
					
				}
			}
		});
		
		//Opcija da preskocis vse in se das registrirati kasneje
		final TextView skip = (TextView)findViewById(R.id.skip_header);
		skip.setVisibility(View.VISIBLE);
		skip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hidden first so a second tap during the switch to Traffic_flow has nothing to
				// hit.
				skip.setVisibility(View.GONE);
				Intent mainIntent = new Intent(WelcomeScreen.this,Traffic_flow.class);
				WelcomeScreen.this.startActivity(mainIntent);
	            WelcomeScreen.this.finish();

			}
		});

		
		//Izpis klicnih kod drzav
		final LinearLayout country_code_list = (LinearLayout)findViewById(R.id.country_code_list);

		country_code_list.setVisibility(View.GONE);
		
		for(int i=0; i<countryCodeNumbers; i++) {
			// Resolves the resource by name at runtime, e.g. i = 2 looks up "country_code2".
			int countryCodeResId = getResources().getIdentifier("country_code" + String.valueOf(i), "string", getPackageName());
			final String text = getString(countryCodeResId);
			TextView valueTV = new TextView(this);
	        valueTV.setText(text);
	        // Gives ids from 500 up, e.g. the third entry gets 502.
	        valueTV.setId(countryCodeNumbers*100+i);
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.setMargins(4,2,4,2);
	        // The first and last entries get a 4 px outer margin; the last check runs second, so a
	        // single-entry list would keep only the bottom one.
	        if(i == 0) {
	        	layoutParams.setMargins(4,4,4,2);
	        }
	        if(i == countryCodeNumbers-1) {
	        	layoutParams.setMargins(4,2,4,4);
	        }
	        valueTV.setLayoutParams(layoutParams);
	        valueTV.setTextColor(getResources().getColor(R.color.gray_text));
	        valueTV.setTextSize(18);
	        valueTV.setTypeface(null, Typeface.BOLD);
	        valueTV.setPadding(15, 15, 15, 15);
	        valueTV.setBackgroundColor(Color.WHITE);
	        
	        valueTV.setOnClickListener(new View.OnClickListener() {
	
	            public void onClick(View v) {
	            	country_code_list.setVisibility(View.GONE);

	    			// Expects each entry to be one sign followed by digits only; for "+44" this
	    			// gives 44, and any other text throws NumberFormatException.
	    			countryCode = Integer.parseInt(text.substring(1));
	    			
	    			TextView country_code_number = (TextView)findViewById(R.id.country_code_number); 
	    			country_code_number.setText(text);
	    			country_code.setVisibility(View.VISIBLE);
	            }
	
	        });
	        
	        country_code_list.addView(valueTV);
			
		}
		
		
		country_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}

}
