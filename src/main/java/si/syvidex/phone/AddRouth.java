/*
 * Builds a driving route between two typed or located places on a Google map and stores it, with
 * start and end times and seven pressed_ flags, in SharedPreferences. Editing either address field
 * calls showRouth, which turns each field into coordinates (current location or Geocoder), builds
 * a Directions URL and runs connectAsyncTask. That task's JSONParser fetches the response in the
 * background, and drawPath draws the first route and fills saveRouth. A second press on the
 * set-time button adds the times and flags to saveRouth and commits it under "savedRouth" plus a
 * slot index. onResume sets up the map, location updates and a broadcast receiver through
 * setLayout, and reloads a stored route when the launching intent names one; location fixes arrive
 * in onLocationChanged.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.MapActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A MapActivity whose map comes from a MapFragment, and also the LocationListener that receives
 * both the network and the GPS updates requested in setLayout and onResume.
 */
@SuppressLint("NewApi")
public class AddRouth extends MapActivity implements LocationListener {
	
	private GoogleMap map; 
	private LocationManager mLocationManager;
	private LatLng NET;
	private Handler mHandler;
	private BroadcastReceiver mIntentReceiver;
	private IntentFilter filter;
	private Calendar mCalendar;
	private DecimalFormat df = new DecimalFormat("#.#######");
	private boolean mLive = true;	
	int mapType, zoom, latGlobal=0, lngGlobal=0, accGlobal=0, smer=1, routhWidth = 15;
	String prefValue = "MAP_TYPE_NORMAL";	
	/**
	 * A value of 0.0 means "not resolved yet". showRouth sends no directions request while any of
	 * the four start and end coordinates is still exactly 0.0.
	 */
	private double myLocationLat = 0.0,  myLocationLng = 0.0, startLat = 0.0, startLng = 0.0, endLat = 0.0, endLng = 0.0;
	boolean netProvider;
	List<LatLng> polyz;
	RelativeLayout rouths_set_time;
	TextView rouths_travel_time, rouths_set_time_text, rouths_set_time_arrow, rouths_switch_locations_icone, 
		rouths_pon, rouths_tor, rouths_sre, rouths_cet, rouths_pet, rouths_sob, rouths_ned;
	Context con;
	/**
	 * All seven pressed_ flags start true, so a new route is active on every one of them until its
	 * button is toggled. loading stays true until onResume has loaded the route named in the
	 * intent, so that load runs only once per instance.
	 */
	boolean pressed_pon = true, pressed_tor = true, pressed_sre = true, pressed_cet = true, 
		pressed_pet = true, pressed_sob = true, pressed_ned = true, loading = true;
	EditText rouths_start_location, rouths_end_location;
	String startLoc, endLoc, startLocs, endLocs;
	LinearLayout rouths_switch_locations, routh_time_layout, viechle_layout_text, routh_edit_address;
	/**
	 * Set on the first location fix handled with a map present. After that, onLocationChanged
	 * stops moving the camera and setLayout no longer calls locateMe.
	 */
	boolean zoomtolocation = false;
	public static final String PREFS_NAME = "AmzsSettings";
	SharedPreferences settings;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mPrefsEditor;
    /**
     * These are static so that the static setChangedTime can refresh them. They hold the views of
     * the most recently created instance.
     */
    static TextView rouths_time_start;
    static TextView rouths_time_end;
    /**
     * Minutes are kept as two-digit strings and hours without padding, so the labels read like
     * "7:00". Because they are static they outlive an instance, and onCreate and onResume reset
     * them.
     */
    static String minstart = "00";
	static String hourstart = "7";
	static String minend = "00";
	static String hourend = "8";
	Typeface typeFace;
	/**
	 * true for a new route. onResume sets it to false when it loads a stored route, so that
	 * location fixes no longer overwrite the start field.
	 */
	boolean adding = true;
	protected static final int ACTIVITY1 = 1;
	/**
	 * Stays null until drawPath has parsed a response. The confirm press saves only while it is
	 * non-null.
	 */
	JSONObject saveRouth;
	/**
	 * The SharedPreferences slot to write: the first free "savedRouth" index found in onCreate, or
	 * the index passed in the intent when a stored route is edited.
	 */
	int allRouths = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // A window feature must be requested before setContentView adds the content, so this call
	  // has to come first.
	  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	setContentView(R.layout.add_routh);
	  	// setStatusBarColor exists only from API 21, hence the version check.
	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}
	  	con = this.getBaseContext();
	  	// Starts from the position last kept in Traffic_flow's static fields, so a placeholder
	  	// start can be resolved before this screen gets its own fix.
	  	myLocationLat = Traffic_flow.locationLat;
	  	myLocationLng = Traffic_flow.locationLng;
	    typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
	  	mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	  	
		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
	    back_header_layout.setVisibility(View.VISIBLE);
	    	back_header_layout.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			finish();
	    		}
	    	});
	    ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
	    	cancel_header.setVisibility(View.VISIBLE);
	    	cancel_header.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			// With FLAG_ACTIVITY_CLEAR_TOP, an existing Traffic_flow instance is brought
	    			// to the front and the activities above it, this one included, are finished.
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
	    	rouths_set_time_arrow = (TextView) findViewById(R.id.rouths_set_time_arrow);
	  		rouths_set_time_arrow.setTypeface(typeFace);
    	    rouths_switch_locations_icone = (TextView) findViewById(R.id.rouths_switch_locations_icone);
    	    rouths_switch_locations_icone.setTypeface(typeFace);
	    rouths_travel_time = (TextView) findViewById(R.id.rouths_travel_time);
	    rouths_set_time_text = (TextView) findViewById(R.id.rouths_set_time_text);
	    // first free slot for a new saved route
	    for(int i = 0; i<100; i++){
	        if(mPrefs.getString("savedRouth"+i, null)==null){
	        	allRouths = i;
	        	break;
	        }
		}
	    rouths_set_time = (RelativeLayout) findViewById(R.id.rouths_set_time);
	    	rouths_set_time.setVisibility(View.GONE);
    		rouths_set_time.setOnClickListener(new OnClickListener() { 	
    			@Override
				public void onClick(View arg0) {
    				// The same button serves as two steps. The first press shows the time and day
    				// pickers and changes the label to the confirm text. A press while the label
    				// holds that text saves the route and closes the screen, once a route has
    				// been drawn.
    				if(!rouths_set_time_text.getText().toString().contains(getResources().getText(R.string.rouths_confirm_time))){
    					viechle_layout_text.setVisibility(View.GONE);
    			    	routh_time_layout.setVisibility(View.VISIBLE);
    					rouths_set_time_text.setText(getResources().getText(R.string.rouths_confirm_time));
    				}else if(saveRouth != null){
    					
    					// The field texts are saved as read at confirm time. saveRouth already
    					// holds the startLocation and endLocation that drawPath stored from these
    					// variables.
    					startLoc = rouths_start_location.getText().toString();
    					endLoc = rouths_end_location.getText().toString();
			        	
					     try {
							// saveRouth is created only in drawPath. This adds the times and day
							// flags to the points and duration already stored there.
							saveRouth.put("hourstart", hourstart);
							saveRouth.put("minstart", minstart);
							saveRouth.put("hourend", hourend);
							saveRouth.put("minend", minend);
							
							saveRouth.put("pressed_pon", pressed_pon);
							saveRouth.put("pressed_tor", pressed_tor);
							saveRouth.put("pressed_sre", pressed_sre);
							saveRouth.put("pressed_cet", pressed_cet);
							saveRouth.put("pressed_pet", pressed_pet);
							saveRouth.put("pressed_sob", pressed_sob);
							saveRouth.put("pressed_ned", pressed_ned);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					    // Writes under the slot from allRouths, so editing a stored route replaces
					    // it in place. commit writes synchronously before finish closes the
					    // screen.
					    mPrefsEditor = mPrefs.edit();
					    mPrefsEditor.putString("savedRouth"+allRouths, saveRouth.toString());
					    mPrefsEditor.commit();
					         
					    finish();
    				}
    			}
    	     });
    			
    		rouths_start_location = (EditText) findViewById(R.id.rouths_start_location);
    			// The placeholder text is set before the watcher is attached, so no route lookup
    			// starts here. While the field contains this text, showRouth uses the current
    			// location instead of geocoding.
    			rouths_start_location.setText(getResources().getText(R.string.rouths_start_location));
    			
    				rouths_start_location.addTextChangedListener(new TextWatcher() {
					
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						}
					
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
					
						@Override
						public void afterTextChanged(Editable s) {
							// A lookup starts only when both fields are non-empty. Clearing the
							// start field hides the set-time button, while clearing only the end
							// field leaves the screen unchanged.
							startLoc = rouths_start_location.getText().toString();
		    				endLoc = rouths_end_location.getText().toString();
				         	if(startLoc!="" && !startLoc.isEmpty() && startLoc!=null){
				    			if(endLoc!="" && !endLoc.isEmpty() && endLoc!=null){
				    				showRouth();
				    			}
				    		}else{
				    			rouths_set_time.setVisibility(View.GONE);
				    		}
						}
					});
    					
	    rouths_end_location = (EditText) findViewById(R.id.rouths_end_location);
    			rouths_end_location.setText("");
    			rouths_end_location.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
				
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
				
					@Override
					public void afterTextChanged(Editable s) {
						// Same rule as the start field's watcher: showRouth runs only when both
						// fields hold text.
						startLoc = rouths_start_location.getText().toString();
	    				endLoc = rouths_end_location.getText().toString();
			         	if(startLoc!="" && !startLoc.isEmpty() && startLoc!=null){
			    			if(endLoc!="" && !endLoc.isEmpty() && endLoc!=null){
			    				showRouth();
			    			}
			    		}else{
			    			rouths_set_time.setVisibility(View.GONE);
			    		}
					}
				});
    					
		rouths_switch_locations = (LinearLayout) findViewById(R.id.rouths_switch_locations);
	    	rouths_switch_locations.setOnClickListener(new OnClickListener() { 	
    			@Override
				public void onClick(View arg0) {
    				// Each setText below fires that field's watcher. With both fields filled,
    				// showRouth can therefore run up to three times for one swap, each run
    				// starting its own request.
    				startLocs = rouths_start_location.getText().toString();
					endLocs = rouths_end_location.getText().toString();
    				
    				rouths_start_location.setText(endLocs);
    				rouths_end_location.setText(startLocs);
    				
    				showRouth();
    			}
	    	});
	    	
	    routh_edit_address = (LinearLayout) findViewById(R.id.routh_edit_address);
	    
	    routh_time_layout = (LinearLayout) findViewById(R.id.routh_time_layout);
	    viechle_layout_text = (LinearLayout) findViewById(R.id.viechle_layout_text);
	    	// The time and day controls stay hidden until the first press on the set-time button
	    	// swaps them in place of viechle_layout_text.
	    	routh_time_layout.setVisibility(View.GONE);
	    	viechle_layout_text.setVisibility(View.VISIBLE);
	    	
	    	rouths_pon = (TextView) findViewById(R.id.rouths_pon);
	    		rouths_pon.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				// Each day button toggles its flag. true shows the routh_days drawable and
          				// false a plain yellow background; onResume repeats the same mapping when
          				// it loads a route.
          				pressed_pon = !pressed_pon;
          				
          				if(pressed_pon){
	  	    	            rouths_pon.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
          				}else{
          					rouths_pon.setBackgroundColor(con.getResources().getColor(R.color.yellow));
          				}
          				
	    			}
	    		});
	    		
	    	rouths_tor = (TextView) findViewById(R.id.rouths_tor);
	    		rouths_tor.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				pressed_tor = !pressed_tor;
          				
          				if (pressed_tor) {
	  	    	            rouths_tor.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
						}else{
							rouths_tor.setBackgroundColor(con.getResources().getColor(R.color.yellow));
						}
          				
	    			}
	    		});
	    		
	    	rouths_sre = (TextView) findViewById(R.id.rouths_sre);
	    		rouths_sre.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				pressed_sre = !pressed_sre;
          				
          				if (pressed_sre) {
	  	    	            rouths_sre.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
						}else{
							rouths_sre.setBackgroundColor(con.getResources().getColor(R.color.yellow));
						}
          				
	    			}
	    		});
	    		
	    	rouths_cet = (TextView) findViewById(R.id.rouths_cet);
	    		rouths_cet.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				pressed_cet = !pressed_cet;
          				
          				if (pressed_cet) {
	  	    	            rouths_cet.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
						}else{
							rouths_cet.setBackgroundColor(con.getResources().getColor(R.color.yellow));
						}
          				
	    			}
	    		});
	    		
	    	rouths_pet = (TextView) findViewById(R.id.rouths_pet);
	    		rouths_pet.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				pressed_pet = !pressed_pet;
          				
          				if (pressed_pet) {
	  	    	            rouths_pet.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
						}else{
							rouths_pet.setBackgroundColor(con.getResources().getColor(R.color.yellow));
						}
          				
	    			}
	    		});
	    		
	    	rouths_sob = (TextView) findViewById(R.id.rouths_sob);
	    		rouths_sob.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				pressed_sob = !pressed_sob;
          				
          				if (pressed_sob) {
	  	    	            rouths_sob.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
						}else{
							rouths_sob.setBackgroundColor(con.getResources().getColor(R.color.yellow));
						}
          				
	    			}
	    		});
	    		
	    	rouths_ned = (TextView) findViewById(R.id.rouths_ned);
	    		rouths_ned.setOnClickListener(new OnClickListener() { 	
	    			@Override
					public void onClick(View arg0) {
          				pressed_ned = !pressed_ned;
          				
          				if (pressed_ned) {
	  	    	            rouths_ned.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
						}else{
							rouths_ned.setBackgroundColor(con.getResources().getColor(R.color.yellow));
						}
          				
	    			}
	    		});
	    		
	    		rouths_time_start = (TextView) findViewById(R.id.rouths_time_start);
				rouths_time_start.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens SetTime with the current start time. startTime=true tells it which
						// pair of values the result belongs to.
						Intent intent = new Intent(getApplicationContext(), SetTime.class);
						intent.putExtra("hourstart", hourstart); 
						intent.putExtra("minstart", minstart); 
						intent.putExtra("startTime", true); 
		    		  	
		    			startActivity(intent);
					}
				});
				
				rouths_time_end = (TextView) findViewById(R.id.rouths_time_end);
				rouths_time_end.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), SetTime.class);
						// The end time goes out under the same "hourstart"/"minstart" keys; only
						// startTime=false marks it as the end time.
						intent.putExtra("hourstart", hourend); 
						intent.putExtra("minstart", minend); 
						intent.putExtra("startTime", false);
		    			startActivity(intent);
					}
				});
				
				// The static times may still hold values from an earlier instance, so each new
				// screen starts again from 7:00 to 8:00.
				minstart = "00";
				hourstart = "7";
				minend = "00";
				hourend = "8";
				
				rouths_time_start.setText(hourstart+":"+minstart);
				rouths_time_end.setText(hourend+":"+minend);
	}
    
    /**
     * Updates the start or the end pair, chosen by startTime, and pads single-digit minutes. For
     * example, hour 9 and minute 5 with startTime=true give hourstart "9", minstart "05" and the
     * label "9:05".
     */
    public static void setChangedTime(Integer hour, Integer minute, boolean startTime){
		if(startTime){
			hourstart = String.valueOf(hour);
			minstart = String.valueOf(minute);
			if(minstart.length() == 1){
				minstart = "0"+minstart;
			}
		}else{
			hourend = String.valueOf(hour);
			minend = String.valueOf(minute);
			if(minend.length() == 1){
				minend = "0"+minend;
			}
		}
		// Both labels are refreshed whichever pair changed. The static views must already be set
		// by onCreate.
		rouths_time_start.setText(hourstart+":"+minstart);
		rouths_time_end.setText(hourend+":"+minend);
	}
    
    private void showRouth(){

    	// A field showing the placeholder takes the current location, and its startLoc becomes the
    	// reverse-geocoded address text used later by drawPath.
    	if(rouths_start_location.getText().toString().contains(getResources().getText(R.string.rouths_start_location))){
    		startLat = myLocationLat;
    		startLng = myLocationLng;
    		startLoc = ConvertPointToLocation(startLat, startLng);
    	}else{
    		// Uses the first Geocoder match. With no match or an IOException, startLat and
    		// startLng keep their earlier values, which may be 0.0.
    		Geocoder geocoder = new Geocoder(con);
    	    try {
				List<Address> address = geocoder.getFromLocationName(rouths_start_location.getText().toString(), 1);
				if (address.size() > 0) {
					startLat = address.get(0).getLatitude();
					startLng = address.get(0).getLongitude();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		// The end field is tested against the same placeholder string as the start field, so it
		// can also stand for the current location.
		if(rouths_end_location.getText().toString().contains(getResources().getText(R.string.rouths_start_location))){
    		endLat = myLocationLat;
    		endLng = myLocationLng;
    		endLoc = ConvertPointToLocation(endLat, endLng);
    	}else{
    		Geocoder geocoder = new Geocoder(con);
    	    try {
				List<Address> address = geocoder.getFromLocationName(rouths_end_location.getText().toString(), 1);
				if (address.size() > 0) {
					endLat = address.get(0).getLatitude();
					endLng = address.get(0).getLongitude();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		
		// The button is shown before the request is known to go out. It can therefore appear even
		// when a coordinate is still 0.0 and no route is drawn.
		rouths_set_time.setVisibility(View.VISIBLE);
		
		// The request needs a map to draw on and four non-zero coordinates. The result reaches
		// drawPath later, on the UI thread.
		if(map!=null && startLat!=0.0 && startLng!=0.0 && endLat!=0.0 && endLng!=0.0){
            
            String url = makeURL(startLat, startLng, endLat, endLng);
            
            new connectAsyncTask(url).execute();
			
		}
	}
	
	private void setLayout(){
		
		 // getMap() can return null, so every later use of map checks for null.
		 map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap(); 
	  	    
	  	    if (map != null) {
		    	    // The my-location layer must be on for map.getMyLocation() in locateMe to
		    	    // return a fix. The built-in button is hidden.
		    	    map.setMyLocationEnabled(true);
		    	    map.getUiSettings().setMyLocationButtonEnabled(false);
		    	    map.getUiSettings().setCompassEnabled(true);
	  	    }
	  	    
	  	    mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	        
		    Criteria criteria = new Criteria();
		    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		    criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		    criteria.setCostAllowed(false);
		    mLocationManager.getBestProvider(criteria, true);
		    
	        try {
	        	// Network updates every 2000 ms or 2 m. If the provider does not exist, an
	        	// IllegalArgumentException is thrown and netProvider is set to false.
	        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, this);
				netProvider = true;
			} catch (IllegalArgumentException e1) {
				netProvider = false;
			}
	        
	        isOnline();
	       
	        // GPS updates are requested only while the GPS provider is enabled.
	        if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, this);
			}
	        
	        mHandler = new Handler();
	        // The receiver refreshes mCalendar on a time-zone change and calls hasInternet when a
	        // connectivity change leaves an active network.
	        mIntentReceiver = new BroadcastReceiver() {
	        	
		    	    @Override
		    	    public void onReceive(final Context context, Intent intent) {
		          
			    	    final String action = intent.getAction();	
				        
				        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				          ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				          NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
				          if (netInfo != null){
				    	          hasInternet();
				          }
				        }
				        
					    if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
		    	          mCalendar = Calendar.getInstance();
				        }
					    
					    if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
					          mHandler.post(new Runnable() {
					            @Override
					            public void run() {
					          	} 
	    			      });
	              }
    	        } 
	      };
	    	        
	      // Before the first fix, the camera goes to the map's own location or to the fixed
	      // fallback point in locateMe.
	      if(!zoomtolocation){
	    	  if(map!=null){
	    	        locateMe();
	    	  }
	      }
	  	    
	  	    mCalendar = Calendar.getInstance();
	  	    
	  	    filter = new IntentFilter();
	  	    filter.addAction(Intent.ACTION_TIME_TICK);
	  	    filter.addAction(Intent.ACTION_TIME_CHANGED);
	  	    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	  	    filter.addAction(Intent.ACTION_DOCK_EVENT);
	  	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	  	    // The receiver listens for time ticks, time and time-zone changes, dock events and
	  	    // connectivity changes. onStop unregisters it.
	  	    registerReceiver(mIntentReceiver, filter);
	  	    
	}
	
	  /**
	   * Reverse-geocodes one point into a single line. Address lines 0 to
	   * getMaxAddressLineIndex() are joined, each followed by a space. With no result or an
	   * IOException, it returns "".
	   */
	  private String ConvertPointToLocation(double pointlat, double pointlog) {
              String address="";
              Geocoder geoCoder = new Geocoder(
                            con, Locale.getDefault());
              try {
                    List<Address> addresses = geoCoder.getFromLocation(
                                   pointlat, pointlog, 1);
                    if (addresses.size() > 0) 
                    {
                    	// Joins the address lines from 0 up to and including
                    	// getMaxAddressLineIndex(). That index is -1 when there are no lines, so
                    	// the loop is skipped. For example, lines "A" and "B" give "A B ".
                    	for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
                    		address+=addresses.get(0).getAddressLine(index) + " ";
                    }                        
              }
              catch (IOException e) {            
                    e.printStackTrace();
                   
              }   
              return address;
       }
	  
	  public void locateMe() {
		  if(map!=null){
			  // Returns the fix from the map's my-location layer, which may be null before one
			  // arrives.
			  Location currentLoc = map.getMyLocation();  
  	    	  if(currentLoc!=null){
  	    		  LatLng myLocation = new LatLng(currentLoc.getLatitude(),currentLoc.getLongitude());
  	    		  map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0f), 1333, null);
  	    	  }else{
  	    		  // Without a fix, the camera moves to a fixed point at zoom 9 instead of zoom 12,
  	    		  // over the same 1333 ms.
  	    		  NET = new LatLng(46.052473, 14.509196);
  	    		  LatLng net = new LatLng(myLocationLat, myLocationLng);
  	    		  map.animateCamera(CameraUpdateFactory.newLatLngZoom(NET, 9.0f), 1333, null);
  	    	  } 
		  }
     }
	  
	  private void hasInternet(){
	  }
	  
	  @Override
	  protected void onResume() {
	    super.onResume();
	    setLayout();
	    registerReceiver(mIntentReceiver, filter);
	    try {
        	// Asks again with a 3000 ms / 5 m interval, on top of the 2000 ms / 2 m request that
        	// setLayout has just made.
        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000L, 5.0f, this);
			netProvider = true;
		}catch (IllegalArgumentException e1) {
			netProvider = false;
		}
	        
        // GPS updates are requested here only while a network is connected or connecting, a map
        // exists and GPS is enabled.
        if(isOnline()){
        	 if(map!=null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        		 mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5.0f, this);
        }
        
        startLocs = null;
        endLocs = null;
        
        // startLocation, endLocation and allRouths come from the intent that opened this screen to
        // edit a stored route.
        Intent lastIntent = getIntent();
        startLocs = lastIntent.getStringExtra("startLocation"); 
        endLocs = lastIntent.getStringExtra("endLocation"); 
	    // Loads only when both extras are longer than one character and this instance has not
	    // loaded yet. Otherwise each onResume would reset the fields and flags again.
	    if (startLocs != null && endLocs != null)
        	if (startLocs.length()>1 && endLocs.length()>1 && loading) {
        		
        		minstart = "00";
        		hourstart = "7";
        		minend = "00";
        		hourend = "8";
        		
        		rouths_start_location.setText(startLocs);
    			rouths_end_location.setText(endLocs);
        		// Without an "allRouths" extra, the free slot found in onCreate is kept.
        		allRouths = lastIntent.getIntExtra("allRouths",allRouths);
        		adding = false;
        		loading = false;
        		
        		// The stored values replace the intent texts set just above. Without stored JSON,
        		// only the intent texts and the 7:00 to 8:00 defaults remain.
        		String someRouth = mPrefs.getString("savedRouth"+String.valueOf(allRouths), null);
        	    if(someRouth!=null){
        	    	
        	    	try {
							final JSONObject someRouthJson = new JSONObject(someRouth);
							
						  // optString gives "" and optBoolean gives false for a missing key. A
						  // record without flags therefore loads with every day off.
						  startLocs = someRouthJson.optString("startLocation");
  					  endLocs = someRouthJson.optString("endLocation");
  					  hourstart = someRouthJson.optString("hourstart");
  					  minstart = someRouthJson.optString("minstart");
  					  hourend = someRouthJson.optString("hourend");
  					  minend = someRouthJson.optString("minend");
  					  
  					  pressed_pon = someRouthJson.optBoolean("pressed_pon");
  					  pressed_tor = someRouthJson.optBoolean("pressed_tor");
  					  pressed_sre = someRouthJson.optBoolean("pressed_sre");
  					  pressed_cet = someRouthJson.optBoolean("pressed_cet");
  					  pressed_pet = someRouthJson.optBoolean("pressed_pet");
  					  pressed_sob = someRouthJson.optBoolean("pressed_sob");
  					  pressed_ned = someRouthJson.optBoolean("pressed_ned");
  					
						} catch (JSONException e) {
							e.printStackTrace();
						}
        	    	
        	    	// These setText calls fire both watchers, so the route is fetched again and
        	    	// drawPath builds a fresh saveRouth from it.
        	    	rouths_start_location.setText(startLocs);
      			rouths_end_location.setText(endLocs);
      			
      			if(pressed_pon){
	                rouths_pon.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
      			}else{
      				rouths_pon.setBackgroundColor(con.getResources().getColor(R.color.yellow));
      			}
      			if (pressed_tor) {
	                rouths_tor.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
				}else{
					rouths_tor.setBackgroundColor(con.getResources().getColor(R.color.yellow));
				}
      			if (pressed_sre) {
	                rouths_sre.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));  
				}else{
					rouths_sre.setBackgroundColor(con.getResources().getColor(R.color.yellow));
				}
      			if (pressed_cet) {
	                rouths_cet.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
				}else{
					rouths_cet.setBackgroundColor(con.getResources().getColor(R.color.yellow));
				}
      			if (pressed_pet) {
	                rouths_pet.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
				}else{
					rouths_pet.setBackgroundColor(con.getResources().getColor(R.color.yellow));
				}
      			if (pressed_sob) {
	                rouths_sob.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
				}else{
					rouths_sob.setBackgroundColor(con.getResources().getColor(R.color.yellow));
				}
      			if (pressed_ned) {
	                rouths_ned.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.routh_days));   
				}else{
					rouths_ned.setBackgroundColor(con.getResources().getColor(R.color.yellow));
				}
      			
      			// An empty hour, for example from a record without time keys, brings back the 7:00
      			// to 8:00 defaults. The labels are then not updated in that branch.
      			if(hourstart.length()>0 && hourend.length()>0){
      				rouths_time_start.setText(hourstart+":"+minstart);
      				rouths_time_end.setText(hourend+":"+minend);
      			}else{
      				minstart = "00";
  	          		hourstart = "7";
  	          		minend = "00";
  	          		hourend = "8";
      			}
        		
        	    }
        	    
        	    
        	}
	    
	  }
	  
	  @Override
	protected void onPause() {
		super.onPause();
		// Stops the network and GPS updates while paused. onResume requests them again.
		mLocationManager.removeUpdates(this);
	  }
  	
	@Override
	protected void onStop() {
		  super.onStop();
		  if(mIntentReceiver!=null){
			  unregisterReceiver(mIntentReceiver);
		  }
		  mLocationManager.removeUpdates(this);
		  
	}
	
	@Override
	public void onLocationChanged(final Location location) {
		// Every fix updates myLocationLat and myLocationLng, which showRouth uses for a
		// placeholder field.
		myLocationLat = location.getLatitude();
		myLocationLng = location.getLongitude();
		
		if (!zoomtolocation) {
			if (map!=null) {
					LatLng myLocation = new LatLng(location.getLatitude(),location.getLongitude());
	      		    map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0f), 2000, null);
	      		    // Only a new route gets its start field filled. Setting the text fires the
	      		    // watcher and can start a route lookup.
	      		    if(adding){
	      		      	startLoc = ConvertPointToLocation(location.getLatitude(), location.getLongitude());
	      		      	rouths_start_location.setText(startLoc);
	      		    }
	      		    zoomtolocation = true;
			}	
  	    }
		
	}

	@Override
	protected boolean isRouteDisplayed() {
			// MapActivity requires this method; returning false reports that no route is being
			// displayed.
			return false;
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Returns true while the active network is connected or still connecting, and false when
	    // there is no active network.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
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
	 * Puts the coordinates in with Double.toString. For example, (1.5, 2.0, 3.0, 4.25) gives
	 * "...json?origin=1.5,2.0&destination=3.0,4.25&sensor=false&mode=driving&alternatives=true".
	 */
	public static String makeURL (double sourcelat, double sourcelog, double destlat, double destlog ){
	    StringBuilder urlString = new StringBuilder();
	    urlString.append("http://maps.googleapis.com/maps/api/directions/json");
	    urlString.append("?origin=");// from
	    urlString.append(Double.toString(sourcelat));
	    urlString.append(",");
	    urlString
	            .append(Double.toString( sourcelog));
	    urlString.append("&destination=");// to
	    urlString
	            .append(Double.toString( destlat));
	    urlString.append(",");
	    urlString.append(Double.toString(destlog));
	    urlString.append("&sensor=false&mode=driving&alternatives=true");
	    return urlString.toString();
	}

	
	/**
	 * Parses a Directions JSON response and draws the first route on the map. It also rebuilds
	 * saveRouth with the location texts, a shortened duration and every polyline point.
	 */
	public void drawPath(String result) {
		
		List<LatLng> list;
		String durationText = null;
			
		PolylineOptions poly = new PolylineOptions().width(routhWidth).color(Color.RED).geodesic(true);
			
		try {
			    //Tranform the string into a json object
			    final JSONObject json = new JSONObject(result);
			    JSONArray routeArray = json.getJSONArray("routes");
			    // Alternatives are requested, but only the first route (index 0) is used; a
			    // response without routes throws and ends in the catch.
			    JSONObject routes = routeArray.getJSONObject(0);
			    JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
			    String encodedString = overviewPolylines.getString("points");
			    list = decodePoly(encodedString);
			   
			    JSONArray legsArray = routes.getJSONArray("legs");
			    JSONObject legsArray0 = legsArray.getJSONObject(0);
			    // The travel time comes only from the first leg's duration text.
			    JSONObject duration = legsArray0.getJSONObject("duration");
			    durationText = duration.getString("text");
			    
			    // saveRouth is replaced only after the polyline and duration have parsed. If an
			    // earlier step fails, the previous object (or null) remains.
			    saveRouth = new JSONObject();
			    
	            saveRouth.put("startLocation" , startLoc);
	            saveRouth.put("endLocation" , endLoc);
	            // Removes every "s", then "our", then replaces "day" with "dni". For example, "1
	            // hour 5 mins" becomes "1 h 5 min".
	            saveRouth.put("duration" , durationText.replace("s", "").replace("our", "").replace("day", "dni"));
			    
			    for(int z = 0; z<list.size();z++){
			    	LatLng point = list.get(z);
			    	poly.add(point);
			    	// Points are stored as string pairs lat0/lon0, lat1/lon1 and so on. Their
			    	// count follows only from how many numbered keys exist.
			    	saveRouth.put("lat"+String.valueOf(z), String.valueOf(point.latitude));
			    	saveRouth.put("lon"+String.valueOf(z), String.valueOf(point.longitude));
			    }
			    
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		if (map != null && poly != null) {
		    if((durationText!= null)){
		    	// A duration containing "day" stops here without drawing, although saveRouth has
		    	// already been rebuilt and can still be saved.
		    	if(durationText.contains("day")){
		    		return;
		    	}
		    	rouths_travel_time.setText(durationText.replace("s", "").replace("our", "").replace("day", "dni"));
		    }
		    // Clearing first removes the previous polyline and markers. Markers are placed at the
		    // resolved start and end coordinates, not at the polyline's ends.
		    map.clear();
		    map.addPolyline(poly);
		    map.addMarker(new MarkerOptions().position(new LatLng(startLat, startLng)));
	        map.addMarker(new MarkerOptions().position(new LatLng(endLat, endLng)));
		    return;
		}
		
	}
	
	// decodes a Google encoded polyline into points
	private List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		// Each point is two variable-length values, latitude then longitude. Each character minus
		// 63 gives 5 data bits, and values of 0x20 or more mean another chunk follows.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
		        b = encoded.charAt(index++) - 63;
			    result |= (b & 0x1f) << shift;
			    shift += 5;
			} while (b >= 0x20);
			// A zigzag-encoded difference from the previous point: an odd result is negative. For
			// example, "A@" gives 2 (even, so +1) and 1 (odd, so -1), which decode to (0.00001,
			// -0.00001).
			int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			lat += dlat;
			
			shift = 0;
			result = 0;
			do {
			    b = encoded.charAt(index++) - 63;
			    result |= (b & 0x1f) << shift;
			    shift += 5;
			} while (b >= 0x20);
			int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			lng += dlng;
			// The running totals are in units of 1e-5 degrees, so a total of 123456 becomes
			// 1.23456.
			LatLng position = new LatLng((lat / 1E5), (lng / 1E5));
			poly.add(position);
		}
		return poly;
	}
	
	/**
	 * Fetches a URL's response body as text. It is used only from connectAsyncTask's background
	 * thread.
	 */
	public class JSONParser {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        public JSONParser() {

        }

        public String getJSONFromUrl(String url) {
            
            // Making HTTP request
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The Directions URL is sent as a POST with no body; all parameters are in the
                // query string.
                HttpPost httpPost = new HttpPost(url);
                
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();                

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The body is decoded as ISO-8859-1 through a reader with an 8-character buffer,
                // and a "\n" is added after each line. If the request failed, is is null and the
                // exception is only logged.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                json = sb.toString();
                is.close();
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }

            // On any failure the returned text is json's current value, "" on a first call, and
            // never null.
            return json;

        }
    }
    /**
     * Runs the HTTP request off the UI thread, then hands the text to drawPath in onPostExecute,
     * which runs on the UI thread.
     */
    public class connectAsyncTask extends AsyncTask<Void, Void, String>{		
    	
        String url;
        connectAsyncTask(String urlPass){
            url = urlPass;
        }
        @Override
        protected String doInBackground(Void... params) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(url);
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // getJSONFromUrl does not return null, so even "" reaches drawPath, where the parse
            // fails inside its catch.
            if(result!=null){
                drawPath(result);
            }
        }
    }
}
