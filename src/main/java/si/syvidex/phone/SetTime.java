/*
 * Shows a 24-hour time picker preset from the launching intent and, on confirm, hands the chosen
 * hour and minute to the static AddRouth.setChangedTime before closing. The intent must carry
 * "hourstart" and "minstart" as decimal strings and may carry a boolean "startTime" (default
 * true), which is passed along unchanged. The close icon finishes without reporting any time.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

public class SetTime extends Activity {

	public static final String PREFS_NAME = "AmzsSettings";

	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;

	Context con;

	Typeface typeFace;

	TimePicker timePicker;

	Intent lastIntent;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time);

		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout IntroContent1 = (RelativeLayout) findViewById(R.id.IntroContent1);
		// Sizes the content panel to 90% of the display width, truncated to an int; a 1080 px wide
		// display gives 972 px.
		IntroContent1.getLayoutParams().width = (int) (display.getWidth() * 0.9);
		con = getBaseContext();
		lastIntent = getIntent();
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");

		// Settings
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		TextView settime_header_close = (TextView) findViewById(R.id.settime_header_close);
		settime_header_close.setTypeface(typeFace);
		settime_header_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView settime_header_icone = (TextView) findViewById(R.id.settime_header_icone);
		settime_header_icone.setTypeface(typeFace);

		RelativeLayout settime_confirm = (RelativeLayout) findViewById(R.id.settime_confirm);
		settime_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// timePicker is assigned further down in onCreate, but this handler runs only on a
				// later click, so the picker is already set by then.
				AddRouth.setChangedTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), lastIntent.getBooleanExtra("startTime", true));
				finish();
			}
		});

		timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);

		// Integer.parseInt throws NumberFormatException when either extra is absent (null) or not
		// a whole number, so the caller must supply both.
		timePicker.setCurrentHour(Integer.parseInt(lastIntent.getStringExtra("hourstart")));
		timePicker.setCurrentMinute(Integer.parseInt(lastIntent.getStringExtra("minstart")));
	}

}
