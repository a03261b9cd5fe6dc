/*
 * Runs phone-number verification with a five-digit code spread across five single-character
 * fields. The send button posts the phone number, prefixed with "+" and the country code, together
 * with the device ID on a background thread to request an SMS. The submit button joins the five
 * digits and posts them with the number; only an exact PHONE_VALIDATED reply stores a flag and the
 * number in preferences and moves on through Loading to SetAccount. Text watchers move focus
 * forward after a digit and back when a field is emptied.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class EnterCode extends Activity {

	View focusedView;
	InputMethodManager imm;
	SharedPreferences mPrefs;

	
	/**
	 * Comes from the launching intent; 0 if it was not passed.
	 */
	int phoneNumber = 0;
	/**
	 * Prepended after "+", so phone number 12345 is sent as "+38612345".
	 */
	int countryCode = 386;
	int countryCodeNumbers = 5;
	ArrayList<EditText> editList = null; 
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the view from enter_code.xml
		setContentView(R.layout.enter_code);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.gold));
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Locate EditTexts in enter_code.xml
		TextView view = (TextView) findViewById(R.id.code_title);

		EditText code_number0 = (EditText) findViewById(R.id.code_number0);
		EditText code_number1 = (EditText) findViewById(R.id.code_number1);
		EditText code_number2 = (EditText) findViewById(R.id.code_number2);
		EditText code_number3 = (EditText) findViewById(R.id.code_number3);
		EditText code_number4 = (EditText) findViewById(R.id.code_number4);

		editList = new ArrayList<EditText>();
		editList.add(code_number0);
		editList.add(code_number1);
		editList.add(code_number2);
		editList.add(code_number3);
		editList.add(code_number4);
		
		// Keeps focusedView pointing at whichever code field currently has focus, or null.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	            	focusedView = v;
	            } else {
	            	focusedView = null;
	            }
	        }
	    };
		for (EditText editInput : editList) {
				editInput.setOnFocusChangeListener(focusListener);
		}
		
		
	    code_number0.requestFocus();

		Intent intent = getIntent();
		phoneNumber = intent.getIntExtra("phoneNumber", 0);
		
		
		imm.showSoftInput(code_number0, InputMethodManager.SHOW_IMPLICIT);

		TextView code_send = (TextView) findViewById(R.id.code_send);
		code_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request runs on its own thread because Android forbids network calls on the
				// main thread; the reply is not read and every exception is swallowed.
				Thread t = new Thread() {

		            @Override
		            public void run() {
		        		HttpClient httpclient = new DefaultHttpClient();
		        		HttpPost httpPost = new HttpPost("https://mobile.service.example/wsWWW/MobileService.svc/postSavePhoneNumberSendSMS");
		        		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		        		String phoneIMEI = telephonyManager.getDeviceId();
		        		try {
		            		JSONObject jsonObject = new JSONObject();
		            		jsonObject.accumulate("phoneNumber", "+"+countryCode+phoneNumber);
		            		jsonObject.accumulate("IMEI", phoneIMEI);

		            		String json = jsonObject.toString();

		            		StringEntity se = new StringEntity(json);

		            		httpPost.setEntity(se);
		            		httpPost.setHeader("Content-type", "application/json");
		            		httpPost.setHeader("Authorization", "Basic YOUR_CREDENTIALS");
		            		HttpResponse httpResponse = httpclient.execute(httpPost);
		            	} 

		            	catch(Exception e){

		            	}
		            }};
		            t.start();
				

			}
		});
		TextView submit_code = (TextView) findViewById(R.id.submit_code);
		submit_code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Thread t = new Thread() {

		            @Override
		            public void run() {
		                // Looper.prepare lets this background thread create the Toast and Handler
		                // below, which need a looper on the current thread.
		                Looper.prepare();
		            	try {
		            		// defaultHttpClient
		            		HttpClient httpclient = new DefaultHttpClient();
		            		HttpPost httpPost = new HttpPost("https://mobile.service.example/wsWWW/MobileService.svc/postValidatePhoneNumber");
		            		String codeString = "";
		            		String result = "";
		            		// The fields are joined in list order, so digits 1, 2, 3, 4, 5 give
		            		// "12345"; an empty field just shortens the code.
		            		for (EditText one : editList) {
		            			codeString += one.getText().toString();
		            		}

		            		JSONObject jsonObject = new JSONObject();

		            		jsonObject.accumulate("phoneNumber", "+"+countryCode+phoneNumber);
		            		jsonObject.accumulate("validationKey", codeString);

		            		String json = jsonObject.toString();

		            		StringEntity se = new StringEntity(json);

		            		httpPost.setEntity(se);
		            		httpPost.setHeader("Content-type", "application/json");
		            		httpPost.setHeader("Authorization", "Basic YOUR_CREDENTIALS");
		            		HttpResponse httpResponse = httpclient.execute(httpPost);

		            		InputStream inputStream = httpResponse.getEntity().getContent();
							if (inputStream != null) {
								BufferedReader bufferedReader = new BufferedReader(
										new InputStreamReader(inputStream));
								String line = "";
								while ((line = bufferedReader.readLine()) != null)
									result += line;
								inputStream.close();
								
								// The whole response body must equal this JSON text character for
								// character; any other reply, even one differing only in spacing,
								// shows the error toast.
								if(result.compareTo("{\"ValidatePhoneNumberResult\":\"PHONE_VALIDATED\"}") == 0){
									mPrefs = getSharedPreferences("AmzsSettings",
											Activity.MODE_PRIVATE);
									SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
									// Stores true under the key named by
									// MENU_Main.condAgreementVersion along with the verified
									// number.
									mPrefsEditor.putBoolean(MENU_Main.condAgreementVersion, true);
									mPrefsEditor.putInt("phoneNumber", phoneNumber);
									mPrefsEditor.commit();
									Intent intent = new Intent(EnterCode.this, Loading.class);
									startActivity(intent);
									// The Handler is bound to this thread's looper, so the
									// Runnable runs 2000 ms later on this thread and not the main
									// one.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// This method will be executed once the timer is over
											// Start your app main activity
											Intent i = new Intent(EnterCode.this,
													SetAccount.class);
											i.putExtra("mUserPhoneNumber",
													phoneNumber);
											startActivity(i);

											// Close this activity
											finish();
										}
									}, 2000);

								}else{
									Toast.makeText(getApplicationContext(), "Napaka pri povezavi na servis.", Toast.LENGTH_SHORT).show();
								}
							}
		            		} catch (Exception e) {
		            			Toast.makeText(getApplicationContext(), "Napaka pri povezavi na servis.", Toast.LENGTH_SHORT).show();
		            		}
		          
		            	// Runs this thread's message loop so the queued toast and delayed Runnable
		            	// are delivered; the call blocks this thread.
		            	Looper.loop();
		            	
		            }};
	        t.start();
			}
		});
		
		// Move focus forward on a digit, back when a field is emptied
		for(int i=0; i<editList.size(); i++){
			// Captures the loop index in a final local so each anonymous watcher knows its own
			// field position.
			final int izbrani = i;
			editList.get(i).addTextChangedListener(new TextWatcher() {
	
	            @Override
	            public void afterTextChanged(Editable s) {
	            	
	            }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Index 4 is the last field, so focus moves forward only from fields 0 to 3;
					// typing "7" in field 2 moves to field 3.
					if(izbrani != 4 && isInteger(editList.get(izbrani).getText().toString())){
						editList.get(izbrani+1).requestFocus();
					}else{
						String edit =  editList.get(izbrani).getText().toString();
						// Clearing a field other than the first moves focus back, e.g. deleting
						// field 3's digit returns to field 2; isInteger is false for an empty
						// string, so deletion reaches this branch.
						if(izbrani != 0 && (edit.length() < 1 || edit.isEmpty() || edit == null || edit == "")){
							editList.get(izbrani-1).requestFocus();
						}
						
						
					}
					
				}
	        });
		}
	}
	
	/**
	 * Any exception from Integer.parseInt counts as false, so "", "-" and null all give false
	 * while "-5" gives true.
	 */
	public boolean isInteger(String input) 
	{
	   boolean isInteger;
	   try
	   {
	      Integer.parseInt(input);
	      isInteger = true;
	   }
	   catch(Exception e)
	   {
	      isInteger = false;
	   }
	   return isInteger;
	}
	
}
