/*
 * Fetches a set of locations through a SOAP client and shows them in two tabs: a list sorted by
 * distance from the device, and markers on a Google map. onCreate builds the map, tabs and
 * location listener, then either starts a background fetch when online or loads cached JSON when
 * offline. The worker thread calls getGarages and posts mUpdateResults to the main-thread handler,
 * which parses the JSON into the static mapItems list that the list adapter, marker click handler
 * and marker builders all share. Each location fix is stored in microdegrees, pushed into every
 * item, and the refresh runnable re-sorts the list. Markers are drawn per group, either through
 * two toggles or through a radio group that filters by an activity bit mask, and overlayStatus bit
 * flags record which sets are drawn.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapActivity;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MAP_TabbedListMapActivity extends MapActivity implements TabHost.OnTabChangeListener, LocationListener {
	/**
	 * Two minutes in milliseconds (120000), used by isBetterLocation as the age gap beyond which
	 * one fix simply wins over the other.
	 */
	private final static int TWO_MINUTES = 1000 * 60 * 2;

	private TabHost tabHost;

	public static MAP_LocationPoint MAP_Location;

	/**
	 * Shared item list, filled in place by updateGarageDataWithJson and sorted in place by
	 * refresh, so the adapter bound to it in onCreate sees new contents without being rebound.
	 */
	public static ArrayList<MAP_CheckableItem> mapItems;

	private MAP_CheckableItemAdapter itemAdapter;

	private ListView listView;

	private ToggleButton tbtnAMZS;
	private ToggleButton tbtnAMD;

	/**
	 * Overlay collections for the toggle-driven marker sets, rebuilt by setOverlayA1 and
	 * setOverlayA3 and emptied by removeItemizedOverlaysA.
	 */
	private MAP_MapOverlay itemizedOverlayA1;
	private MAP_MapOverlay itemizedOverlayA2;
	private MAP_MapOverlay itemizedOverlayA3;
	private MAP_MapOverlay itemizedOverlayA4;
	private MAP_MapOverlay itemizedOverlayD1;
	private MAP_MapOverlay itemizedOverlayD2;
	private MAP_MapOverlay itemizedOverlayD3;
	private MAP_MapOverlay itemizedOverlayD4;
	private MAP_MapOverlay itemizedOverlayD5;
	/**
	 * Icons loaded once in onCreate and handed to MAP_MapOverlay per group index, 1 to 5.
	 */
	private Drawable drawable1;
	private Drawable drawable2;
	private Drawable drawable3;
	private Drawable drawable4;
	private Drawable drawable5;

	private ImageView imLayers;

	private ImageView imMapView;

	private RelativeLayout tab2;
	protected MAP_CheckableItem item;

	/**
	 * Activity filter choices; hidden at start and swapped with the two toggles by the layers
	 * image.
	 */
	RadioGroup rg1;

	private LocationManager mLocationManager;
	private Intent intentPlus;
	private TextView mErrorBox; // Textni box za sporočanje napak

	private SOAP_Garage mGarageSoapClient; // SOAP razred

	private Handler mHandler; // Handler

	Dialog progressDialog; // progress dialog

	private Calendar mCalendar;

	private String mFormat;

	/**
	 * When true, setHeader sets the calendar to the current time before formatting.
	 */
	private boolean mLive = true;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * onTabChanged compares against these tags, so they must stay equal to the literal tags given
	 * to newTabSpec in onCreate.
	 */
	private static final String LIST_TAB_TAG = "Seznam";
	private static final String MAP_TAB_TAG = "Zemljevid";

	/**
	 * Device position in microdegrees, degrees times 1E6 truncated to int, for example 12.3456789
	 * becomes 12345678; both stay 0 until the first fix.
	 */
	private int MyLocationLat = 0;
	private int MyLocationLng = 0;

	/**
	 * Created in onStart, registered in setHeader and onResume, unregistered in onStop.
	 */
	public BroadcastReceiver mIntentReceiver;

	Context con;
	int idx;

	/**
	 * Bit flags for the drawn marker sets: 0x01 is set by setOverlayA1 and 0x04 by setOverlayA3;
	 * removeItemizedOverlaysA clears the low four bits, and setOverlayD replaces the whole value
	 * with 0x20.
	 */
	int overlayStatus = 0x00;

	private IntentFilter filter;

	/**
	 * Lets the first successful parse click the group 1 and 2 toggle once so those markers appear
	 * without user action.
	 */
	private boolean bFirstLoad = true;
	private boolean mEnableCache; // Omogoči predpomnilnik

	Location currentBestLocation = null;

	/**
	 * False until the first fix has moved the camera to the device; after that, later fixes leave
	 * the camera where the user put it.
	 */
	boolean zoomtolocation = false;

	public GoogleMap map;

	/**
	 * Set when a refresh is requested while offline; onInternetOnlineHandler consumes it once when
	 * a network appears.
	 */
	private boolean mAutoRefreshOnInternetOnline = false; // Ali osvežiti
															// podatke ob
															// vzpostavljeni
															// povezavi
	boolean netProvider;

	/**
	 * prefValue names the current map type, and the map-type button flips it, for example from
	 * "MAP_TYPE_NORMAL" to "MAP_TYPE_HYBRID", with mapType set to the matching GoogleMap constant.
	 */
	int mapType;

	String prefValue = "MAP_TYPE_NORMAL";

	/**
	 * Builds the whole screen; mapItems must exist before the offline cache load and before the
	 * adapter binds it, and the online fetch result is posted to the main thread, so it is handled
	 * only after onCreate returns.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_main);
		
		// Colour the status bar on Android 5.0+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = this.getWindow();
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(getResources().getColor(R.color.blue));
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		con = getBaseContext();

		tab2 = (RelativeLayout) findViewById(R.id.tab2);

		// A TabHost found by id needs setup() before any tab is added.
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);

		listView = (ListView) findViewById(R.id.list);

		// Built once and reused by every fetch; it cannot be cancelled, so it stays until
		// updateGarageData dismisses it.
		progressDialog = customProgressDialog(); // ProgressDialog

		mHandler = new Handler(); // handler

		mEnableCache = true;

		mErrorBox = (TextView) findViewById(R.id.error_box1); // ErrorBox
		mErrorBox.setText(Html.fromHtml(getString(R.string.locations_nointernet)));
		// Tapping the no-connection notice opens the system wireless settings.
		mErrorBox.setOnClickListener(new View.OnClickListener() { // click listener on
																// error box
					@Override
					public void onClick(View v) {
						Intent internetSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(internetSettings); // start intent network
															// settings
					}
				});

		// MAPA

		LatLng NET = new LatLng(46.052473, 14.509196);
		// The camera starts at a fixed point at zoom 8, then animates to zoom 8 over 2000 ms.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(NET, 8));
		map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);

		map.setMyLocationEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(true);
		// Finds the tapped item by checking that the marker position's text contains the item's
		// latitude and longitude as text; the first item in list order that matches opens
		// MAP_MapAbout with the item name as "param1".
		map.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				for (int i = 0; i < MAP_TabbedListMapActivity.mapItems.size(); i++) {
					if (marker.getPosition().toString().contains(String.valueOf(MAP_TabbedListMapActivity.mapItems.get(i).getLatitude()))) {
						if (marker.getPosition().toString().contains(String.valueOf(MAP_TabbedListMapActivity.mapItems.get(i).getLongitude()))) {
							Intent intent1 = new Intent(con, MAP_MapAbout.class);
							intent1.putExtra("param1", MAP_TabbedListMapActivity.mapItems.get(i).getName());
							// con is the base context, not an Activity, and starting an activity
							// from such a context needs FLAG_ACTIVITY_NEW_TASK.
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							con.startActivity(intent1);
							break;
						}
					}
				}
				// Returning false keeps the map's default marker behaviour as well as the launch
				// above.
				return false;
			}
		});

		// Getting LocationManager object from System Service LOCATION_SERVICE
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// requestLocationUpdates throws IllegalArgumentException when the provider does not exist;
		// netProvider records that result so the network last-known fix is tried only when the
		// provider exists.
		try {

			// Network updates at most every 2000 ms or 2 m.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, this);
			netProvider = true;
		} catch (IllegalArgumentException ex) {
			netProvider = false;
		}
		// A GPS last-known fix is preferred; the network one is used only when GPS has none.
		Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (lastKnownLocation == null && netProvider) {
			lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (lastKnownLocation != null)
			currentBestLocation = lastKnownLocation;

		mGarageSoapClient = new SOAP_Garage(this); // SOAP objekt

		mapItems = new ArrayList<MAP_CheckableItem>();

		// Online: hide the notice and fetch. Offline: hide the map tab content and load the cached
		// JSON; any failure is ignored and the list stays empty.
		if (isOnline()) {
			mErrorBox.setVisibility(View.GONE); // skrij opozorilo
			startUpdateDataProcess();

		} else {
			tab2.setVisibility(View.GONE);
			try {
				updateGarageDataWithJson(mGarageSoapClient.getCachedGarageData());
			} catch (Exception e) {
			}
		}

		// The adapter wraps the same mapItems list that later fetches refill.
		itemAdapter = new MAP_CheckableItemAdapter(getApplicationContext(), R.layout.locations_list_item, mapItems);

		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				item = (MAP_CheckableItem) (listView.getItemAtPosition(pos));
				// A latitude of exactly 0 counts as no coordinates, so such items do nothing;
				// otherwise the markers are ensured, the map is zoomed to the item and the map tab
				// (index 1) is selected.
				if (item.getLatitude() != 0) {
					ShowGarage(item.getLatitude(), item.getLongitude());
					tabHost.setCurrentTab(1);
				}
			}
		});

		mFormat = getApplicationContext().getString(R.string.header_time_format);
		mCalendar = Calendar.getInstance();

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_DOCK_EVENT);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mIntentReceiver, filter);

		updateTime();

		RelativeLayout tabulator2 = (RelativeLayout) findViewById(R.id.tab2);

		// Create tabs programmatically
		Resources res = getResources();
		ColorStateList colorStateList = null;

		// One state list per tab; the negative attribute in title_normal matches the not-selected
		// state.
		StateListDrawable background[] = new StateListDrawable[2];
		int[] title_selected = { android.R.attr.state_selected };
		int[] title_normal = { -android.R.attr.state_selected };

		// Color list for tab titles
		XmlResourceParser xrp = res.getXml(R.color.locations_tab_color);
		// On a parse error the stack trace is printed and colorStateList stays null.
		try {
			colorStateList = ColorStateList.createFromXml(getResources(), xrp);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		background[0] = new StateListDrawable(); // First tab background
		background[0].addState(title_selected, res.getDrawable(R.drawable.all_tab_selected));
		background[0].addState(title_normal, res.getDrawable(R.drawable.all_tab_unselected));

		background[1] = new StateListDrawable(); // Second tab background
		background[1].addState(title_selected, res.getDrawable(R.drawable.all_tab_selected));
		background[1].addState(title_normal, res.getDrawable(R.drawable.all_tab_unselected));

		// First tab setup
		TabSpec firstTabSpec = tabHost.newTabSpec("Seznam");

		TextView tv1 = new TextView(this);
		tv1.setText(R.string.location_list);
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextSize(12);
		tv1.setTypeface(null, Typeface.BOLD);
		tv1.setTextColor(colorStateList);
		tv1.setPadding(0, 20, 0, 10);

		firstTabSpec.setIndicator(tv1);
		// Both tabs reuse views already in the layout instead of inflating new ones.
		firstTabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				return listView;
			}
		});
		tabHost.addTab(firstTabSpec);

		// Second tab setup
		TabSpec secondTabSpec = tabHost.newTabSpec("Zemljevid");

		TextView tv2 = new TextView(this);
		tv2.setText(R.string.location_map);
		tv2.setGravity(Gravity.CENTER);
		tv2.setTextSize(12);
		tv2.setTypeface(null, Typeface.BOLD);
		tv2.setTextColor(colorStateList);
		tv2.setPadding(0, 20, 0, 10);

		secondTabSpec.setIndicator(tv2);
		secondTabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				return tabulator2;
			}
		});
		tabHost.addTab(secondTabSpec);

		// set background for tabs
		tv1.setBackgroundDrawable(background[0]);
		tv2.setBackgroundDrawable(background[1]);
		// Selecting the map tab and then the list tab fires onTabChanged for both tags, ending on
		// the list with tab2 hidden and the list re-sorted.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);

		drawable1 = this.getResources().getDrawable(R.drawable.map_icon1);
		drawable2 = this.getResources().getDrawable(R.drawable.map_icon2);
		drawable3 = this.getResources().getDrawable(R.drawable.map_icon3);
		drawable4 = this.getResources().getDrawable(R.drawable.map_icon4);
		drawable5 = this.getResources().getDrawable(R.drawable.map_icon5);

		imMapView = (ImageView) findViewById(R.id.goMapView);
		// Only the two named values are handled, so each tap alternates normal and hybrid.
		imMapView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("MAP_TYPE_NORMAL".equals(prefValue)) {
					mapType = GoogleMap.MAP_TYPE_HYBRID;
					prefValue = "MAP_TYPE_HYBRID";
				} else if ("MAP_TYPE_HYBRID".equals(prefValue)) {
					mapType = GoogleMap.MAP_TYPE_NORMAL;
					prefValue = "MAP_TYPE_NORMAL";
				}
				map.setMapType(mapType);
			}
		});

		imLayers = (ImageView) findViewById(R.id.doActivity);
		// Either the two toggles or the radio group is shown, never both.
		imLayers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rg1.getVisibility() == View.GONE) {
					tbtnAMZS.setVisibility(View.GONE);
					tbtnAMD.setVisibility(View.GONE);
					rg1.setVisibility(View.VISIBLE);
				} else {
					tbtnAMZS.setVisibility(View.VISIBLE);
					tbtnAMD.setVisibility(View.VISIBLE);
					rg1.setVisibility(View.GONE);
				}
			}
		});

		tbtnAMZS = (ToggleButton) findViewById(R.id.tbtnAMZS);

		// map.clear() removes every marker, so both toggles are read again and each checked set is
		// redrawn, not only the tapped one; tbtnAMD uses the same logic.
		tbtnAMZS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeItemizedOverlaysA();
				map.clear();
				if (tbtnAMD.isChecked())
					setOverlayA3();
				if (tbtnAMZS.isChecked()) {
					setOverlayA1();
				}
			}
		});

		tbtnAMD = (ToggleButton) findViewById(R.id.tbtnAMD);
		tbtnAMD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeItemizedOverlaysA();
				map.clear();
				if (tbtnAMD.isChecked())
					setOverlayA3();
				if (tbtnAMZS.isChecked()) {
					setOverlayA1();
				}
			}
		});

		rg1 = (RadioGroup) findViewById(R.id.loc_layout_radiogroup);
		// Any change of radio selection redraws the map through setRB.
		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setRB();
			}
		});
		rg1.setVisibility(View.GONE);

		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Timezone changes reset the calendar, time ticks and changes post updateTime to the
		// handler, and a connectivity broadcast with an active network calls
		// onInternetOnlineHandler.
		mIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
					mCalendar = Calendar.getInstance();
				}
				if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
					mHandler.post(new Runnable() {
						public void run() {
							updateTime();
						}
					});
				}
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cManager.getActiveNetworkInfo();
					if (netInfo != null)
						onInternetOnlineHandler();
				}
			}
		};

		// Runs after the receiver exists, so setHeader can register it.
		setHeader();
	}

	private void updateTime() {
	}

	/**
	 * Replaces the filter from onCreate with one that also has time and timezone changes;
	 * onResume, which runs after onStart, registers with this filter.
	 */
	protected void setHeader() {
		mFormat = getApplicationContext().getString(R.string.header_time_format);
		mCalendar = Calendar.getInstance();
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DOCK_EVENT);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mIntentReceiver, filter);
		if (mLive) {
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		}
		CharSequence dateString = DateFormat.format(mFormat, mCalendar);

		updateTime();
	}

	@Override
	public void onTabChanged(String tabName) {
		if (tabName.equals(MAP_TAB_TAG)) {
			tab2.setVisibility(View.VISIBLE);
		} else if (tabName.equals(LIST_TAB_TAG)) {
			tab2.setVisibility(View.GONE);
			RefreshMyLatLng(mapItems);
			runOnUiThread(refresh);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	// Menu definition
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item1 = menu.findItem(R.id.prefs);
		item1.setVisible(false);
		item1.setEnabled(false);
		MenuItem item2 = menu.findItem(R.id.conditions);
		item2.setVisible(false);
		item2.setEnabled(false);
		MenuItem item3 = menu.findItem(R.id.about);
		item3.setVisible(false);
		item3.setEnabled(false);
		MenuItem item4 = menu.findItem(R.id.editData);
		item4.setVisible(false);
		item4.setEnabled(false);
		MenuItem item6 = menu.findItem(R.id.mydatainbox);
		item6.setVisible(false);
		item6.setEnabled(false);
		return true;
	}

	// Implement menu item actions
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.refreshData:
			if (isOnline()) {
				// The cache choice is pushed into the SOAP client synchronously inside
				// startUpdateDataProcess before the thread starts, so the flag can be restored
				// right after the call.
				mEnableCache = false; // refresh bypasses the cache
				startUpdateDataProcess();
				mEnableCache = true;
			} else { // show dialog on turing on internet
				turnOnInternetDialog();
				mAutoRefreshOnInternetOnline = true; // refresh data once
														// the connection
														// is back
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	public boolean isOnline() { // Internet check
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	};

	/**
	 * One-button message dialog; the button only dismisses it.
	 */
	protected void okDialog(String message) {// util metoda za
												// message dialog
		final Dialog d = new Dialog(this, R.style.AmzsDialog);
		d.setContentView(R.layout.all_dialog_alert);
		d.show();

		TextView tv = (TextView) d.findViewById(R.id.text_content);
		tv.setText(message);

		final Button close_btn = (Button) d.findViewById(R.id.ok_button);
		close_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	/**
	 * Returns the dialog unshown; startUpdateDataProcess shows it.
	 */
	protected Dialog customProgressDialog() {// util metoda
		// za progress dialog
		final Dialog progressDialog = new Dialog(this, R.style.AmzsDialog);
		progressDialog.setContentView(R.layout.all_dialog_progress);

		TextView tv = (TextView) progressDialog.findViewById(R.id.text_content2);
		tv.setText(Html.fromHtml(getString(R.string.locations_prenasam)));

		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * Refreshes only when no fetch is running and one was requested while offline; the notice is
	 * hidden in every case.
	 */
	protected void onInternetOnlineHandler() {
		if (mIsGettingData == false) { // start data update if not in progress
			if (mAutoRefreshOnInternetOnline) {// start auto-refresh if it
												// was beeing activated
				mEnableCache = false; // refresh bypasses the cache
				startUpdateDataProcess();
				mEnableCache = true;
				mAutoRefreshOnInternetOnline = false;
			}
		}
		mErrorBox.setVisibility(View.GONE); // hide error box
	}

	/**
	 * Marks a fetch as running, applies the cache choice to the SOAP client, shows progress and
	 * starts the worker thread.
	 */
	private void startUpdateDataProcess() { // Funkcija, preko katere poteka
											// osveževanje podatkov
		mIsGettingData = true; // Podatki se trenutno osvežujejo

		if (mEnableCache) {
			mGarageSoapClient.enableCache(); // enableCache
		} else {
			mGarageSoapClient.disableCache();
		}

		progressDialog.show();

		startLoadingOperation(); // funkcija za ustvaranje thread-a

	}

	/**
	 * getGarages blocks on this worker thread; the results are read from the client's errorCode,
	 * jsonObject and errorMessage fields only after mUpdateResults runs on the main thread.
	 */
	protected void startLoadingOperation() { // thread za SOAP
		Thread t = new Thread() { // creates thread
			private SharedPreferences AmzsSP;

			public void run() {
				AmzsSP = getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);

				mGarageSoapClient.getGarages(); // make soap call
				mHandler.post(mUpdateResults); // new runnable
			}
		};
		t.start();
	}

	/**
	 * Set in startUpdateDataProcess and cleared when parsing begins; onInternetOnlineHandler
	 * checks it so a second fetch is not started.
	 */
	private boolean mIsGettingData = false; // data update in progress

	/**
	 * Runs on the main thread through mHandler, which onCreate created there.
	 */
	final Runnable mUpdateResults = new Runnable() { // runnable za osvežitev
														// dogodkov na UI
		public void run() {
			updateGarageData(); // osveži JSON
		}
	};

	/**
	 * Clears the list, then adds one item per entry of "garages"; each entry must have every key
	 * read below, or a JSONException stops the loop and leaves only the items parsed so far, and
	 * the error is logged.
	 */
	private void updateGarageDataWithJson(JSONObject jsonObject) {

		mIsGettingData = false;
		
		try {
			mapItems.clear();
			JSONArray garages = jsonObject.getJSONArray("garages");
			for (int x = 0; x < garages.length(); x++) {
				JSONObject garage = (JSONObject) garages.get(x);
				// Items are built with the current device position, which is 0, 0 before any fix.
				mapItems.add(new MAP_CheckableItem(garage.getString("title"), garage.getString("address1"), garage.getString("address2"), true, garage
						.getDouble("gpsX"), garage.getDouble("gpsY"), MyLocationLat, MyLocationLng, garage.getString("groupName"), garage
						.getString("garageID"), garage.getString("sDejavnost"), garage.getString("groupID"), garage.getLong("activity")

				));
			}

			if (bFirstLoad) {
				tbtnAMZS.performClick();
				bFirstLoad = false;
			}
			RefreshMyLatLng(mapItems);
			// Already on the main thread here, and runOnUiThread runs the runnable at once in that
			// case.
			runOnUiThread(refresh);
		} catch (JSONException e) {
			Log.w("updateGarageDataWithJSON.JSONException", e);
		} catch (Exception e) {
			Log.w("updateGarageDataWithJSON.Exception", e);
		}

	}

	private void updateGarageData() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		mErrorBox.setVisibility(View.GONE); // skrij opozorilo

		// An errorCode of 0 means jsonObject holds the result; any other code shows errorMessage
		// instead.
		if (mGarageSoapClient.errorCode == 0) {
			updateGarageDataWithJson(mGarageSoapClient.jsonObject);
		} else {
			okDialog(mGarageSoapClient.errorMessage);
		}
	}

	/**
	 * OK opens the wireless settings and closes the dialog; cancel only closes it.
	 */
	protected void turnOnInternetDialog() {
		customDialog(R.string.turn_on_internet, new View.OnClickListener() {
			public void onClick(View v) {
				Intent internetSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(internetSettings);
			}
		}, null);
	}

	/**
	 * With no okListener the OK button does nothing and the dialog stays open; the cancel button
	 * runs cancelListener, if any, and always closes it.
	 */
	protected void customDialog(int message, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		final Dialog d = new Dialog(this, R.style.AmzsDialog);
		d.setContentView(R.layout.all_dialog_alert);
		d.show();

		TextView tv = (TextView) d.findViewById(R.id.text_content);
		tv.setText(message);

		final Button ok_btn = (Button) d.findViewById(R.id.ok_button);
		if (okListener != null) {
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					okListener.onClick(v);
					d.dismiss();
				}
			});
		} else { // prazen listener
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		final Button cancel_btn = (Button) d.findViewById(R.id.cancel_button);
		// Shown here explicitly; okDialog uses the same layout and does not change this button.
		cancel_btn.setVisibility(View.VISIBLE);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
				d.dismiss();
			}
		});
	}

	/**
	 * Adds a marker for every item in group "1" or "2" with that group's icon, and sets bit 0x01;
	 * the overlay item is kept only when its latitude is nonzero, but the marker is added either
	 * way.
	 */
	public void setOverlayA1() {

		itemizedOverlayA1 = new MAP_MapOverlay(drawable1, MAP_TabbedListMapActivity.this);
		itemizedOverlayA2 = new MAP_MapOverlay(drawable2, MAP_TabbedListMapActivity.this);

		for (int i = 0; i < mapItems.size(); i++) {
			if (mapItems.get(i).getGroupId().equals("1")) {
				OverlayItem amzsItem1 = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
				if (amzsItem1.getPoint().getLatitudeE6() != 0)
					itemizedOverlayA1.addOverlay(amzsItem1);
				map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_icon1)));
			}
			if (mapItems.get(i).getGroupId().equals("2")) {
				OverlayItem amzsItem2 = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
				if (amzsItem2.getPoint().getLatitudeE6() != 0)
					itemizedOverlayA2.addOverlay(amzsItem2);
				map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_icon2)));
			}
		}
		overlayStatus = overlayStatus | 0x01;
	}

	/**
	 * Same as setOverlayA1 for group "3", setting bit 0x04.
	 */
	public void setOverlayA3() {

		itemizedOverlayA3 = new MAP_MapOverlay(drawable3, MAP_TabbedListMapActivity.this);
		for (int i = 0; i < mapItems.size(); i++) {
			if (mapItems.get(i).getGroupId().equals("3")) {
				OverlayItem drustvaItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
				if (drustvaItem.getPoint().getLatitudeE6() != 0)
					itemizedOverlayA3.addOverlay(drustvaItem);
				map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_icon3)));
			}
		}
		overlayStatus = overlayStatus | 0x04;
	}

	/**
	 * Shows only items whose activity matches the bit mask, with icons by group 1 to 5; both
	 * toggles are unchecked and all markers cleared first.
	 */
	@SuppressLint("NewApi")
	public void setOverlayD(long showActivity) {
		removeItemizedOverlaysA();

		if (tbtnAMZS != null || tbtnAMD != null) {
			if (tbtnAMZS.isChecked()) {
				// toggle() changes the checked state without running the click listener, so this
				// does not redraw the toggle sets.
				tbtnAMZS.toggle();
			}
			if (tbtnAMD.isChecked()) {
				tbtnAMD.toggle();
			}
		}
		;
		map.clear();

		itemizedOverlayD1 = new MAP_MapOverlay(drawable1, MAP_TabbedListMapActivity.this);
		itemizedOverlayD2 = new MAP_MapOverlay(drawable2, MAP_TabbedListMapActivity.this);
		itemizedOverlayD3 = new MAP_MapOverlay(drawable3, MAP_TabbedListMapActivity.this);
		itemizedOverlayD4 = new MAP_MapOverlay(drawable4, MAP_TabbedListMapActivity.this);
		itemizedOverlayD5 = new MAP_MapOverlay(drawable5, MAP_TabbedListMapActivity.this);

		for (int i = 0; i < mapItems.size(); i++) {
			if (mapItems.get(i).hasActivity(showActivity)) {
				try {
					// A group id of "4" gives case 4 and icon 4; a non-numeric id gives 0, which
					// matches no case, so the item is skipped.
					idx = Integer.parseInt(mapItems.get(i).getGroupId().toString());
				} catch (Exception e) {
					idx = 0;
				}
				;
				switch (idx) {
				case 1: {
					OverlayItem amzsItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
					if (amzsItem.getPoint().getLatitudeE6() != 0)
						itemizedOverlayD1.addOverlay(amzsItem);
					map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.map_icon1)));
					break;
				}
				case 2: {
					OverlayItem amzsItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
					if (amzsItem.getPoint().getLatitudeE6() != 0)
						itemizedOverlayD2.addOverlay(amzsItem);
					map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.map_icon2)));
					break;
				}
				case 3: {
					OverlayItem amzsItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
					if (amzsItem.getPoint().getLatitudeE6() != 0)
						itemizedOverlayD3.addOverlay(amzsItem);
					map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.map_icon3)));
					break;
				}
				case 4: {
					OverlayItem amzsItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
					if (amzsItem.getPoint().getLatitudeE6() != 0)
						itemizedOverlayD4.addOverlay(amzsItem);
					map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.map_icon4)));
					break;
				}
				case 5: {
					OverlayItem amzsItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());
					if (amzsItem.getPoint().getLatitudeE6() != 0)
						itemizedOverlayD5.addOverlay(amzsItem);
					map.addMarker(new MarkerOptions().position(new LatLng(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude())).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.map_icon5)));
					break;
				}
				}
			}
		}
		// Replaces every bit, so ShowGarage will see both toggle sets as not drawn.
		overlayStatus = 0x20;
		if (tbtnAMZS.isPressed())
			tbtnAMZS.toggle();
		if (tbtnAMD.isPressed())
			tbtnAMD.toggle();
	}

	/**
	 * Empties each built overlay by removing index 0 until its size is 0, skipping ones never
	 * built; markers on the Google map are not touched, so callers call map.clear() themselves.
	 */
	public void removeItemizedOverlaysA() {

		if (itemizedOverlayA1 != null) {
			while (itemizedOverlayA1.size() > 0)
				itemizedOverlayA1.removeItem(0);
		}
		;
		if (itemizedOverlayA2 != null) {
			while (itemizedOverlayA2.size() > 0)
				itemizedOverlayA2.removeItem(0);
		}
		;
		if (itemizedOverlayA3 != null) {
			while (itemizedOverlayA3.size() > 0)
				itemizedOverlayA3.removeItem(0);
		}
		;
		if (itemizedOverlayA4 != null) {
			while (itemizedOverlayA4.size() > 0)
				itemizedOverlayA4.removeItem(0);
		}
		;

		// Keeps only the high bits: 0x05 becomes 0x00 and 0x20 stays 0x20.
		overlayStatus = overlayStatus & 0xf0;
	}

	/**
	 * Maps the checked option to one activity bit, option2 to 0x02 up to option7 to 0x40; any
	 * other id, including -1 when nothing is checked, draws nothing, but the toggles are still
	 * shown again.
	 */
	public void setRB() {
		int selectedId = rg1.getCheckedRadioButtonId();

		switch (selectedId) {
		case R.id.option2: {
			setOverlayD(0x02);
			break;
		}
		case R.id.option3: {
			setOverlayD(0x04);
			break;
		}
		case R.id.option4: {
			setOverlayD(0x08);
			break;
		}
		case R.id.option5: {
			setOverlayD(0x10);
			break;
		}
		case R.id.option6: {
			setOverlayD(0x20);
			break;
		}
		case R.id.option7: {
			setOverlayD(0x40);
			break;
		}
		}
		rg1.setVisibility(View.GONE);
		tbtnAMZS.setVisibility(View.VISIBLE);
		tbtnAMD.setVisibility(View.VISIBLE);
	}

	/**
	 * Draws each toggle set whose bit is clear and flips its toggle to match, then zooms to 15
	 * over 2000 ms; sets already drawn are not redrawn.
	 */
	public void ShowGarage(double Latitude, double Longitude) {
		if ((overlayStatus & 0x04) == 0) {
			setOverlayA3();
			tbtnAMD.toggle();
		}
		if ((overlayStatus & 0x01) == 0) {
			setOverlayA1();
			tbtnAMZS.toggle();
		}
		LatLng latLng = new LatLng(Latitude, Longitude);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), 2000, null);
	}

	/**
	 * Empty LocationListener callbacks; provider changes need no handling here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Re-registers the receiver and network updates (every 3000 ms or 5 m), adds GPS updates only
	 * when GPS is enabled, and sets the notice from the current connection.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mIntentReceiver, filter);
		// Register the listener with the Location Manager to receive location
		// updates
		try {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 5, this);
			netProvider = true;
		} catch (IllegalArgumentException ex) {
			netProvider = false;
		}

		if (isOnline()) {
			mErrorBox.setVisibility(View.GONE); // skrij opozorilo
		} else {
			mErrorBox.setVisibility(View.VISIBLE); // prikaži opozorilo
		}

		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5, this);
		}
		// A position of 0 means no fix yet, so distances are updated only after one; the list is
		// re-sorted either way.
		if (MyLocationLat != 0) {
			RefreshMyLatLng(mapItems);
		}
		runOnUiThread(refresh);
	}

	@Override
	protected void onPause() {
		// Location updates run only while the activity is in the foreground; onResume requests
		// them again.
		super.onPause();
		// Stop updates when it's not active
		mLocationManager.removeUpdates(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registrations in setHeader and onResume.
		unregisterReceiver(mIntentReceiver);
		mLocationManager.removeUpdates(this);
	}

	// Call back method for the Location Listener.
	// Called when the coordinates are changed
	@Override
	public void onLocationChanged(Location location) {

		MyLocationLat = (int) (location.getLatitude() * 1E6);
		MyLocationLng = (int) (location.getLongitude() * 1E6);

		if (!zoomtolocation) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12), 2000, null);
			zoomtolocation = true;
		}
		RefreshMyLatLng(mapItems);
		runOnUiThread(refresh);
	}

	/**
	 * Required by MapActivity; no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Gives each item the device position so getDistance can use it; the loop order does not
	 * change the result.
	 */
	void RefreshMyLatLng(ArrayList<MAP_CheckableItem> locBeans) {
		int nLocations = locBeans.size();
		for (int i = nLocations - 1; i >= 0; i--) {
			MAP_CheckableItem lb = locBeans.get(i);
			lb.setMyLatLng(MyLocationLat, MyLocationLng);
		}
	}

	/**
	 * Sorts the shared list by ascending distance in place, then tells the adapter its data
	 * changed.
	 */
	private Runnable refresh = new Runnable() {
		public void run() {
			if (!mapItems.isEmpty()) {
				Comparator<MAP_CheckableItem> comp = new SortByDistance();
				Collections.sort(mapItems, comp);
			}
			itemAdapter.notifyDataSetChanged();
			itemAdapter.notifyDataSetInvalidated();
		}
	};

	// Decides whether a new location fix is better than the current one
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean result = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			result = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			if (isSignificantlyNewer) {
				result = true;

				// If the new location is more than two minutes older, it is
				// worse
			} else if (isSignificantlyOlder) {
				result = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					result = true;
				} else if (isNewer && !isLessAccurate) {
					result = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					result = true;
				}
			}
		}
		return result;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Each distance is truncated to int before subtracting, so 3.2 and 3.9 compare equal;
	 * Collections.sort is stable, so such items keep their current order.
	 */
	private final class SortByDistance implements Comparator<MAP_CheckableItem> {
		@Override
		public int compare(MAP_CheckableItem p1, MAP_CheckableItem p2) {
			return (int) p1.getDistance() - (int) p2.getDistance();
		}
	}

}
