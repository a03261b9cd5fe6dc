package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
 * "My vehicles" of the map's profile panel: the vehicles stored as JSON under consecutive keys
 * "viechles_json"+n. The add button opens AddViechle; a row, or its edit button, opens EditVehicle
 * on that slot (extra loadSavedData); its delete button removes it. The list is rebuilt on every
 * return.
 */
public class MyViechles extends Activity {

	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_viechles);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		mPrefs = getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		editor = mPrefs.edit();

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
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("I");

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.viechles_title));

		TextView viechles_add = (TextView) findViewById(R.id.viechles_add);
		viechles_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyViechles.this, AddViechle.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showVehicles();
	}

	/**
	 * One row per stored vehicle, up to the first missing key: the name and model, the
	 * registration number and the insurance expiry date (d.M.yyyy, as AddViechle shows it).
	 */
	private void showVehicles() {
		ViewGroup viechle_list = (ViewGroup) findViewById(R.id.viechle_list);
		viechle_list.removeAllViews();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < 100; i++) {
			String json = mPrefs.getString("viechles_json" + i, null);
			if (json == null) break;

			View childLayout = layoutInflater.inflate(R.layout.viechle_list_item, viechle_list, false);
			try {
				JSONObject myCar = new JSONObject(json).getJSONObject("myCar");
				((TextView) childLayout.findViewById(R.id.myViechle)).setText(myCar.getString("model"));
				((TextView) childLayout.findViewById(R.id.registration)).setText(myCar.getString("registration_number"));
				((TextView) childLayout.findViewById(R.id.carDate)).setText(myCar.getInt("insurance_date_expiry_day") + "."
						+ myCar.getInt("insurance_date_expiry_month") + "." + myCar.getInt("insurance_date_expiry_year"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final int slot = i;
			View.OnClickListener edit = new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MyViechles.this, EditVehicle.class);
					intent.putExtra("loadSavedData", slot);
					startActivity(intent);
				}
			};
			childLayout.setOnClickListener(edit);
			TextView edit_vehicle = (TextView) childLayout.findViewById(R.id.edit_vehicle);
			edit_vehicle.setOnClickListener(edit);

			TextView delete_vehicle = (TextView) childLayout.findViewById(R.id.delete_vehicle);
			delete_vehicle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteVehicle(slot);
				}
			});

			viechle_list.addView(childLayout);
		}
	}

	/**
	 * Removes one vehicle by moving every later entry down one key, so the keys stay consecutive
	 * for the screens that stop at the first missing one. A null put removes the last key.
	 */
	private void deleteVehicle(int index) {
		for (int i = index; i < 100; i++) {
			String next = mPrefs.getString("viechles_json" + (i + 1), null);
			editor.putString("viechles_json" + i, next);
			if (next == null) break;
		}
		editor.commit();
		showVehicles();
	}
}
