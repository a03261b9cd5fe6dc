/*
 * Looks up a member by membership number, first name and last name. It calls a member SOAP client
 * on a worker thread and shows a non-cancelable progress dialog while it waits. The worker then
 * posts mUpdateResults to mHandler, which hides the dialog; if the client's errorCode is 0, it
 * saves the result, copies the JSON member profile into the "AmzsSettings" preferences and returns
 * to Traffic_flow with CLEAR_TOP. Each confirm tap also starts a second SOAP lookup based on the
 * stored phone number; its integer result goes into the static ALL_Prefs.resultKodaGluhi and
 * becomes a boolean preference on the UI thread. If the device is offline when the screen opens,
 * only the header is built, and the form fields and member client stay null.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Screen where a member looks up membership by membership number, first name and last name. On
 * success it stores the returned profile in "AmzsSettings" and returns to Traffic_flow.
 */
public class MemberInfo extends Activity {

	/**
	 * Set by validateInput to the trimmed first name, with the listed Slovene letters replaced by
	 * plain ASCII letters.
	 */
	private String mName;
	
	/**
	 * Set by validateInput to the trimmed, upper-cased membership number.
	 */
	private String mMembershipNumber;

	ArrayList<EditText> editList = null;
	SharedPreferences settings;
	private EditText mNameEditText;
	private EditText mLastnameEditText;
	private EditText mMembershipNumberEditText;
	private EditText mMemberPhoneEditText;
	private TextView mMemberSurnameText;
	private TextView mMemberIdText;
	View focusedView;
	Element soapData;


	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;
	InputMethodManager imm;
	
	/**
	 * Created in onCreate only on the online path; finishLoadingProcess reads its errorCode and
	 * jsonObject after the worker's getMemberInfo call returns.
	 */
	private SOAP_Member_new mMemberSoapClient;
	
	/**
	 * Replaced with a new instance on every PreveriKodaGluhi call.
	 */
	private SOAP_KodaGluhi mKodaGluhiSoapClient;

	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted here
	 * from worker threads run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	
	final Handler mHandlerGluhi = new Handler();
	
	/**
	 * Built once per activity and reused; shown when a lookup starts and hidden in
	 * finishLoadingProcess.
	 */
	private Dialog mProgressDialog;
	
	/**
	 * Read from the "isCompany" preference in onCreate; selects which membership-number pattern
	 * validateInput applies.
	 */
	private boolean mIsCompany;
	
	private boolean mRealTimeValidation;
	private String mLastname;
	
	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			finishLoadingProcess();
		}
	};

	
	
	// Create runnable for posting
	final Runnable mUpdateResultsGluhi = new Runnable() {
		public void run() {
			// The worker thread stores the value before posting this runnable; only 1 maps to
			// true, and every other value maps to false.
			if(ALL_Prefs.resultKodaGluhi == 1){
				ALL_Prefs.setGluhiStatus_pref(getApplicationContext(), true);	
			}
			else{
				ALL_Prefs.setGluhiStatus_pref(getApplicationContext(), false);		
			}
			}
	};
	

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.member_info);

		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}
		
	    RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
	    back_header_layout.setVisibility(View.VISIBLE);
	    // Finishing returns to whatever activity lies below this one in the task.
	    back_header_layout.setOnClickListener(new View.OnClickListener(){

	        @Override
	        public void onClick(View v) {
	    		finish();
	        }
	      });
	    
	    ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
	    cancel_header.setVisibility(View.VISIBLE);
	    cancel_header.setOnClickListener(new View.OnClickListener(){

	        @Override
	        public void onClick(View v) {
	        	// CLEAR_TOP closes the activities above an existing Traffic_flow in the task,
	        	// including this one, instead of stacking a new copy.
	        	Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	        }
	      });
	    
	    TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("l");
		
		TextView text_header = (TextView) findViewById(R.id.text_header);
	    text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.settnigs_membership_title));
		
		// Offline at creation: the dialog is created with doFinish true, so its OK button closes
		// the screen before the form is ever wired up.
		if (!isOnline()) {
			activateInternetConnection(true);
		} else {
			mNameEditText = (EditText) findViewById(R.id.profile_edit_name);

			mLastnameEditText = (EditText) findViewById(R.id.profile_edit_surename);

			mMembershipNumberEditText = (EditText) findViewById(R.id.profile_edit_user_name);

			settings = getSharedPreferences(
					"AmzsSettings", MODE_PRIVATE);
			mIsCompany = settings.getBoolean("isCompany", false);

			TextView saveMemberDataButton = (TextView) findViewById(R.id.confirm);
			saveMemberDataButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Connectivity is checked again at tap time; when offline, the dialog stays
					// open without finishing the activity.
					if (isOnline()) {
						tryPostMemberData();
					} else {
						activateInternetConnection(false);
					}
				}
			});

			mProgressDialog = new Dialog(this, R.style.AmzsDialog);

			mProgressDialog.setContentView(R.layout.all_dialog_progress);

			TextView Info = (TextView) mProgressDialog
					.findViewById(R.id.text_content2);
			Info.setText("nalagam ...");
			// Not cancelable, so the user cannot dismiss the dialog while the lookup is still
			// running.
			mProgressDialog.setCancelable(false);

			mMemberSoapClient = new SOAP_Member_new(this);
			
			// Do the loading process in a background thread
			Thread t = new Thread() {
				public void run() {
					getSharedPreferences(
							"AmzsSettings", MODE_PRIVATE);
				}
			};
			t.start();
		}
	}

	/**
	 * Each rule that fails sets result to false, but the remaining rules are still checked.
	 * Company mode skips the last-name check.
	 */
	private boolean validateInput() {
		boolean result = true;
		mName = mNameEditText.getText().toString().trim()
				.replace("š", "s").replace("Š", "S").replace("ž", "z")
				.replace("Ž", "Z").replace("č", "c").replace("Č", "C")
				.replace("Ć", "C").replace("ć", "c");
	
		// After the letter replacement the name must be ASCII letters only: "Žan" becomes "Zan"
		// and passes, while "Ana Marija" fails on the space and "Đuro" fails on the untouched Đ.
		Pattern p = Pattern.compile("[a-zA-Z]+");
		Matcher m = p.matcher(mName);
	
		if (!m.matches()) {
			result = false;
		}
		
		if (mIsCompany) {
			mMembershipNumber = mMembershipNumberEditText.getText().toString();
			mMembershipNumber = mMembershipNumber.trim().toUpperCase();
	
			// Requires a 5 followed by exactly ten digits, so "51234567890" (11 characters) passes
			// and "41234567890" or "5123" fail. The possessive "+" on {10} does not change which
			// strings match.
			p = Pattern.compile("5[0-9]{10}+");
			m = p.matcher(mMembershipNumber);
	
			if (!m.matches()) {
				result = false;
			}
		} else {
			mMembershipNumber = mMembershipNumberEditText.getText().toString();
			mMembershipNumber = mMembershipNumber.trim().toUpperCase();
	
			p = Pattern.compile("[0-9]+");
			m = p.matcher(mMembershipNumber);
	
			if (!m.matches()) {
				result = false;
			}

			mLastname = mLastnameEditText.getText().toString().trim()
					.toUpperCase();

			// Private members also need a last name of at least three characters after trimming,
			// so "Li" fails.
			if (mLastname.length() < 3) {
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * The second lookup starts even when startLoadingUrlOperation rejects empty fields.
	 */
	public void tryPostMemberData() {
		mRealTimeValidation = true;
		if (isOnline()) {
			startLoadingUrlOperation();
			PreveriKodaGluhi();
		}
	}

	/**
	 * Counts as online only if an active network exists and is both available and connected. Any
	 * exception during the check yields false.
	 */
	public boolean isOnline() {
		boolean isOnline = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnected()) {
				isOnline = true;
			}
		} catch (Exception e) {
		}
		return isOnline;
	}

	protected void startLoadingUrlOperation() {
		boolean result = false;
		// Only exact emptiness is rejected here. The text is not trimmed, so a field holding only
		// spaces passes.
		if ((mNameEditText.getText().toString().equals(""))
				|| (mLastnameEditText.getText().toString().equals(""))
				|| (mMembershipNumberEditText.getText().toString().equals(""))) {
			result = true;
		}
		
		if (!result) {
			// Do the loading process in a background thread
			Thread t = new Thread() {
				public void run() {
					SharedPreferences mPrefs = getSharedPreferences(
							"AmzsSettings", MODE_PRIVATE);
					
					mPrefs.getInt("phoneNumber", 0);
					
					// Blocking network call, made off the UI thread. The raw, untrimmed field
					// texts are passed in the order number, first name, last name.
					Object memberInfo = mMemberSoapClient
							.getMemberInfo(getApplicationContext(),
									mMembershipNumberEditText.getText()
											.toString(), mNameEditText
											.getText().toString(),
									mLastnameEditText.getText().toString());
					
					// A null result resets the company flag, memberId, checkString and
					// membership-category keys, then shows a toast. finishLoadingProcess still
					// runs afterwards and decides from errorCode whether to navigate.
					if(memberInfo == null)
					{
						runOnUiThread(new Runnable() {
						    public void run() {
						    	SharedPreferences mPrefs = getSharedPreferences(
										"AmzsSettings", MODE_PRIVATE);
								SharedPreferences.Editor editor = mPrefs.edit();
								
								editor.putBoolean("isCompany", false);
								editor.putString("memberId", "50000000000");
								editor.putString("checkString", "");
								editor.putInt("membershipCategoryId", -1);
								editor.putString("membershipCategoryTitle", "");
								
								// commit writes synchronously, so the reset is stored before the
								// toast appears.
								editor.commit();
								
						    	Toast toast = Toast.makeText(MemberInfo.this,
										"Uporabnik z vnesenimi podatki ne obstaja!", Toast.LENGTH_SHORT);
								toast.show();
						    }
						});
						
					}
					
					// runOnUiThread and mHandler both queue on the main looper in posting order,
					// so a preference reset posted above runs before finishLoadingProcess.
					mHandler.post(mUpdateResults);
				}
			};
			t.start();

			// Shown on the UI thread after the worker starts. The completion runnable is queued on
			// the same thread, so it cannot hide the dialog before show returns.
			mProgressDialog.show();
		} else {
			Toast toast = Toast.makeText(MemberInfo.this,
					"Nepravilen vnos polj člana!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void finishLoadingProcess() {
		// hide keeps the dialog object so later lookups can reuse it.
		mProgressDialog.hide();

		// On a non-zero errorCode the screen stays open with the entered values intact, ready for
		// another attempt.
		if (mMemberSoapClient.errorCode == 0) {
			mMemberSoapClient.saveResult(getApplicationContext());
			
			// saveResult runs before the JSON copy; both write to the preferences.
			updateMemberDataWithJson(mMemberSoapClient.jsonObject);
			
			Intent intent = new Intent(getApplicationContext(),
					Traffic_flow.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}
	
	private void PreveriKodaGluhi(){
			try{
				// Stores the saved phone number in the static ALL_Prefs.kodaGluhi. Any exception
				// in this method is swallowed, leaving the stored status as it was.
				ALL_Prefs.kodaGluhi = ALL_Prefs.getPhoneNumber(getApplicationContext());
				mKodaGluhiSoapClient = new SOAP_KodaGluhi(this);
				
				if (isOnline()) {
					startLoadingOperationGluhi(ALL_Prefs.kodaGluhi);
				}
				else
				{			
					// Without a network the status is stored as false immediately, with no lookup.
					ALL_Prefs.setGluhiStatus_pref(this, false);
				}
			}
			catch(Exception ex)
			{}
	}
	
	/**
	 * If getKodaGluhi throws, nothing is posted, and both resultKodaGluhi and the stored status
	 * keep their previous values.
	 */
	protected void startLoadingOperationGluhi(final String kodaGluhi) {

		// Do the loading process in a background thread
		Thread t = new Thread() {
			public void run() {
				try {
					ALL_Prefs.resultKodaGluhi = mKodaGluhiSoapClient.getKodaGluhi();
					
					mHandlerGluhi.post(mUpdateResultsGluhi);
				} catch (Exception e) {
				}
			}
		};
		t.start();
	}
	
	/**
	 * doFinish decides whether pressing OK also closes this activity.
	 */
	public void activateInternetConnection(final boolean doFinish) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(R.string.no_internet);

		alertbox.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						if (doFinish) {
							finish();
						}
					}
				});
		alertbox.show();
	}
	
	/**
	 * Expects a "member" object holding "memberIDx", "name" and a nested
	 * "GetUserDataByMembershipInfoResult". The "name" string is split at its first space: "LAST
	 * FIRST MIDDLE" puts "FIRST MIDDLE" in the first-name field and "LAST" in the last-name field.
	 */
	@SuppressLint("NewApi")
	private void updateMemberDataWithJson(JSONObject jsonObject) {
		 try { 

				JSONObject memberData = jsonObject
						.getJSONObject("member");

				mMembershipNumberEditText.setText(memberData.getString("memberIDx"));
				
				mNameEditText.setText(memberData.getString("name").substring(memberData.getString("name").indexOf(" ") + 1));
				
				mLastnameEditText.setText(memberData.getString("name").substring(0, memberData.getString("name").indexOf(" ")));
				
				SharedPreferences mPrefs = getSharedPreferences(
						"AmzsSettings", MODE_PRIVATE);

				// Several keys repeat a value: DrustvoID and categoryId both get CategoryID, and
				// memberId and memberIDx both get MembershipNumber. "name" is Name plus a space
				// plus Lastname, and "address" is Street plus a space plus HouseNumber.
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("AMDNaziv",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("AMDTitle"));
				editor.putString("DrustvoID",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("CategoryID"));
				editor.putString("categoryId",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("CategoryID"));
				editor.putString("categoryTitle",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("CategoryTitle"));
				editor.putInt("Country",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getInt("Country"));
				editor.putString("Email",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("Email"));
				editor.putInt("Gender",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getInt("Gender"));
				editor.putString("HouseNumber",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("HouseNumber"));
				editor.putString("Lastname",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("Lastname"));
				editor.putString("memberId",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("MembershipNumber"));
				editor.putString("memberIDx",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("MembershipNumber"));
				editor.putString("Name",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("Name"));
				editor.putString("Phone",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("Phone"));
				editor.putString("post",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("Post"));
				editor.putInt("zip_code",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getInt("PostCode"));
				editor.putString("Street",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("Street"));
				editor.putString("UID",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("UID"));
				editor.putBoolean("UserActivated",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getBoolean("UserActivated"));
				editor.putString("UserLastUpdated",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("UserLastUpdated"));
				editor.putString("validTo",
						memberData.getJSONObject("GetUserDataByMembershipInfoResult")
								.getString("ValidUntil"));
				
				editor.putString("name", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Name") + " " + memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Lastname"));
				editor.putString("address", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Street")  + " " + memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("HouseNumber"));
				
				// If any key above is missing, a JSONException is thrown before this commit, so
				// none of this first batch is saved.
				editor.commit();				
				
				// Same preferences file. This batch adds user_-prefixed copies of the profile and
				// writes Email, Lastname and Name again; a failure here discards only this batch.
				SharedPreferences userPrefs = getSharedPreferences(
						"AmzsSettings", MODE_PRIVATE);
				SharedPreferences.Editor edit = userPrefs.edit();
				edit.putInt("user_country", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getInt("Country"));
				edit.putString("user_email", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Email"));
				edit.putString("Email", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Email"));
				edit.putInt("user_gender", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getInt("Gender"));
				edit.putString("user_house_number", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("HouseNumber"));
				edit.putString("user_lastname", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Lastname"));
				edit.putString("Lastname", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Lastname"));
				edit.putString("user_membership_number", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("MembershipNumber"));
				edit.putString("user_name", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Name"));
				edit.putString("Name", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Name"));
				edit.putString("user_phone", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Phone"));
				edit.putString("user_post", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Post"));
				edit.putInt("user_post_code", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getInt("PostCode"));
				edit.putString("user_street", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("Street"));
				edit.putString("user_uid", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("UID"));
				edit.putBoolean("user_user_activated", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getBoolean("UserActivated"));
				edit.putString("user_user_last_updated", memberData.getJSONObject("GetUserDataByMembershipInfoResult")
						.getString("UserLastUpdated"));
				edit.commit();
		 } catch (JSONException e) {
			 e.printStackTrace();
		
		 } catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
}
