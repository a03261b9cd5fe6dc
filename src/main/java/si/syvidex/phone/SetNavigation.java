package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation screen of the map: the routes AddRouth saved under "savedRouth"+n. A tap on a route
 * opens it in AddRouth for editing; the add button opens AddRouth for a new one. The list is
 * rebuilt on every return.
 */
public class SetNavigation extends Activity {

	SharedPreferences mPrefs;
	Typeface typeFace;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_navigation);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);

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
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("J");

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.rouths_title));

		TextView rouths_add = (TextView) findViewById(R.id.rouths_add);
		rouths_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SetNavigation.this, AddRouth.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRouths();
	}

	/**
	 * One row per saved route, up to the first missing key, as AddRouth fills the slots.
	 */
	private void showRouths() {
		ViewGroup rouths_list = (ViewGroup) findViewById(R.id.rouths_list);
		rouths_list.removeAllViews();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < 100; i++) {
			String someRouth = mPrefs.getString("savedRouth" + i, null);
			if (someRouth == null) break;

			final JSONObject someRouthJson;
			try {
				someRouthJson = new JSONObject(someRouth);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}

			View childLayout = layoutInflater.inflate(R.layout.my_rouths_item, rouths_list, false);
			TextView routh_icone = (TextView) childLayout.findViewById(R.id.routh_icone);
			routh_icone.setTypeface(typeFace);
			routh_icone.setText("J");
			// e.g. "Ljubljana - Kranj" and below "7:00 - 8:00, 25 min"
			TextView routh_icone_text = (TextView) childLayout.findViewById(R.id.routh_icone_text);
			routh_icone_text.setText(someRouthJson.optString("startLocation") + " - " + someRouthJson.optString("endLocation")
					+ "\n" + someRouthJson.optString("hourstart") + ":" + someRouthJson.optString("minstart")
					+ " - " + someRouthJson.optString("hourend") + ":" + someRouthJson.optString("minend")
					+ ", " + someRouthJson.optString("duration"));

			final int slot = i;
			childLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// AddRouth edits the slot given as allRouths when both locations are given.
					Intent intent = new Intent(SetNavigation.this, AddRouth.class);
					intent.putExtra("startLocation", someRouthJson.optString("startLocation"));
					intent.putExtra("endLocation", someRouthJson.optString("endLocation"));
					intent.putExtra("allRouths", slot);
					startActivity(intent);
				}
			});
			rouths_list.addView(childLayout);
		}
	}
}
