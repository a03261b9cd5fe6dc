package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.maps.MapActivity;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen showing traffic events, the traffic tile layer, optional place overlays, autocamps,
 * parking lots and adverts; async tasks report back through their delegate callbacks.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse,
		SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse {
	public static ArrayList<MAP_CheckableItem> mapItems = new ArrayList<MAP_CheckableItem>();
	static int trafficEventImage = 0;
	public static String passedAdvertJson = null;

	public static GoogleMap map;
	SharedPreferences mPrefs;
	private LocationManager mLocationManager;
	Context con;

	private TileProvider tileProvider;

	public static boolean updateSms = false;
	public static String smsText = "";

	boolean netProvider = false;

	SharedPreferences settings;

	LinearLayout accidentRow;
	LinearLayout blockedRow;
	LinearLayout incidentRow;
	LinearLayout roadworksRow;
	LinearLayout trafficjamRow;
	LinearLayout radarRow;
	LinearLayout truckRow;
	LinearLayout wrongwayRow;

	boolean setFilterRowVisible = true;

	boolean accidentSelected = true;
	boolean blockedSelected = true;
	boolean incidentSelected = true;
	boolean roadworksSelected = true;
	boolean trafficjamSelected = true;
	boolean radarSelected = true;
	boolean truckSelected = true;
	boolean wrongwaySelected = true;

	boolean eventsSelected = true;
	boolean trafficSelected = true;

	boolean passengerSelected = false;
	boolean amzsSelected = false;
	boolean societySelected = false;
	boolean servisSelected = false;
	boolean coursesSelected = false;
	boolean schoolSelected = false;
	boolean registrationSelected = false;
	boolean advertsSelected = true;

	static SharedPreferences.Editor edit;

	public static LatLng NET;
	int zoom;

	public static HashMap<Integer, ParkingLot> parkingLotData;
	public static HashMap<Integer, AutoCamp> autoCampsData;

	public static boolean show_parking_place;

	private ClusterManager<Place> mClusterManager;
	private IntentFilter filter;
	private BroadcastReceiver mIntentReceiver;

	private boolean mLive = true;
	private Calendar mCalendar;

	private boolean refreshParkingLots=true;
	private SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);

	JSONArray advertArray=new JSONArray();

	boolean trafficEvent = false;
	boolean amzsEvent = false;
	String trafficEventTitle = null;
	String trafficEventText = null;
	String trafficEventTextGroup = null;

	// Each resume reloads the selectors from preferences and rebuilds the whole map, because
	// add_events clears every marker and overlay before redrawing.
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set before getParkingLots is scheduled so the 30-second refresh chain keeps running;
		// onPause clears it again.
		refreshParkingLots=true;

		setLayout();

		advertsSelected = mPrefs.getBoolean(MENU_Main.advertsSelector, true);

		getHearingImpaired();
		registerReceiver(mIntentReceiver, filter);
		// requestLocationUpdates throws IllegalArgumentException when the network provider does
		// not exist on the device, so netProvider records whether updates are active.
		try {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 3000, 5, this);
			netProvider = true;
		} catch (IllegalArgumentException e) {
			netProvider = false;
		}
		if (isOnline()) {
			if (map != null) {
				// alert() clears "updateAlert" only after a successful download, so the codes are
				// fetched on each resume until one succeeds.
				if (mPrefs.getBoolean("updateAlert", true))
					alert();

				map.clear();
				mClusterManager=new ClusterManager<Place>(this, map);

				eventsSelected = mPrefs
						.getBoolean(MENU_Main.eventSelector, true);
				trafficSelected = mPrefs.getBoolean(MENU_Main.trafficSelector,
						true);

				passengerSelected = mPrefs.getBoolean(
						MENU_Main.passengerSelector, false);
				amzsSelected = mPrefs.getBoolean(MENU_Main.amzsSelector, false);
				societySelected = mPrefs.getBoolean(
						MENU_Main.societySelector, false);
				servisSelected = mPrefs.getBoolean(MENU_Main.servisSelector,
						false);
				coursesSelected = mPrefs.getBoolean(
						MENU_Main.coursesSelector, false);
				schoolSelected = mPrefs.getBoolean(MENU_Main.schoolSelector,
						false);
				registrationSelected = mPrefs.getBoolean(
						MENU_Main.registrationSelector, false);

				SOAP_Traffic_Event task = new SOAP_Traffic_Event(this);
				task.delegate = this;

				GetAutoCamps task2 = new GetAutoCamps(this);
				task2.delegate = this;

				GetParkingLots task3 = new GetParkingLots(this);
				task3.delegate = this;

				// Cached garage data is applied before the network refresh starts; any failure is
				// ignored so a missing or broken cache never stops the resume.
				try{
					updateGarageDataWithJson(mGarageSoapClient.getCachedGarageData());
				}
				catch(Exception e){

				}

				// From here mPrefs refers to "AmzsSettings", the same file add_events and alert()
				// use.
				mPrefs = getSharedPreferences("AmzsSettings", 0);
				boolean autocampSelected = mPrefs.getBoolean(MENU_Main.autocampSelector, false);
				parkinglotsSelected = mPrefs.getBoolean(MENU_Main.parkinglotSelector, false);
				
				// Each source that is not selected redraws the map directly, so with nothing
				// selected add_events runs three times in one resume.
				if(parkinglotsSelected){
					task3.execute();
					// Starts the 30-second refresh chain in addition to the immediate fetch above.
					getParkingLots();
				}
				else
					add_events();
				
				if(autocampSelected){
					task2.execute();
				}
				else
					add_events();
				
				if(eventsSelected){
					task.execute(getString(R.string.traffic_events_link_si_temp));
				}
				else
					add_events();

				// advertArray is replaced on this background thread; displayAdverts below does not
				// wait and uses whatever advertArray holds at that moment.
				new Thread(){
					@Override
					public void run(){
						AllAdvertisements adv = new AllAdvertisements();
						advertArray=adv.getAdverts();
						mGarageSoapClient.getGarages();
					}
				}.start();

				if (advertsSelected) {
					displayAdverts();
				}

				if (mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER))
					mLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 3000, 5, this);

			}
		}

		ImageView logo_amzs = (ImageView) findViewById(R.id.logo_amzs);
		logo_amzs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Traffic_flow.this, ALL_ConditionsOfUse.class);
				startActivityForResult(i, 1);
			}
		});

		ImageView overlay_header = (ImageView) findViewById(R.id.overlay_header);
		overlay_header.setVisibility(View.VISIBLE);
		overlay_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layersClicked();
			}
		});

		ImageView options_header = (ImageView) findViewById(R.id.options_header);
		options_header.setVisibility(View.VISIBLE);
		options_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(con, MenuMain.class);
				startActivity(i);

			}
		});

		// updateSms is a one-shot flag: it is consumed here and cleared whether or not it was set.
		if (updateSms) {
			String problem = mPrefs.getString("problem", "Ostalo");
			callClicked(problem);
			Button call_sms = (Button) findViewById(R.id.call_sms);
			call_sms.setText(smsText);
		}
		updateSms = false;

	}

	private void updateTime() {
		if (mLive)
			mCalendar.setTimeInMillis(System.currentTimeMillis());
	}

	private void hasInternet() {
	}

	// Rebuilds the map from the events stored under trafficEventTittle<i>, trafficLat<i> and
	// trafficLon<i> for i from 0 to trafficAllEvents - 1; with no count stored nothing is drawn.
	@Override
	public void add_events() {
		if (map != null) {

			settings = getSharedPreferences("AmzsSettings", 0);
			int allEvents = settings.getInt("trafficAllEvents", 0);

			LatLng mCenter = new LatLng(50.80270, 4.341);

			// Filter rows are revealed only on the first call per activity instance. The checks
			// are an else-if chain, so a title matching several keywords reveals only the first
			// matching row.
			if (setFilterRowVisible) {
				for (int i = 0; i < allEvents; i++) {
					String eventSelector=settings.getString("trafficEventTittle"
							+ i, "");
					
					if (eventSelector.contains("accident"))
						accidentRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("blocked")
							|| eventSelector.contains("narrow"))
						blockedRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("trafficjam"))
						trafficjamRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("roadworks"))
						roadworksRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("incident")
							|| eventSelector.contains("animal")
							|| eventSelector.contains("chains")
							|| eventSelector.contains("fog")
							|| eventSelector.contains("rocks")
							|| eventSelector.contains("slippery")
							|| eventSelector.contains("snow")
							|| eventSelector.contains("wind"))
						incidentRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("radar"))
						radarRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("truck"))
						truckRow.setVisibility(View.VISIBLE);
					else if (eventSelector.contains("wrongway"))
						wrongwayRow.setVisibility(View.VISIBLE);

				}
				setFilterRowVisible = false;
			}

			// clear() also removes tile overlays, so every overlay below is added again on each
			// call, and the cluster manager is recreated because its markers are gone.
			map.clear();

			mClusterManager = new ClusterManager<Place>(this, map);

			map.setOnCameraChangeListener(mClusterManager);
			map.setOnMarkerClickListener(mClusterManager);

			Intent in = getIntent();
			// Both coordinates default to 0 when the extras are absent; they are only used when
			// show_parking_place is set.
			double lat = in.getDoubleExtra("lat", 0);
			double lon = in.getDoubleExtra("lon", 0);

			if (show_parking_place) {

				map.addMarker(
						new MarkerOptions()
								.position(new LatLng(lat, lon))
								.title("Moj avto")
								.icon(BitmapDescriptorFactory
										.fromBitmap(BitmapFactory.decodeResource(
												getResources(), R.drawable.parked_marker)))).showInfoWindow();
			}

			final MyClusterRenderer cr = new MyClusterRenderer(this, map,
					mClusterManager);
			mClusterManager.setRenderer(cr);

			map.setOnInfoWindowClickListener(mClusterManager);

			if (eventsSelected) {
				for (int i = 0; i < allEvents; i++) {

					String eventSelector=settings.getString("trafficEventTittle"
							+ i, "");
					
					// An event is kept when its category is selected or its title contains none of
					// that category's keywords, and only if a string resource exists under the
					// title's name.
					if ((accidentSelected || !eventSelector
							.contains("accident"))
							&& (blockedSelected || !eventSelector
									.contains("blocked"))
							&& (trafficjamSelected || !eventSelector
									.contains("trafficjam"))
							&& (roadworksSelected
									|| (!eventSelector.contains("roadworks") && !eventSelector
											.contains("narrow")))
							&& (incidentSelected
									|| (!eventSelector.contains("incident")
											&& !eventSelector.contains("animal")
											&& !eventSelector.contains("chains")
											&& !eventSelector.contains("fog")
											&& !eventSelector.contains("rocks")
											&& !eventSelector
													.contains("slippery")
											&& !eventSelector.contains("snow")
											&& !eventSelector.contains("wind") && !eventSelector
												.contains("info")))
							&& (radarSelected || !eventSelector
									.contains("radar"))
							&& (truckSelected || !eventSelector
									.contains("truck"))
							&& (wrongwaySelected || !eventSelector
									.contains("wrongway"))
							&& getResources().getIdentifier(
									settings.getString("trafficEventTittle"
											+ i, ""), "string",
									getPackageName()) != 0) {
						
						
						// Coordinates are stored as strings; a missing key falls back to "0".
						LatLng eventLocation = new LatLng(Double
								.parseDouble(settings.getString("trafficLat" + i,
										"0")), Double.parseDouble(settings
										.getString("trafficLon" + i, "0")));

						// Falls back to the generic incident drawable when no drawable is named
						// after the title.
						int idMarker = R.drawable.incident;

						if (getResources().getIdentifier(eventSelector,
								"drawable", getPackageName()) != 0)
							idMarker = getResources().getIdentifier(
									eventSelector, "drawable",
									getPackageName());

						// For traffic events idMarker is the index i, used on click to read
						// trafficEventTittle<i> and trafficEventDescription<i>. bitmapPath holds
						// the drawable id as a decimal string.
						mClusterManager.addItem(new Place(
								eventLocation.latitude,
								eventLocation.longitude, eventSelector, i, null,
								String.valueOf(idMarker)));
					}
				}
			}

			mPrefs = getSharedPreferences("AmzsSettings", 0);
			boolean autocampSelected = mPrefs.getBoolean(MENU_Main.autocampSelector, false);
			boolean parkingLotSelected = mPrefs.getBoolean(MENU_Main.parkinglotSelector, false);

			if (trafficSelected) {
				map.addTileOverlay(new TileOverlayOptions()
						.tileProvider(tileProvider));
			}
			
			
			
			if(amzsSelected){
				setOverlayA1();
			}
			
			if(societySelected){
				setOverlayA3();
			}
			
			if(servisSelected){
				setOverlayD(2);
			}
			
			if(passengerSelected){
				setOverlayD(16);
			}
			
			if(coursesSelected){
				setOverlayD(32);
			}
			
			if(schoolSelected){
				setOverlayD(64);
			}
			
			if(registrationSelected){
				setOverlayD(8);
			}

			// Autocamps and parking lots are drawn only once their data has arrived and their
			// selector is set.
			if (autoCampsData != null) {
				if (autocampSelected)
					showAutoCamps();
			}

			if (parkingLotData != null) {
				if (parkingLotSelected)
					showParkingLots();
			}
			
			new Thread(){
				@Override
				public void run(){
					
					AllAdvertisements adv = new AllAdvertisements();
					advertArray=adv.getAdverts();
					mGarageSoapClient.getGarages();
				}
			}.start();

			if (advertsSelected)
				displayAdverts();

			mClusterManager
			.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Place>() {
				@Override
				public boolean onClusterClick(Cluster<Place> cluster) {
					// Zooms one level in on the cluster; returning true consumes the click.
					map.animateCamera(
							CameraUpdateFactory.newLatLngZoom(
									cluster.getPosition(), map.getCameraPosition().zoom+1), 1000, null);
					return true;
				}
			});

			mClusterManager
			.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Place>() {
				@Override
				public boolean onClusterItemClick(Place item) {
					Marker m = cr.getMarker(item);
					m.hideInfoWindow();

					JSONObject tmpJson = null;

					// Traffic event items have no JSON. A parse failure is only logged and leaves
					// tmpJson null, which later marks the click as a traffic event.
					try {
						tmpJson = new JSONObject(item.json);
					} catch (Exception e1) {
						try{
							e1.printStackTrace();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return false;
						}
					}

					try {

						NET = item.getPosition();

						trafficEvent = false;

						// Later checks override earlier ones, so an "amzs", "autocamps" or
						// "parkinglots" selector wins over a matching drawable name.
						if (getResources().getIdentifier(item.idSelector,
								"drawable", getPackageName()) != 0) {

							trafficEvent = true;
							amzsEvent = false;

							trafficEventTitle = getString(getResources()
									.getIdentifier(
											settings.getString(
													"trafficEventTittle"
													+ item.idMarker, ""),
													"string", getPackageName()));
							trafficEventText = settings
									.getString("trafficEventDescription"
											+ item.idMarker, "");
							trafficEventImage = Integer
									.parseInt(item.bitmapPath);
						}

						if (item.idSelector.contains("amzs")) {

							trafficEvent = false;
							amzsEvent = true;
							
							// AMZS item markers are offset by 4000, or by 3000 for lower ids
							int minus=4000;
							// Example: idMarker 4005 gives index 5; idMarker 3005 makes 3005 -
							// 4000 negative, so 3000 is used and the index is again 5.
							if(item.idMarker-minus<0)
								minus=3000;

							trafficEventText = mapItems.get(item.idMarker-minus).getName();
							trafficEventTextGroup = mapItems.get(item.idMarker-minus).getGroupName();
							trafficEventTitle = mapItems.get(item.idMarker-minus).getAddress1();
							trafficEventImage = Integer.parseInt(item.bitmapPath);
						}

						if (item.idSelector.contains("autocamps")) {
							trafficEvent = true;
							amzsEvent = false;

							// Autocamp ids are key + 40000, e.g. idMarker 40012 reads key 12. A
							// missing key throws, which the outer catch logs, and showAdverts is
							// then skipped.
							trafficEventText = autoCampsData.get(
									item.idMarker - 40000).CampName +

									"\n\nOdprto od: "
									+ autoCampsData.get(item.idMarker - 40000).OpenFrom
									+ " do: "
									+ autoCampsData.get(item.idMarker - 40000).OpenUntil;

							trafficEventTitle = autoCampsData.get(item.idMarker
									- 40000).Address;
							trafficEventImage = Integer.parseInt(item.bitmapPath);
						}

						if (item.idSelector.contains("parkinglots")) {

							trafficEvent = true;
							amzsEvent = false;
							int minus=5000;							

							// Parking lot ids are key + 5000, e.g. idMarker 5012 reads key 12.
							trafficEventText = parkingLotData.get(item.idMarker - minus).Opis
									+ "\n\nProsta mesta: "
									+ parkingLotData.get(item.idMarker - minus).zasedenost_P_kratkotrajniki
									+ "/"
									+ parkingLotData.get(item.idMarker - minus).St_mest;

							trafficEventTitle = parkingLotData.get(
									item.idMarker - minus).Ime;

							trafficEventImage = Integer.parseInt(item.bitmapPath);
						}

						// passedAdvertJson is the static hand-off to showAdverts; "trafficevent"
						// is stored when the item carries no advert JSON.
						if(tmpJson!=null)
							passedAdvertJson=tmpJson.toString();
						else
							passedAdvertJson="trafficevent";
						
						showAdverts();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Returning false lets the map's default marker click handling run as well.
					return false;
				}
			});

			if (show_parking_place) {
				CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(
						lat, lon));
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

				map.moveCamera(center);
				map.animateCamera(zoom);
			}
		}
	}

	// Downloads the alert code texts on a background thread. Looper.prepare lets the thread create
	// Handlers, and loop() keeps the thread running after the request.
	private void alert() {

		final Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(
						"https://api.traffic-info.example/ws/Service.svc/postGetALERTCCodes");
				HttpResponse response;

				String result = "";

				TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

				String imeistring = mngr.getDeviceId();

				try {
					post.setHeader("Content-type", "application/json");
					post.setHeader("Authorization",
							"Basic YOUR_BASE64_CREDENTIALS");

					response = client.execute(post);

					InputStream in = response.getEntity().getContent();

					if (in != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in));
						String line = "";
						while ((line = reader.readLine()) != null) {
							result += line;
						}

						in.close();

						String json = result;

						JSONObject jsonAll = new JSONObject(json);
						JSONArray arrayAll = jsonAll
								.getJSONArray("GetALERTCCodesResult");

						// An empty result returns before "updateAlert" is cleared, so the download
						// is retried on the next resume.
						if (arrayAll.length() < 1)
							return;

						SharedPreferences.Editor editor = mPrefs.edit();

						// Each entry is stored as "trafficAlert<Code>" mapped to its Text; entries
						// that fail to parse are skipped and the rest are kept.
						for (int i = 0; i < arrayAll.length(); i++) {
							JSONObject someObject = null;
							try {
								someObject = arrayAll.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (someObject != null) {

								try {
									editor.putString(
											"trafficAlert"
													+ String.valueOf(someObject
															.getInt("Code")),
											someObject.getString("Text"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
						// The flag is cleared together with the codes in one synchronous commit.
						editor.putBoolean("updateAlert", false);
						editor.commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				Looper.loop();
			}
		};

		t.start();
	}
	
	boolean parkinglotsSelected;

	// Reloads the parking lots every 30 seconds while they are selected and the activity is active
	private void getParkingLots(){
		// The Handler is bound to the calling thread, the UI thread when started from onResume, so
		// each task is started from there.
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each tick schedules the next one only while both flags hold; clearing either
				// ends the chain at its next tick.
				if(refreshParkingLots && parkinglotsSelected){
					GetParkingLots task3 = new GetParkingLots(Traffic_flow.this);
					task3.delegate = Traffic_flow.this;
					task3.execute();

					getParkingLots();
				}
			}

		}, 30000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Ends the parking-lot refresh chain at its next tick.
		refreshParkingLots=false;

		mLocationManager.removeUpdates(this);

		// Pairs with registerReceiver in onResume.
		if (mIntentReceiver != null)
			unregisterReceiver(mIntentReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// Cluster item for every marker kind. idSelector decides how idMarker is read: an event index
	// for traffic events, an offset key for AMZS items, autocamps and parking lots. json is null
	// except for adverts.
	public class Place implements ClusterItem {
		private final LatLng mPosition;
		public int idMarker = 0;
		String idSelector = "";
		String json = "";
		
		public String bitmapPath;

		public Place(double lat, double lng, String idS, int idM, String string, String pathToFile) {
			mPosition = new LatLng(lat, lng);
			idSelector = idS;
			idMarker = idM;
			json=string;
			
			bitmapPath = pathToFile;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}
	}

}
