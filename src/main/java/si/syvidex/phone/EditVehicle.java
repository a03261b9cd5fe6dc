/*
 * Lets the user enter or edit one vehicle's make, model, VIN, registration number, insurer,
 * first-registration year and insurance expiry date, and stores it as JSON in private preferences
 * under a key ending in a slot index. onCreate wires the views into static fields, defaults the
 * expiry date to today and then loads the slot given by the "loadSavedData" extra over those
 * defaults. One shared LinearLayout serves as a pop-up picker: setListIns or setListDate rebuild
 * its rows, and a full-size clicker button is shown behind it to dismiss it. The confirm button
 * calls saveViechle and closes the screen.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EditVehicle extends Activity {

	LinearLayout category_list;
	Button clicker;
	String[] insurers;
	SharedPreferences.Editor editor;
	Context con;
	/**
	 * Set to the first slot index from 0 to 19 that has no stored JSON; if all twenty slots are
	 * filled it stays 0.
	 */
	int allViechles = 0;
	/**
	 * Slot index from the launching intent; both loading and saving use it, so editing slot 3
	 * overwrites "viechles_json3".
	 */
	int editVehicle = 0;
	String car;
	/**
	 * The expiry date and the views below are static so that the static setChangedDate and
	 * setSavedData can reach them; each new instance's onCreate replaces them.
	 */
	static int day = -1;
	static int month = -1;
	static int year = -1;
	static SharedPreferences mPrefs;


	static EditText viechles_car;
	static EditText viechles_model;
	static EditText viechles_vin;
	static EditText viechles_reg_nr;
	static TextView viechles_ins;
	static TextView viechles_date;
	static TextView viechles_ins_date;

	RelativeLayout viechles_ins_layout;
	RelativeLayout viechles_date_layout;
	RelativeLayout viechles_ins_date_layout;
	TextView get_male_check;
	TextView get_female_check;
	View focusedView;
	InputMethodManager imm;

	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;
	ArrayList<EditText> editList = null; 
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the view from add_viechle.xml
		setContentView(R.layout.add_viechle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.gold));
		}
		mPrefs = getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		editor = mPrefs.edit();

		con = this.getBaseContext();

		insurers = new String[] { "Izberite zavarovalnico", "TRIGLAV", "MARIBOR",
				"ADRIATIC SLOVENICA", "TILIA", "GENERALI", "ERGO" };


		//Poisci stevilo nastavljenih vozil
		for (int i = 0; i < 20; i++) {
			String json = mPrefs.getString("viechles_json" + i, null);
			if (json == null) {
				allViechles = i;
				break;
			}
		}
		
		// Back to menu
		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing Traffic_flow instance in the back
				// stack, closing the activities above it, rather than stacking a new one.
				Intent intent = new Intent(getApplicationContext(),
						Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("I");

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);

		text_header.setText(getString(R.string.viechles_title));

		//Naredi gumb shrani pa shrani
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving happens before finish so the preference commit completes while the screen
				// is still alive.
				saveViechle();
				finish();
			}
		});

		viechles_car = (EditText) findViewById(R.id.viechles_car);
		viechles_model = (EditText) findViewById(R.id.viechles_model);
		viechles_vin = (EditText) findViewById(R.id.viechles_vin);
		viechles_reg_nr = (EditText) findViewById(R.id.viechles_reg_nr);
		
		
		viechles_ins = (TextView) findViewById(R.id.viechles_ins);
		viechles_ins.setText(insurers[0]);

		/**
		 * Define the selection list layout*/
		category_list = (LinearLayout) findViewById(R.id.ins_list);
		category_list.setVisibility(View.GONE);

		viechles_date = (TextView) findViewById(R.id.viechles_date);
		viechles_ins_date = (TextView) findViewById(R.id.viechles_ins_date);

		

		clicker = (Button) findViewById(R.id.clicker);
		// The clicker stays hidden until a picker list is opened; tapping it hides both the list
		// and itself.
		clicker.setVisibility(View.GONE);
		clicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				category_list.setVisibility(View.GONE);
				clicker.setVisibility(View.GONE);
			}
		});

		/**
		 * Show the list of insurance companies*/
		viechles_ins_layout = (RelativeLayout) findViewById(R.id.viechles_ins_layout);
		viechles_ins_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setListIns();
				category_list.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * Show the list of years*/
		viechles_date_layout = (RelativeLayout) findViewById(R.id.viechles_date_layout);
		viechles_date_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setListDate();
				category_list.setVisibility(View.VISIBLE);
			}
		});
		
		
		
		//Get date of insurace if is none set to current date
		Calendar c = Calendar.getInstance();
		day = c.get(Calendar.DATE);
		// Calendar months run from 0 to 11, so 1 is added to store a human month number.
		month = c.get(Calendar.MONTH) + 1;
		year = c.get(Calendar.YEAR);

		
		viechles_ins_date.setText(new StringBuilder().append(String.valueOf(day)).append(".")
				.append(String.valueOf(month)).append(".")
				.append(String.valueOf(year)).toString());
		
		
		Intent intent = getIntent();
		// A missing extra gives 0, so a plain launch loads and later saves slot 0.
		editVehicle = intent.getIntExtra("loadSavedData", 0);
	
		// Runs after the today-default above, so a stored expiry date replaces it, while an empty
		// slot keeps today's date.
		setSavedData(editVehicle);
		
		viechles_ins_date_layout = (RelativeLayout) findViewById(R.id.viechles_ins_date_layout);
		viechles_ins_date_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SetDate.class);
				// The current static date is passed so the date screen opens on the value already
				// shown.
				intent.putExtra("day", day);
				intent.putExtra("month", month);
				intent.putExtra("year", year);
				intent.putExtra("add", 0);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Updates the shared date fields and redraws the expiry label; it works only after onCreate
	 * has assigned viechles_ins_date. Day 7 and month 11 give a label starting "7.11." followed by
	 * the year.
	 */
	public static void setChangedDate(int dayI, int monthI, int yearI){
		day = dayI;
		month = monthI;
		year = yearI;
		viechles_ins_date.setText(new StringBuilder().append(String.valueOf(day)).append(".")
				.append(String.valueOf(month)).append(".")
				.append(String.valueOf(year)).toString());
	}
	
	/**
	 * Fill the list with the last 50 years*/
	private void setListDate() {
		// Clears any rows left from the insurer list, since both pickers share this layout.
		category_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);
		
		int years = 50;
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < years; i++) {

			TextView valueTV = new TextView(this);
			valueTV.setText(String.valueOf(thisYear-i));
			// Each row's view id is its year, so the click handler reads the year straight back
			// from getId; with current year Y the rows run from Y down to Y-49.
			valueTV.setId(thisYear-i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(4, 2, 4, 2);

			// The first row gets 4 of top margin and the last row 4 of bottom margin; the rows in
			// between keep 2.
			if (i == 0) {
				layoutParams.setMargins(4, 4, 4, 2);
			}
			if (i == years-1) {
				layoutParams.setMargins(4, 2, 4, 4);
			}

			valueTV.setLayoutParams(layoutParams);
			valueTV.setTextColor(getResources().getColor(R.color.blue));
			valueTV.setTextSize(18);
			valueTV.setTypeface(null, Typeface.BOLD);
			valueTV.setPadding(35, 15, 35, 15);
			valueTV.setBackgroundResource(R.drawable.button_white_white);
			valueTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					category_list.setVisibility(View.GONE);
					viechles_date.setText(String.valueOf(valueTV.getId()));
					viechles_date.setTextColor(con.getResources().getColor(
							R.color.blue));
					clicker.setVisibility(View.GONE);
				}
			});
			category_list.addView(valueTV);
		}
	}
	
	/**
	 * Fill the list with the insurance companies*/
	private void setListIns() {
		category_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);
		for (int i = 0; i < insurers.length; i++) {

			TextView valueTV = new TextView(this);
			valueTV.setText(insurers[i]);
			// Ids are offset by 100 and the click handler subtracts 100 to get the insurers index
			// back, e.g. id 103 selects insurers[3].
			valueTV.setId(i + 100);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(4, 2, 4, 2);

			if (i == 0) {
				layoutParams.setMargins(4, 4, 4, 2);
			}
			if (i == insurers.length - 1) {
				layoutParams.setMargins(4, 2, 4, 4);
			}

			valueTV.setLayoutParams(layoutParams);
			valueTV.setTextColor(getResources().getColor(R.color.blue));
			valueTV.setTextSize(18);
			valueTV.setTypeface(null, Typeface.BOLD);
			valueTV.setPadding(15, 15, 15, 15);
			valueTV.setBackgroundResource(R.drawable.button_white_white);
			valueTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					category_list.setVisibility(View.GONE);
					viechles_ins.setText(insurers[valueTV.getId() - 100]);
					// Index 0 is the prompt entry rather than an insurer, so picking it shows it
					// in gray text.
					if(valueTV.getId() - 100 == 0){
						viechles_ins.setTextColor(con.getResources().getColor(
								R.color.gray_text));
					}else{
						viechles_ins.setTextColor(con.getResources().getColor(
								R.color.blue));
					}
					clicker.setVisibility(View.GONE);
				}
			});
			category_list.addView(valueTV);
		}
	}

	/**
	 * Shraniti kategorijo, model in tip ter druge podatke
	 */
	@SuppressLint("NewApi")
	private void saveViechle() {

		car =  viechles_car.getText().toString();
		// Nothing is stored unless the make field holds at least two characters; shorter input
		// closes the screen without saving.
		if(car != null && !car.isEmpty() && car != "" && car.length() >= 2){
			MYDATA_Car myCar = new MYDATA_Car();

			// Make and model are joined with one space; setSavedData later splits at the first
			// space, so everything before it is loaded back as the make.
			myCar.setModelDescription(viechles_car.getText().toString() + " " + viechles_model.getText().toString());
			// Only a year is kept for the next registration, with month and day fixed at 1;
			// Integer.parseInt needs the year label to hold digits.
			myCar.setDateNextRegistraton(Integer.parseInt(viechles_date.getText().toString()), 1, 1);
			myCar.setVINNumber(viechles_vin.getText().toString());
			myCar.setRegistrationNumber(viechles_reg_nr.getText().toString());
			
			// Uses the static date fields, which hold today, the loaded date or the value last
			// passed to setChangedDate.
			myCar.setInsuranceDateExpiry(year, month, day);
			myCar.setInsuranceText(viechles_ins.getText().toString());
			
			myCar.saveData();

			//JSON za shranjevanje v preference
			editor.putString("viechles_json" + editVehicle, myCar.jsonObject.toString());
			// commit writes synchronously, so the data is on disk before finish runs.
			editor.commit();
		}
		

	}
	
	/**
	 * Naloziti vse podatke o vozilu*/
	private static void setSavedData(int showId) {
			try {

				JSONObject obj;
				// For an empty slot the default "" makes the JSONObject constructor throw
				// JSONException, which the empty catch absorbs, leaving the fields blank and the
				// date at today.
				obj = new JSONObject(mPrefs.getString("viechles_json" + showId, ""));
				JSONObject obj2 = obj.getJSONObject("myCar");
	
				// For "Golf Variant X" the make becomes "Golf" and the model "Variant X", split at
				// the first space.
				viechles_car.setText(obj2.getString("model").substring(0,obj2.getString("model").indexOf(" ")));
				viechles_model.setText(obj2.getString("model").substring(obj2.getString("model").indexOf(" ") + 1));
				viechles_date.setText(obj2.getString("date_next_registration_year"));
				viechles_vin.setText(obj2.getString("VIN"));
				viechles_reg_nr.setText(obj2.getString("registration_number"));
				
				
				// The expiry parts are read as strings and parsed, replacing the today-defaults
				// set in onCreate.
				day = Integer.parseInt(obj2.getString("insurance_date_expiry_day"));
				month = Integer.parseInt(obj2.getString("insurance_date_expiry_month"));
				year = Integer.parseInt(obj2.getString("insurance_date_expiry_year"));
	
				viechles_ins_date.setText(new StringBuilder().append(String.valueOf(day)).append(".")
						.append(String.valueOf(month)).append(".")
						.append(String.valueOf(year)).toString());
	
				// The insurer label is filled from the "insurance_policy_number" key.
				viechles_ins.setText(obj2.getString("insurance_policy_number"));
	
			} catch (JSONException e) {
			}
	}

}
