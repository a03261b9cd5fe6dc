/*
 * Builds the form for adding one vehicle and stores it as JSON in the "AmzsSettings" preferences
 * under "viechles_json" plus a slot number, using the first free slot found in onCreate. A single
 * LinearLayout, category_list, serves as the pop-up for both the year list and the insurer list,
 * and the clicker button is shown with it to dismiss it. The insurance expiry date is kept in the
 * static day, month and year fields and the static label viechles_ins_date, so setChangedDate can
 * replace them without an instance. On confirm, saveViechle gathers the fields into a MYDATA_Car
 * and commits its JSON.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddViechle extends Activity {
	Context con;

	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;

	View focusedView;
	InputMethodManager imm;

	ArrayList<EditText> editList = null;

	RelativeLayout viechles_ins_layout;
	LinearLayout category_list;
	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	Button clicker;
	TextView get_female_check, get_male_check, viechles_date, viechles_ins;
	String[] insurers;
	RelativeLayout viechles_date_layout, viechles_ins_date_layout;
	/**
	 * Static, so it holds the label from the most recently created instance; setChangedDate writes
	 * to that view.
	 */
	static TextView viechles_ins_date;

	/**
	 * Stay -1 until onCreate sets them to today; saveViechle passes these, not the label text, as
	 * the insurance expiry.
	 */
	static int day = -1;
	static int month = -1;
	static int year = -1;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_viechle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		mPrefs = getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);

		editor = mPrefs.edit();

		con = getBaseContext();

		insurers = new String[] { "Izberite zavarovalnico", "TRIGLAV",
				"MARIBOR", "ADRIATIC SLOVENICA", "TILIA", "GENERALI", "ERGO" };

		// first free slot for the new vehicle
		for (int i = 0; i < 100; i++) {
			// The slot is fixed once per screen. If all 100 keys from 0 to 99 are filled, no break
			// happens and allViechles keeps its initial 0, so saving then writes to slot 0.
			if (mPrefs.getString("viechles_json" + i, null) == null) {
				allViechles = i;
				break;
			}

		}

		/** header */

		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		// FLAG_ACTIVITY_CLEAR_TOP brings back a Traffic_flow already in the task and closes the
		// activities above it, without calling saveViechle.
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
		/** header koniec */

		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish runs even when saveViechle returns early on a car name shorter than 2
				// characters, so the screen closes with nothing stored.
				saveViechle();
				finish();
			}
		});

		viechles_ins = (TextView) findViewById(R.id.viechles_ins);
		// Index 0 is the starting entry, and setListIns draws it in gray_text when it is picked
		// again.
		viechles_ins.setText(insurers[0]);

		category_list = (LinearLayout) findViewById(R.id.ins_list);
		category_list.setVisibility(View.GONE);

		viechles_date = (TextView) findViewById(R.id.viechles_date);
		viechles_ins_date = (TextView) findViewById(R.id.viechles_ins_date);

		clicker = (Button) findViewById(R.id.clicker);
		// clicker is visible only while category_list is open; tapping it closes the list and
		// leaves the values as they were.
		clicker.setVisibility(View.GONE);

		clicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				category_list.setVisibility(View.GONE);
				clicker.setVisibility(View.GONE);
			}
		});

		viechles_ins_layout = (RelativeLayout) findViewById(R.id.viechles_ins_layout);
		viechles_ins_layout
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The rows are rebuilt on every tap, because setListDate and setListIns
						// share category_list and each one clears it first.
						setListIns();
						category_list.setVisibility(View.VISIBLE);
					}
				});

		viechles_date_layout = (RelativeLayout) findViewById(R.id.viechles_date_layout);
		viechles_date_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setListDate();
				category_list.setVisibility(View.VISIBLE);
			}
		});

		/** datum */
		Calendar c = Calendar.getInstance();
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so March gives 2 and is stored as 3. The label is
		// unpadded: day 5 and month 3 give "5.3." followed by the year.
		month = c.get(Calendar.MONTH) + 1;
		year = c.get(Calendar.YEAR);

		viechles_ins_date.setText(new StringBuilder()
				.append(String.valueOf(day)).append(".")
				.append(String.valueOf(month)).append(".")
				.append(String.valueOf(year)).toString());

		viechles_ins_date_layout = (RelativeLayout) findViewById(R.id.viechles_ins_date_layout);
		viechles_ins_date_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SetDate.class);

				// SetDate receives the current day, the 1-based month and the year, plus add set
				// to 1.
				intent.putExtra("day", day);
				intent.putExtra("month", month);
				intent.putExtra("year", year);
				intent.putExtra("add", 1);

				startActivity(intent);

			}
		});

	}

	/**
	 * Uses the same unpadded day.month.year format as onCreate. The values set here become the
	 * insurance expiry on the next save.
	 */
	public static void setChangedDate(int day2, int month2, int year2) {
		day = day2;
		month = month2;
		year = year2;

		viechles_ins_date.setText(new StringBuilder().append(String.valueOf(day))
				.append(".").append(String.valueOf(month)).append(".")
				.append(String.valueOf(year)).toString());

	}

	/**
	 * Fills the shared pop-up list with 50 years, the current one and the 49 before it. Tapping a
	 * row writes that year into viechles_date.
	 */
	private void setListDate() {

		category_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);

		int years = 50;
		// With a current year Y the rows run from Y at the top down to Y-49.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < years; i++) {
			final TextView valueTV1 = new TextView(this);

			// the view id holds the year it stands for
			valueTV1.setText(String.valueOf(thisYear - i));
			valueTV1.setId(thisYear - i);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Inner rows get 2 px above and below, while the first row gets 4 on top and the last
			// row 4 at the bottom.
			params.setMargins(4, 2, 4, 2);

			if (i == 0)
				params.setMargins(4, 4, 4, 2);
			if (i == years - 1)
				params.setMargins(4, 2, 4, 4);

			valueTV1.setLayoutParams(params);

			valueTV1.setTextColor(getResources().getColor(R.color.blue));
			valueTV1.setTextSize(18);
			valueTV1.setTypeface(null, Typeface.BOLD);
			valueTV1.setPadding(35, 15, 35, 15);
			valueTV1.setBackgroundResource(R.drawable.button_white_white);

			valueTV1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					category_list.setVisibility(View.GONE);

					// The year comes back from the view id: the row at i = 3 has id Y-3, and that
					// is written into the label.
					viechles_date.setText(String.valueOf(valueTV1.getId()));

					viechles_date.setTextColor(con.getResources().getColor(
							R.color.blue));

					clicker.setVisibility(View.GONE);
				}
			});

			category_list.addView(valueTV1);
		}

	}

	/**
	 * Same list as setListDate, but with insurer names. Row ids 100 to 106 map back to insurers
	 * indices 0 to 6.
	 */
	private void setListIns() {

		category_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);

		for (int i = 0; i < insurers.length; i++) {
			final TextView valueTV1 = new TextView(this);

			// the view id is the index into insurers offset by 100
			valueTV1.setText(insurers[i]);
			valueTV1.setId(100 + i);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(4, 2, 4, 2);

			if (i == 0)
				params.setMargins(4, 4, 4, 2);
			if (i == insurers.length - 1)
				params.setMargins(4, 2, 4, 4);

			valueTV1.setLayoutParams(params);

			valueTV1.setTextColor(getResources().getColor(R.color.blue));
			valueTV1.setTextSize(18);
			valueTV1.setTypeface(null, Typeface.BOLD);
			valueTV1.setPadding(15, 15, 15, 15);
			valueTV1.setBackgroundResource(R.drawable.button_white_white);

			valueTV1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					category_list.setVisibility(View.GONE);

					// Subtracting 100 turns the id back into an index, so the row with id 104
					// shows insurers[4].
					viechles_ins.setText(insurers[(valueTV1.getId()) - 100]);

					if (((valueTV1.getId()) - 100) == 0)
						viechles_ins.setTextColor(con.getResources().getColor(
								R.color.gray_text));
					else
						viechles_ins.setTextColor(con.getResources().getColor(
								R.color.blue));

					clicker.setVisibility(View.GONE);
				}
			});

			category_list.addView(valueTV1);
		}

	}

	EditText viechles_model, viechles_vin, viechles_reg_nr;
	String car;
	/**
	 * Set by the slot search in onCreate; it picks the preferences key that saveViechle writes.
	 */
	int allViechles = 0;

	@SuppressLint("NewApi")
	private void saveViechle() {
		EditText viechles_car = (EditText) findViewById(R.id.viechles_car);
		car = viechles_car.getText().toString();

		// Only the car name is checked. Model, VIN, registration number and the other fields may
		// be empty.
		if (car == null || car.isEmpty() || car == "" || car.length() < 2)
			return;

		MYDATA_Car myCar = new MYDATA_Car();

		viechles_model = (EditText) findViewById(R.id.viechles_model);
		viechles_date = (TextView) findViewById(R.id.viechles_date);
		viechles_vin = (EditText) findViewById(R.id.viechles_vin);
		viechles_reg_nr = (EditText) findViewById(R.id.viechles_reg_nr);
		viechles_ins_date = (TextView) findViewById(R.id.viechles_ins_date);
		viechles_ins = (TextView) findViewById(R.id.viechles_ins);

		// The description joins the car name and the model with one space, for example "Golf" and
		// "GTI" give "Golf GTI".
		myCar.setModelDescription(viechles_car.getText().toString() + " "
				+ viechles_model.getText().toString());


		try {
			// Only the year is taken from the label, and month and day are fixed at 1. Label text
			// that is not a plain integer falls back to year 2000, month 1, day 1.
			myCar.setDateNextRegistraton(Integer.parseInt(viechles_date
				.getText().toString()), 1, 1);
		}
		catch(NumberFormatException e)
		{
			myCar.setDateNextRegistraton(2000, 1, 1);

		}
		
		myCar.setVINNumber(viechles_vin.getText().toString());

		myCar.setRegistrationNumber(viechles_reg_nr.getText().toString());

		String ins_date_string = viechles_ins_date.getText().toString();

		// The four patterns are tried in turn until one parses. Each failed parse leaves ins_date
		// null, so the next pattern is tried.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		Date ins_date = null;
		try {
			ins_date = df.parse(ins_date_string);
		} catch (ParseException e) {
		}

		if (ins_date == null) {
			try {
				df = new SimpleDateFormat("d.MM.yyyy");
				ins_date = df.parse(ins_date_string);
			} catch (ParseException e1) {
			}
		}

		if (ins_date == null) {
			try {
				df = new SimpleDateFormat("dd.M.yyyy");
				ins_date = df.parse(ins_date_string);
			} catch (ParseException e1) {
			}
		}

		if (ins_date == null) {
			try {
				df = new SimpleDateFormat("d.M.yyyy");
				ins_date = df.parse(ins_date_string);
			} catch (ParseException e1) {

			}
		}

		// Takes the static fields, which hold today or whatever setChangedDate last wrote.
		myCar.setInsuranceDateExpiry(year, month, day);

		myCar.setInsuranceText(viechles_ins.getText().toString());

		myCar.saveData();

		// The key uses the slot chosen in onCreate, and commit writes the preferences
		// synchronously before the activity finishes.
		editor.putString("viechles_json" + allViechles,
				myCar.jsonObject.toString());
		editor.commit();

	}
}
