/*
 * Shows parking lots as a list of rows that can be ordered by distance from the caller's position
 * or by name. onCreate reads that position from the intent and starts a GetParkingLots task, whose
 * add_events callback, like onResume, calls showParkingLots. That method turns the shared
 * Traffic_flow.parkingLotData map into list items on a worker thread, then on the main thread
 * stores them in listParkingLots and runs mUpdateList. Each rebuild gives every row's views
 * numbered ids, which the row buttons use to read a row back, either to save it as a place or to
 * hand it to Traffic_flow and close the list.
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
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingList extends Activity implements
		GetParkingLots.AsyncResponse {

	/**
	 * Icon font loaded in onCreate; the header and each row's three buttons draw their glyphs with
	 * it.
	 */
	Typeface typeFace;

	/**
	 * X position of a row's text panel before it was slid open. It is one field for all rows, so
	 * closing any row restores the value saved by the most recent opening.
	 */
	float originalX;

	Context con;
	int screenWidth, screenHeight;
	View focusedView;
	InputMethodManager imm;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor, editor;
	JSONObject saveLocation;

	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;

	ArrayList<EditText> editList = null;
	ArrayList<MYDATA_Car> listMyCar = null;

	String[] titleArray;

	ViewGroup listView;
	ArrayList<MAP_CheckableItem> listParkingLots;

	int titleNr = 0;
	int allPlaces = 0;

	SOAP_Garage mGarageSoapClient;

	/**
	 * Caller's position in decimal degrees; it stays 0,0 when the intent carries no position
	 * extras.
	 */
	double myLat = 0, myLon = 0;

	Handler mHandler;
	boolean canUpdate = false, update = true;

	/**
	 * Same map object as Traffic_flow.parkingLotData, read by keys 0 to size-1 on the worker
	 * thread.
	 */
	HashMap<Integer, ParkingLot> parkingLotDataList;

	/**
	 * The Handler is created with the activity, so Runnables posted to it run on the main thread.
	 * The background thread in showParkingLots relies on this to touch views.
	 */
	public ParkingList() {
		mGarageSoapClient = new SOAP_Garage(this);
		mHandler = new Handler();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.amzs_list);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// disable translucent status bar
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// allow the window to draw the status bar background
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// set status bar color
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		((RelativeLayout) findViewById(R.id.list_distance_static))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Posting mUpdateList, rather than running it here, lets the click return
						// first; the rebuild then runs on the main thread and re-sorts by
						// distance.
						if (ParkingList.this.canUpdate) {
							((TextView) findViewById(R.id.list_distance_static_text))
									.setTextColor(getResources().getColor(
											R.color.blue));
							((TextView) findViewById(R.id.list_distance_static_line))
									.setVisibility(View.VISIBLE);

							((TextView) findViewById(R.id.list_az_text))
									.setTextColor(getResources().getColor(
											R.color.gray_text));
							((TextView) findViewById(R.id.list_az_line))
									.setTextColor(getResources().getColor(
											R.color.gray_text));
							((TextView) findViewById(R.id.list_az_line))
									.setVisibility(View.GONE);

							mHandler.post(mUpdateList);
						}

					}

				});

		((RelativeLayout) findViewById(R.id.list_az))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (ParkingList.this.canUpdate) {

							((TextView) findViewById(R.id.list_distance_static_text))
									.setTextColor(getResources().getColor(
											R.color.gray_text));
							((TextView) findViewById(R.id.list_distance_static_line))
									.setTextColor(getResources().getColor(
											R.color.gray_text));

							((TextView) findViewById(R.id.list_az_text))
									.setTextColor(getResources().getColor(
											R.color.blue));
							((TextView) findViewById(R.id.list_az_line))
									.setTextColor(getResources().getColor(
											R.color.blue));
							((TextView) findViewById(R.id.list_az_line))
									.setVisibility(View.VISIBLE);

							((TextView) findViewById(R.id.list_distance_static_line))
									.setVisibility(View.GONE);

							mHandler.post(mUpdateListAz);
						}
					}

				});

		Display display = getWindowManager().getDefaultDisplay();
		// The width sets the slide thresholds of every row: a panel opens when its x is below 30%
		// of it and moves to 60% of it.
		screenWidth = display.getWidth(); // deprecated
		screenHeight = display.getHeight(); // deprecated

		con = this.getBaseContext();
		// Same preferences file that saveLocation writes its savedPlaces keys into.
		mPrefs = this.getSharedPreferences("AmzsSettings", MODE_PRIVATE);

		editor = mPrefs.edit();

		// back icon
		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared so that no location from this list is left in
				// Traffic_flow.passedAdvertJson when leaving by the back icon.
				Traffic_flow.passedAdvertJson = null;
				finish();
			}
		});

		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						Traffic_flow.class);
				// If Traffic_flow is already in the task, CLEAR_TOP closes the activities above
				// it, this list included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// headline text
		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		typeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("d");

		// position is passed in micro-degrees
		Intent i = getIntent();
		// Example: an extra of 46056946 becomes 46.056946; a missing extra gives 0.
		myLat = (double) i.getIntExtra("myLat", 0) / 1E6;
		myLon = (double) i.getIntExtra("myLon", 0) / 1E6;

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getResources().getString(R.string.parking_header));

		final GetParkingLots task = new GetParkingLots(this);
		// Setting the delegate lets the task call add_events, which runs the same rebuild as
		// onResume.
		task.delegate = this;
		task.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sort taps are ignored until showParkingLots has posted and finished a rebuild.
		canUpdate = false;
		update = true;

		showParkingLots();

	}

	@Override
	protected void onPause() {
		super.onPause();
		update = false;
	}

	@Override
	public void add_events() {
		showParkingLots();
	}

	Runnable mUpdateList = new Runnable() {
		public void run() {

			// Old rows are removed first, so the id lookups below can only reach views from this
			// rebuild.
			listView.removeAllViews();

			Collections.sort(listParkingLots, new Comparator<MAP_CheckableItem>() {

				@Override
				public int compare(MAP_CheckableItem v1, MAP_CheckableItem v2) {

					// Distances are rounded to whole kilometres before comparing, so lots 2.4 and
					// 2.6 km away compare as 2 and 3 while 2.1 and 2.4 tie; Collections.sort is
					// stable, so tied lots keep their current order.
					return Integer
							.compare((int) Math.round(distance(
									v1.getLatitude(), v1.getLongitude(), myLat,
									myLon)), (int) Math.round(distance(
									v2.getLatitude(), v2.getLongitude(), myLat,
									myLon)));

				}

			});

			// each row's views get unique ids: type offset + row index
			for (int i = 0; i < listParkingLots.size(); i++) {
				// A failure in one row is logged and the loop goes on with the next row; that
				// row's view may already be in the list.
				try {

					final double lat = listParkingLots.get(i).getLatitude();
					final double lon = listParkingLots.get(i).getLongitude();

					final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View childLayout = inflater.inflate(
							R.layout.parking_list_item, null);
					listView.addView(childLayout, i);

					// findViewById searches the whole window and returns the first match. The
					// views of earlier rows were already given new ids, so the fixed layout id now
					// matches only the row just added; renumbering each view straight after its
					// lookup keeps this working.
					final TextView list_name = (TextView) findViewById(R.id.list_name);
					// Example: row 7 gets name 4007, address 5007, places 6007, share 1007, like
					// 2007, location 3007 and panel 9007.
					list_name.setId(i + 4000);
					list_name.setText(listParkingLots.get(i).getName());

					final TextView list_address = (TextView) findViewById(R.id.list_address_amzs);
					list_address.setId(i + 5000);
					list_address.setText(listParkingLots.get(i).getAddress1());

					final TextView list_places = (TextView) findViewById(R.id.list_places);
					list_places.setId(i + 6000);
					list_places.setText(listParkingLots.get(i).getAddress2());

					final TextView list_distance = (TextView) findViewById(R.id.list_distance);
					list_distance.setId(100000 + i);
					// A lot 12.4 km away shows as "12km"; from 1000 km up the label is left blank.
					long distance = Math.round(distance(lat, lon, myLat, myLon));
					if (distance < 1000)
						list_distance.setText(String.valueOf(distance) + "km");
					else
						list_distance.setText("");

					final TextView list_share = (TextView) findViewById(R.id.list_share);
					list_share.setId(i + 1000);
					list_share.setVisibility(View.GONE);
					list_share.setTypeface(typeFace);
					list_share.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The row's coordinates, captured when the row was built, go to Share
							// as double extras.
							Intent i = new Intent(con, Share.class);
							i.putExtra("latShare", lat);
							i.putExtra("lonShare", lon);
							startActivity(i);
						}

					});

					final TextView list_like = (TextView) findViewById(R.id.list_like);
					list_like.setId(i + 2000);
					list_like.setVisibility(View.GONE);
					list_like.setTypeface(typeFace);
					list_like.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The id minus 2000 gives back the row index, e.g. 2007 gives 7, which
							// saveLocation uses to read that row's text views.
							saveLocation(list_like.getId() - 2000, lat, lon);
						}

					});

					final TextView list_location = (TextView) findViewById(R.id.list_location);
					list_location.setId(i + 3000);
					list_location.setVisibility(View.GONE);
					list_location.setTypeface(typeFace);
					list_location.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// The row index matches listParkingLots because the rows are always
							// rebuilt right after each sort.
							int index = list_location.getId() - 3000;

							TextView list_name = (TextView) findViewById(index + 4000);
							TextView list_address = (TextView) findViewById(index + 5000);
							TextView list_office_number = (TextView) findViewById(index + 6000);

							// The places column becomes BusinessSubtitle and the address column
							// OneLineAddress; BusinessPhone is always empty.
							JSONObject advertJson = new JSONObject();

							try {

								String businessTitle = list_name.getText()
										.toString();
								advertJson.put("BusinessTitle", businessTitle);
								advertJson.put("BusinessSubtitle",
										list_office_number.getText()
												.toString());
								advertJson.put("OneLineAddress", list_address
										.getText().toString());
								advertJson.put("BusinessPhone", "");

							} catch (JSONException e) {
								e.printStackTrace();
							}

							final double lat = listParkingLots.get(index)
									.getLatitude();
							final double lon = listParkingLots.get(index)
									.getLongitude();

							// The position, icon and JSON are left in Traffic_flow's static fields
							// before the list closes.
							Traffic_flow.NET = new LatLng(lat, lon);
							Traffic_flow.trafficEventImage = R.drawable.icon_parking;
							Traffic_flow.passedAdvertJson = advertJson.toString();
							finish();
						}

					});

					final LinearLayout amzs_layout_text = (LinearLayout) findViewById(R.id.amzs_layout_text);
					amzs_layout_text.setId(i + 9000);

					childLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// Example: on a 1080 px wide screen a panel left of 324 px slides to
							// 648 px and shows the three buttons; any other tap moves it back to
							// originalX and hides them.
							if (amzs_layout_text.getX() < screenWidth * 0.3) {
								originalX = amzs_layout_text.getX();
								amzs_layout_text.setX((float) (screenWidth * 0.6));

								list_share.setVisibility(View.VISIBLE);
								list_like.setVisibility(View.VISIBLE);
								list_location.setVisibility(View.VISIBLE);
							} else {
								amzs_layout_text.setX(originalX);

								list_share.setVisibility(View.GONE);
								list_like.setVisibility(View.GONE);
								list_location.setVisibility(View.GONE);
							}

						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Sort taps are enabled only once every row exists, because the click handlers rebuild
			// from listParkingLots.
			canUpdate = true;
		}
	};

	/**
	 * Builds rows exactly as mUpdateList does, ids and buttons included, but after sorting by name
	 * instead of distance.
	 */
	Runnable mUpdateListAz = new Runnable() {
		public void run() {

			listView.removeAllViews();

			Collections.sort(listParkingLots, new Comparator<MAP_CheckableItem>() {

				@Override
				public int compare(MAP_CheckableItem v1, MAP_CheckableItem v2) {

					// The names are compared with compareTo; a null name would throw from the sort
					// itself, which the per-row try does not cover.
					return v1.getName().compareTo(v2.getName());

				}

			});

			for (int i = 0; i < listParkingLots.size(); i++) {
				try {

					final double lat = listParkingLots.get(i).getLatitude();
					final double lon = listParkingLots.get(i).getLongitude();

					final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View childLayout = inflater.inflate(
							R.layout.parking_list_item, null);
					listView.addView(childLayout, i);

					final TextView list_name = (TextView) findViewById(R.id.list_name);
					list_name.setId(i + 4000);
					list_name.setText(listParkingLots.get(i).getName());

					final TextView list_address = (TextView) findViewById(R.id.list_address_amzs);
					list_address.setId(i + 5000);
					list_address.setText(listParkingLots.get(i).getAddress1());

					final TextView list_places = (TextView) findViewById(R.id.list_places);
					list_places.setId(i + 6000);
					list_places.setText(listParkingLots.get(i).getAddress2());

					final TextView list_distance = (TextView) findViewById(R.id.list_distance);
					list_distance.setId(100000 + i);
					long distance = Math.round(distance(lat, lon, myLat, myLon));
					if (distance < 1000)
						list_distance.setText(String.valueOf(distance) + "km");
					else
						list_distance.setText("");

					final TextView list_share = (TextView) findViewById(R.id.list_share);
					list_share.setId(i + 1000);
					list_share.setVisibility(View.GONE);
					list_share.setTypeface(typeFace);
					list_share.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(con, Share.class);
							i.putExtra("latShare", lat);
							i.putExtra("lonShare", lon);
							startActivity(i);
						}

					});

					final TextView list_like = (TextView) findViewById(R.id.list_like);
					list_like.setId(i + 2000);
					list_like.setVisibility(View.GONE);
					list_like.setTypeface(typeFace);
					list_like.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							saveLocation(list_like.getId() - 2000, lat, lon);
						}

					});

					final TextView list_location = (TextView) findViewById(R.id.list_location);
					list_location.setId(i + 3000);
					list_location.setVisibility(View.GONE);
					list_location.setTypeface(typeFace);
					list_location.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							int index = list_location.getId() - 3000;

							TextView list_name = (TextView) findViewById(index + 4000);
							TextView list_address = (TextView) findViewById(index + 5000);
							TextView list_office_number = (TextView) findViewById(index + 6000);

							JSONObject advertJson = new JSONObject();

							try {

								String businessTitle = list_name.getText()
										.toString();
								advertJson.put("BusinessTitle", businessTitle);
								advertJson.put("BusinessSubtitle",
										list_office_number.getText()
												.toString());
								advertJson.put("OneLineAddress", list_address
										.getText().toString());
								advertJson.put("BusinessPhone", "");

							} catch (JSONException e) {
								e.printStackTrace();
							}

							final double lat = listParkingLots.get(index)
									.getLatitude();
							final double lon = listParkingLots.get(index)
									.getLongitude();

							Traffic_flow.NET = new LatLng(lat, lon);
							Traffic_flow.trafficEventImage = R.drawable.icon_parking;
							Traffic_flow.passedAdvertJson = advertJson.toString();
							finish();

						}

					});

					final LinearLayout amzs_layout_text = (LinearLayout) findViewById(R.id.amzs_layout_text);
					amzs_layout_text.setId(i + 9000);

					childLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (amzs_layout_text.getX() < screenWidth * 0.3) {
								originalX = amzs_layout_text.getX();
								amzs_layout_text.setX((float) (screenWidth * 0.6));

								list_share.setVisibility(View.VISIBLE);
								list_like.setVisibility(View.VISIBLE);
								list_location.setVisibility(View.VISIBLE);
							} else {
								amzs_layout_text.setX(originalX);

								list_share.setVisibility(View.GONE);
								list_like.setVisibility(View.GONE);
								list_location.setVisibility(View.GONE);
							}

						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			canUpdate = true;
		}
	};

	@SuppressLint("NewApi")
	private void showParkingLots() {

		// The map reference is taken as it is, so the worker thread reads whatever
		// Traffic_flow.parkingLotData holds while it runs.
		parkingLotDataList = Traffic_flow.parkingLotData;
		listView = (ViewGroup) findViewById(R.id.amzs_list_layout);
		// The list stays empty from here until the worker's result is posted.
		listView.removeAllViews();

		Thread tr = new Thread() {

			public void run() {

				try {

					// The list is built on a background thread into a list of its own, which
					// replaces listParkingLots through mHandler.post: views and listParkingLots are only
					// changed on the main thread, where the rows are rebuilt from it.
					final ArrayList<MAP_CheckableItem> lots = new ArrayList<MAP_CheckableItem>();

					// Keys 0 to size-1 are looked up; a missing key yields null, the next line
					// throws, the catch below logs it and no list is posted.
					for (int i = 0; i < parkingLotDataList.size(); i++) {

						// Example: 12 for zasedenost_P_kratkotrajniki and 200 for St_mest give the
						// text "Prosta mesta: 12/200".
						final MAP_CheckableItem item = new MAP_CheckableItem(
								parkingLotDataList.get(i).Ime, parkingLotDataList.get(i).Opis, 
								"Prosta mesta: " + parkingLotDataList.get(i).zasedenost_P_kratkotrajniki + "/" + parkingLotDataList.get(i).St_mest, 
								true, parkingLotDataList.get(i).KoordinataY_wgs, parkingLotDataList.get(i).KoordinataX_wgs, myLat, myLon, 
								parkingLotDataList.get(i).Upravljalec, String.valueOf(parkingLotDataList.get(i).ID_Parkirisca), 
								parkingLotDataList.get(i).Tip_parkirisca, String.valueOf(parkingLotDataList.get(i).ID_ParkiriscaNC),
								0);

						switch (titleNr) {
						default:
							// all parking lots are listed
							lots.add(item);
							break;
						}

					}

					mHandler.post(new Runnable() {
						public void run() {
							listParkingLots = lots;
							// Every load is first shown sorted by distance.
							mUpdateList.run();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		tr.start();

	}

	/**
	 * Stores one row as JSON under the first free savedPlacesN key of the AmzsSettings
	 * preferences. The row's name goes to nameLocation, its places text to address and its address
	 * text to infoText.
	 */
	private void saveLocation(int index, double lat, double lon) {

		TextView list_name = (TextView) findViewById(index + 4000);
		TextView list_address = (TextView) findViewById(index + 5000);
		TextView list_office_number = (TextView) findViewById(index + 6000);

		// find the first free saved-place slot
		for (int i = 0; i < 100; i++) {
			// Example: with savedPlaces0 to savedPlaces2 present the loop stops at 3 and the row
			// goes to savedPlaces3. If all 100 keys exist, allPlaces keeps its previous value and
			// that key is overwritten.
			if (mPrefs.getString("savedPlaces" + i, null) == null) {
				allPlaces = i;
				break;
			}
		}

		saveLocation = new JSONObject();

		try {

			saveLocation.put("nameLocation", list_name.getText().toString());
			saveLocation.put("address", list_office_number.getText()
					.toString());
			saveLocation.put("infoText", list_address.getText().toString());
			saveLocation.put("latitude", lat);
			saveLocation.put("longitude", lon);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putString("savedPlaces" + allPlaces,
				saveLocation.toString());
		// commit writes synchronously and returns whether it succeeded; that result is not
		// checked.
		mPrefsEditor.commit();
	}

	// math: great-circle distance in kilometres
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		// Spherical law of cosines: acos gives the central angle, which is turned into degrees,
		// times 60 for nautical miles, times 1.1515 for statute miles and times 1.609344 for
		// kilometres. Example: two points one degree of latitude apart give 60 × 1.1515 × 1.609344
		// ≈ 111.2 km.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// For identical points rounding can push the sum just above 1, where acos returns NaN;
		// Math.round(NaN) then gives 0.
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		return (dist * 1.609344);
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

}
