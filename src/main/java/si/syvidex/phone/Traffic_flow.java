/*
 * Runs the main map screen. It shows a Google map with a traffic tile layer and clustered markers
 * for traffic events, garage groups, autocamps, parking lots and adverts, plus side and bottom
 * panels for profile, road help, layers, calls and place details. onCreate only sets the window
 * and the panel geometry. onResume calls setLayout to wire the views and location updates; when
 * online, it then rebuilds the cluster manager, starts the data tasks and calls add_events, which
 * clears the map and re-adds every enabled layer. A marker tap writes NET, passedAdvertJson and
 * the trafficEvent/amzsEvent fields, which showAdverts reads to fill the bottom panel. Road-help
 * reports go from callClicked through getMemberData and findSelectedCar into an SMS or the
 * assistance client, and much of the state involved (map, NET, mapItems, last location, selected
 * car) is static.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.maps.MapActivity;
import com.google.android.maps.OverlayItem;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen showing traffic events, the traffic tile layer, optional place overlays, autocamps,
 * parking lots and adverts; async tasks report back through their delegate callbacks. It receives
 * location updates itself as a LocationListener.
 *
 * Map screen with slide-in side panels (profile, road help, layers, call, advert) and a dropdown
 * of event-type filters. Each panel has a visible_* flag that must match whether it is on screen,
 * because the open and close paths decide from these flags alone.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse {

	// Name of the preferences file read in onCreate. Several handlers open the literal
	// "AmzsSettings" instead, which names the same file, so the two must stay equal.
	public static final String PREFS_NAME = "AmzsSettings";

	// Set by add_events and read again by the cluster-item click listener for event titles and
	// descriptions. That listener therefore relies on add_events having run at least once in this
	// instance.
	SharedPreferences settings;

	// Set by StartAMZSCallDialog from the roaming check. StartCallDialog uploads or texts a report
	// only while this is false.
	boolean bRoaming;

	// Cluster item for every marker kind. Its position is fixed when it is constructed, and the
	// other fields travel with it to the marker. idSelector names the layer and picks the drawable,
	// and decides how idMarker is read: an event index for traffic events, an offset key for AMZS
	// items, autocamps and parking lots. json is null except for adverts. bitmapPath holds either a
	// file path or a resource id as text.
	public class Place implements ClusterItem {
		public int idMarker=0;
		String idSelector="";
		String json="";
		private final LatLng mPosition;
		public String bitmapPath; 
		/**
		 * pathToFile is stored unchanged. For events, autocamps, parking lots and group items,
		 * callers pass String.valueOf of a drawable id, which the renderer and the click listener
		 * turn back into an int with Integer.parseInt. Adverts pass a real file path instead.
		 */
		public Place(double lat, double lng, String idSelector, int idMarker, String json, String pathToFile) {
			mPosition = new LatLng(lat, lng);
			this.idSelector = idSelector;
			this.idMarker = idMarker;
			this.json = json;
			bitmapPath = pathToFile;
		}

        /**
         * ClusterManager reads this to place and group the item. Because mPosition is final, an
         * item never moves; a new position needs a new Place.
         */
        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }

	// Orders map items by ascending distance
	private final class SortByDistance implements Comparator<MAP_CheckableItem> {
		@Override
		public int compare(MAP_CheckableItem i1, MAP_CheckableItem i2) {
			// Each distance is truncated to int before subtracting, so items whose distances share
			// the same whole part compare equal. For example, 2.9 and 2.1 both become 2 and give
			// 0, and their relative order is then left to the sort.
			return (int) i1.getDistance() - (int) i2.getDistance();
		}
	}

	// Prompt text chosen by StartAMZSCallDialog, depending on whether the phone reports roaming.
	String sCallInfo;
	// Filled by findSelectedCar from the matched vehicle's "myCar" JSON and passed to the
	// assistance request.
	String sMyCarRegistration;
	// Filled by findSelectedCar and placed in both the SMS report body and the assistance request.
	// When no vehicle matches, it keeps whatever an earlier call stored, or null.
	String sMyCarVIN;

	// Filter rows in the dropdown. add_events makes a row visible once an event of its kind
	// exists, and each row's click toggles the matching Selected flag.
	LinearLayout accidentRow,incidentRow,roadworksRow,blockedRow,trafficjamRow,radarRow, truckRow, wrongwayRow;
	ImageView accidentCheckbox,incidentCheckbox,roadworksCheckbox,blockedCheckbox,trafficjamCheckbox,radarCheckbox,narrowCheckbox, truckCheckbox, wrongwayCheckbox;
	ImageView dropdownMenuIcone;
	ScrollView dropdownMenuList;
	ImageView call_icone, advert_header_icone;
	ImageView imageView1;
	// Mirrors whether dropdownMenuList is visible. The dropdown icon flips this flag and the
	// visibility together, so they never disagree.
	boolean dropdownMenuShowing =false;
	// Cleared after add_events has revealed the filter rows once. Later calls in the same instance
	// skip the reveal pass even if new event kinds arrive.
	boolean setFilterRowVisible = true;

	// Event-type filters. They start on, are not saved, and add_events drops any event whose title
	// contains a keyword of a filter that is off.
	boolean accidentSelected = true ;
	boolean blockedSelected = true; 
	boolean incidentSelected = true;
	boolean roadworksSelected = true;
	boolean trafficjamSelected = true;
	boolean radarSelected = true;
	boolean truckSelected = true;
	boolean wrongwaySelected = true;

	// Layer switches loaded from preferences in onCreate; most are read again in onResume.
	// add_events adds a layer only while its switch is true.
	boolean locationsSelected = true;
	boolean eventsSelected = true; 
	boolean trafficSelected = true;
	boolean passengerSelected = false;
	boolean amzsSelected = false;
	boolean societySelected = false;
	boolean servisSelected = false;
	boolean coursesSelected = false;
	boolean schoolSelected = false;
	boolean registrationSelected = false;
	// Read again from preferences on every onResume. When true, displayAdverts adds the advert
	// markers.
	boolean advertsSelected = true;
	// Read in onResume. The 30-second parking reload in getParkingLots keeps going only while this
	// stays true.
	boolean parkinglotsSelected;

	// Position of the last selected place, from a marker tap or a list result. When it is
	// non-null, request 3 in onActivityResult closes an open side panel and showAdverts zooms to
	// it. Opening a list, the header close and back all set it to null, and like and share do
	// nothing while it is null.
	public static LatLng NET;

	// Number chosen by StartAMZSCallDialog: one resource when roaming, another otherwise.
	String mNumberToCall;

	// Static editor on mPrefs, created in onCreate. setHearingImpaired, callClicked and the like
	// button commit through it, so onCreate must have run before any of them.
	static SharedPreferences.Editor edit;
	// Read with integer keys 0 to size-1. showAutoCamps adds item i with idMarker 40000+i, and the
	// click handler subtracts 40000 to get back the same key.
	public static HashMap<Integer, AutoCamp> autoCampsData;
	// Read with keys 0 to size-1. showParkingLots uses idMarker 5000+i, which the click handler
	// turns back into the key by subtracting 5000.
	public static HashMap<Integer, ParkingLot> parkingLotData;
	// Google Map
	public static GoogleMap map;
	// When true, add_events adds a titled marker at the launching intent's lat/lon extras and
	// moves the camera there at zoom 15.
	public static boolean show_parking_place;
	static final int ACTIVITY1 = 1,  ACTIVITY2 =2, ACTIVITY3 =3;

	// Set by locateMe. While it is true, onLocationChanged pans the camera to every new position.
	// Any touch-down in dispatchTouchEvent clears it, so touching the map ends follow mode.
	boolean tracking = false;  
	// Recomputed by getMemberData before each report. It is true only when the padded phone has at
	// least nine non-blank characters and the stored member data parsed.
	boolean bPhoneOk = false;

	// Filled by getMemberData before every report. sMemberId is padded to 11 characters, the
	// length startLoadingUrlOperation tests for.
	String sMemberName = "";
	String sMemberPhone = "";
	String sMemberId = "";

	// Request code for the picture chooser. onActivityResult handles it before its switch, and 30
	// does not clash with the codes 1, 2 and 3 used there.
	static final int SELECT_PICTURE = 30;
	// Static list of garage items, rebuilt by updateGarageDataWithJson. Cluster items store
	// index+3000 or index+4000, and the click listener indexes this list with idMarker minus that
	// offset, so the list order must not change between drawing and tapping.
	public static ArrayList<MAP_CheckableItem> mapItems=new ArrayList<MAP_CheckableItem>();
	// Created in setOverlayD. The refresh runnable notifies it, so refresh needs setOverlayD to
	// have run first.
	private MAP_CheckableItemAdapter itemAdapter;

	// Preferences opened in onCreate and opened again by several handlers. Every one of them uses
	// the same file name.
	SharedPreferences mPrefs; 

	// Base context used to build intents, geocoder and dynamic views.
	Context con;


	ImageView imMapView, user_icone;
	// Map type applied by the map-type button; it is derived from prefValue on each click.
	int mapType;
	// Group index used as scratch by setOverlayD to choose an icon. It is reset for every item.
	int idx;
	int zoom;
	// Index of the vehicle matched by findSelectedCar, or -1. startLoadingUrlOperation reads the
	// car's JSON only when it is not -1.
	int showId;
	int smer = 1;
	// Current map type as text. The button switches it between NORMAL and HYBRID. It is not saved,
	// so each new activity instance starts from NORMAL.
	String prefValue = "MAP_TYPE_NORMAL";

	// Decoded profile picture, scaled to 50 dp in setLayout before rounding.
	Bitmap bitmap=null;
	// Round profile picture produced by setLayout. It is shown both on the header icon and in the
	// profile panel.
	Bitmap output;

	RelativeLayout main_layout;

	private Drawable nullDraw;

	private Drawable drawable1, drawable2, drawable3, drawable4, drawable5;

	int[] allicons;

	// A value of 0.0 in either coordinate means "no fix yet". The share handler falls back to the
	// map's own location in that case; locateMyCar and StartCallDialog treat it as no position.
	public static double locationLat =0.0;
	public static double locationLng =0.0;


	private MAP_MapOverlay itemizedOverlayA1, itemizedOverlayA2, itemizedOverlayA3, itemizedOverlayA4;
	private MAP_MapOverlay itemizedOverlayD1, itemizedOverlayD2, itemizedOverlayD3, itemizedOverlayD4, itemizedOverlayD5;

	// Google MAP variables
	private ClusterManager<Place> mClusterManager;
	// Advert JSON keyed by position in advertArray. Each displayAdverts run creates a new map,
	// which updateMarker fills on the main thread.
	HashMap<Integer, String> mMarkers;

	// Icon font loaded from assets. Single letters set on views with this typeface are drawn as
	// icons from the font rather than as text.
	Typeface typeFace;

	// Records whether network-provider updates could be requested. An IllegalArgumentException
	// from requestLocationUpdates sets it false.
	boolean netProvider=false;

	// Location service used for updates; locationManager below refers to the same system service
	// and is used for provider checks.
	private LocationManager mLocationManager;

	String bestProvider;
	LocationManager locationManager;

	// Screen density, used to scale the cluster icon padding.
	float density; 

	// False until the first location update. setLayout centres on the default point only while it
	// is false, and onLocationChanged pans to the first update once and then sets it.
	boolean zoomtolocation = false;
	Display display;
	// Pixels a touch must travel horizontally between down and up to count as a swipe that closes
	// a panel.
	int swipeThreshold;

	// X of the last touch-down, compared with the touch-up in dispatchTouchEvent.
	float touchx = 0.0F;
	// Null while the advert panel is closed. It holds the camera target to return to when the
	// panel closes.
	LatLng myCurrentView = null;

	// Only ever assigned true, so updateTime always refreshes mCalendar.
	private boolean mLive = true;

	// Broadcast filter built in setLayout. onResume registers the receiver with it again after
	// onPause has unregistered it.
	private IntentFilter filter;

	private BroadcastReceiver mIntentReceiver;

	private Calendar mCalendar;

	// Drawable id for the advert panel icon, set by the marker click listener. It is static, so it
	// keeps the last value, and the icon-download fallback reuses it when it is nonzero.
	static int trafficEventImage =0;
	
	// Accuracy of the last location in metres, truncated to int. It is sent in the SMS report and
	// in the assistance request.
	int accGlobal;

	// Input for showAdverts: advert JSON text, or the text "trafficevent" for markers without
	// JSON. showAdverts does nothing while this is null.
	public static String passedAdvertJson = null;

	// Cached hearing-impaired answer and whether it was already fetched. getHearingImpaired asks
	// only while the second flag is false.
	public static boolean IsHearingImpaired = false;
	public static boolean IsHearingImpairedChecked = false;
	static String user_phone = null;

	// When onResume finds this set, it reopens the call panel with the saved problem and puts
	// smsText on the SMS button. It then clears the flag, so this happens once.
	public static boolean updateSms = false;
	public static String smsText = "";


	// Formats coordinates with at most seven decimals, using the default locale's separator. For
	// example, 46.0524731234 becomes 46.0524731.
	private DecimalFormat df = new DecimalFormat("#.#######");

	// Builds a 256-pixel tile URL for each x, y and zoom. add_events adds it as an overlay while
	// trafficSelected is true.
	private TileProvider tileProvider;

	Activity activity; 

	// Dismissed by updateGarageData when it is showing.
	Dialog progressDialog;

	// Tail of the current advert icon URL, from its last "/" on, so it starts with "/". It is
	// appended to getFilesDir() to name the cached icon file.
	private String iconAdvertPushup;


	// Client used by the membership and benefits rows to look up the member before choosing a
	// screen.
	SOAP_Member_new mMemberSoapClient;

	// Loaded from preferences and possibly overridden by the launching intent. onActivityResult
	// case 1 reads it to decide whether a rejection closes the screen.
	private boolean mHasAgreedWithConditions = false;
	private boolean mHasEnteredMail = true;
	// True from onResume until onPause. It gates the periodic parking reload.
	private boolean refreshParkingLots = true;
	// Set to 32 at the end of setOverlayD.
	int overlayStatus = 0;
	// Cleared after the first garage list is parsed.
	private boolean bFirstLoad = true;

	// Garage client created with this activity at construction. Its cached data fills mapItems.
	private SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);

	// Last known position in microdegrees (degrees times 1e6, truncated). For example, 46.052473
	// degrees gives 46052473. A value of 0 means unknown, and the list handlers then fill it from
	// the map's own location.
	private int MyLocationLat = 0;
	private int MyLocationLng = 0;

	// Replaced from background threads in onResume and add_events, and read by onLocationChanged
	// and displayAdverts. It starts empty, so both loops do nothing before the first fetch.
	JSONArray advertArray = new JSONArray();
	// Maps advert IDs to 0 (seen and drawn) or 1 (popup already shown). It is saved under
	// "displayedAdverts", which onCreate resets to an empty string.
	JSONObject displayedAdvertsJson = new JSONObject();

	RelativeLayout profile_layout = null;
	RelativeLayout roadhelp_layout = null;
	RelativeLayout layers_layout = null;
	RelativeLayout call_layout = null;
	LinearLayout advert_layout = null;
	Button clicker = null;

	boolean visible_profile_layout = false;
	boolean visible_roadhelp_layout = false;
	boolean visible_layers_layout = false;
	boolean visible_call_layout = false;
	boolean visible_advert_layout = false;

	// Hand-off from the marker click listener to showAdverts. showAdverts clears whichever of
	// trafficEvent and amzsEvent it acts on, so each tap's choice is used once.
	boolean trafficEvent = false;
	boolean amzsEvent = false;
	String trafficEventTitle = null;
	String trafficEventText = null;
	String trafficEventTextGroup = null;

	// Holder for the free text of an SMS report. Text set with SetText is read back with GetText
	// while the message body is assembled.
	final CALL_SMS CALL_SMS = new CALL_SMS();

	// Static, so the car chosen in road help survives the screen being made anew when WriteSms
	// returns to it (CLEAR_TOP) and the hearing-impaired SMS can name it.
	static String selectedCar = "";
	// Index of the tapped vehicle row, computed as the row id minus 1000.
	int checkedViechle = 0;
	// Height of the call and advert panels, 60% of the screen. The open panel is shifted up by
	// this much, and the main layout gets an equal bottom margin minus the status bar.
	int panelHeight = 0;
	// Width of the side panels, and the horizontal offset of an open one. It is used as left margin
	// and negated as right margin (or the reverse), so the panel moves without changing its width.
	int panelWidth = 0;
	JSONObject jsonMember = null;

	// Main-thread handler created in setLayout. Background threads post mUpdateIcon and
	// mUpdateResults through it, so it must exist before they finish.
	private Handler mHandler;

	// Client that sends the road-help request. Its errorCode and errorMessage are read by
	// finishAssistanceLoadingProcess.
	private SOAP_Assistance mAssistanceSoapClient;

	// Runs on the main thread through mHandler. It decodes the cached icon file named by
	// iconAdvertPushup into the advert header view.
	Runnable mUpdateIcon = new Runnable() {
		@Override
		public void run() {
			advert_header_icone.setImageBitmap(BitmapFactory.decodeFile(String.valueOf(getFilesDir()) + iconAdvertPushup));
		}
	};

	// Cleared whenever a garage list is parsed.
	boolean mIsGettingData = false;

	// Sorts the map items by distance and refreshes the list
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (!mapItems.isEmpty()) {
				SortByDistance comp = new SortByDistance();
				Collections.sort(mapItems, comp);
			}
			// Both notifications go to the adapter created in setOverlayD, so the list view shows
			// the sorted order.
			itemAdapter.notifyDataSetChanged();
			itemAdapter.notifyDataSetInvalidated();
		}
	};

	// Posted to the main thread after the assistance request, so the toast and the finish run on
	// the UI thread.
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			finishAssistanceLoadingProcess();
		}
	};


	/*
	 * Activity Load Methods
	 */


	@Override
	public void onCreate(Bundle savedInstanceState) {


		// Only the window, preferences and panel geometry are set here. Views and listeners are
		// wired by setLayout, which onResume calls every time the screen comes back.
		super.onCreate(savedInstanceState);

		// Must come before setContentView below; the window cannot accept this feature once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);


		setContentView(R.layout.traffic_flow);

		display = getWindowManager().getDefaultDisplay();

		activity = this; 

		// Status bar colouring needs API 21, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}


		con = this.getBaseContext();
		typeFace=Typeface.createFromAsset(this.getAssets(), "fonts/icones.ttf");
		mMemberSoapClient = new SOAP_Member_new(this);
		density = this.getResources().getDisplayMetrics().density;

		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Agreement and e-mail flags decide below which onboarding screen opens first.
		mHasAgreedWithConditions = mPrefs.getBoolean(MENU_Main.condAgreementVersion, false);
		mHasEnteredMail = mPrefs.getBoolean(MENU_Main.condEnteredMail, true);

		// Layer switches come from the shared settings file, so choices made in the menu screen
		// apply here.
		locationsSelected  = mPrefs.getBoolean(MENU_Main.locationSelector, true);
		eventsSelected  = mPrefs.getBoolean(MENU_Main.eventSelector, true);
		trafficSelected  = mPrefs.getBoolean(MENU_Main.trafficSelector, true);
		passengerSelected  = mPrefs.getBoolean(MENU_Main.passengerSelector, false);
		amzsSelected  = mPrefs.getBoolean(MENU_Main.amzsSelector, false);
		societySelected  = mPrefs.getBoolean(MENU_Main.societySelector, false);
		servisSelected  = mPrefs.getBoolean(MENU_Main.servisSelector, false);
		coursesSelected  = mPrefs.getBoolean(MENU_Main.coursesSelector, false);
		schoolSelected  = mPrefs.getBoolean(MENU_Main.schoolSelector, false);
		registrationSelected  = mPrefs.getBoolean(MENU_Main.registrationSelector, false);

		IsHearingImpaired = mPrefs.getBoolean("IsHearingImpaired", false);
		IsHearingImpairedChecked = mPrefs.getBoolean("IsHearingImpairedChecked", false);

		// Stored phone number. getHearingImpaired needs it to be non-null before it starts a
		// lookup.
		user_phone = mPrefs.getString("user_phone", null);

		// The static editor is created here. Clearing "displayedAdverts" resets which adverts
		// count as shown for this instance; displayAdverts later writes a fresh map under this
		// key.
		edit=mPrefs.edit();
		edit.putString("displayedAdverts", "");
		edit.commit();


		drawable1 = getResources().getDrawable(R.drawable.map_icon1);
		drawable2 = getResources().getDrawable(R.drawable.map_icon2);
		drawable3 = getResources().getDrawable(R.drawable.map_icon3);
		drawable4 = getResources().getDrawable(R.drawable.map_icon4);
		drawable5 = getResources().getDrawable(R.drawable.map_icon5);

		// A fully transparent colour gives these overlays an invisible default marker.
		nullDraw = new ColorDrawable(Color.TRANSPARENT);
		// Each overlay gets the transparent default, so items added without their own marker draw
		// nothing.
		itemizedOverlayD1 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD2 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD3 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD4 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD5 = new MAP_MapOverlay(nullDraw, this);

		mAssistanceSoapClient = new SOAP_Assistance(this);



		// The launching intent may carry "overrideConditions" and later "lat"/"lon" extras, which
		// add_events reads for the parked-car marker.
		Intent lastIntent = getIntent();

		/*
		 * Getting information about user agreement with conditions and if he entered mail
		 * 
		 */

		mHasAgreedWithConditions = lastIntent.getBooleanExtra("overrideConditions", mHasAgreedWithConditions);
		
		mHasAgreedWithConditions = true; 
		
		// Request codes 1 and 2 send the results to the matching cases of onActivityResult, which
		// save the answer or finish this activity.
		if (!mHasAgreedWithConditions) {
			Intent i = new Intent(this, ALL_ConditionsOfUse.class);
			startActivityForResult(i, 1);
		} else {
			if (!mHasEnteredMail) {
				Intent i = new Intent(this, ALL_EnterEmail.class);
				startActivityForResult(i, 2);
			}
		}

		allicons = new int[] {R.drawable.animal, R.drawable.accident,R.drawable.blocked, R.drawable.trafficjam, R.drawable.roadworks, 
				R.drawable.incident, R.drawable.fog, R.drawable.info, R.drawable.radar, R.drawable.rocks, R.drawable.slippery, R.drawable.snow, 
				R.drawable.chains, R.drawable.truck, R.drawable.wind, R.drawable.wrongway};

		//TileProvider variable where we build our url to get tiles from server
		tileProvider = new UrlTileProvider(256, 256) {

			@Override
			public URL getTileUrl(int x, int y, int zoom) {


				// zoom, x and y are passed as the three format arguments in that order. Locale.US
				// keeps the digits ASCII whatever the device language.
				String s = String.format(Locale.US, getString(R.string.traffic_flow_link), zoom, x, y);
				URL url = null;
				try {
					url = new URL(s);
				} catch (MalformedURLException e) {
					// A template that does not form a URL is reported as an unchecked
					// AssertionError rather than returning a null tile URL.
					throw new AssertionError(e);
				}
				return url;
			}
		};


		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		profile_layout = (RelativeLayout) findViewById(R.id.my_profile);
		roadhelp_layout = (RelativeLayout) findViewById(R.id.roadhelp);
		layers_layout = (RelativeLayout) findViewById(R.id.layers_layout);
		call_layout = (RelativeLayout) findViewById(R.id.callamzs);
		advert_layout = (LinearLayout) findViewById(R.id.advert_layout);
		clicker = (Button) findViewById(R.id.clicker);

		// Side panels take 80% of the screen width and bottom panels 60% of its height. For
		// example, a 1080 by 1920 display gives panelWidth 864 and panelHeight 1152.
		panelWidth = (int) (display.getWidth()*0.8);
		panelHeight = (int) (display.getHeight()*0.6);
		profile_layout.getLayoutParams().width = panelWidth;
		// The profile starts one panel width off the left edge. Road help and layers start just
		// past the right edge, and call and advert just below the bottom edge.
		profile_layout.setX(-panelWidth);

		roadhelp_layout.getLayoutParams().width = panelWidth;
		roadhelp_layout.setX(display.getWidth());

		layers_layout.getLayoutParams().width = panelWidth;
		layers_layout.setX(display.getWidth());

		call_layout.getLayoutParams().height = panelHeight;
		call_layout.setY(display.getHeight());

		advert_layout.getLayoutParams().height = panelHeight;
		advert_layout.setY(display.getHeight());

		// For example, panelWidth 864 gives a swipe threshold of 288 px.
		swipeThreshold = panelWidth/3;

	}

	// Starts a lookup only when a phone number is stored and no answer has been saved yet.
	// setHearingImpaired stores an answer and marks it checked, which stops further lookups.
	public static void getHearingImpaired()
	{
		if(user_phone!= null && !IsHearingImpairedChecked)
		{
			GetIsHearingImpaired task = new GetIsHearingImpaired();
			task.execute(new String[] { user_phone });
		}
	}

	// Writes through the static editor made in onCreate, so it needs an instance to have been
	// created in this process.
	public static void setHearingImpaired(boolean hearingImpaired)
	{
		IsHearingImpaired = hearingImpaired ;
		// Both the answer and the checked flag are saved, so later launches skip the lookup.
		edit.putBoolean("IsHearingImpaired", hearingImpaired);
		edit.putBoolean("IsHearingImpairedChecked", true);
		edit.commit();
	}

	// Called from onResume and after a new profile picture is saved. It looks up the map, builds
	// the round profile icon, and wires the profile, call, filter, locate and navigation controls,
	// replacing their earlier listeners.
	private void setLayout(){


		// getMap can return null while the map is not ready; only the camera and UI setup below is
		// skipped in that case.
		map = ((MapFragment) getFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (map != null) {
			
			// Runs only before the first location update. NET is set to the fixed start point, so
			// until something clears it, a request-3 result treats it as a selected place and
			// closes an open side panel.
			if(!zoomtolocation){
			    NET = new LatLng(46.052473, 14.509196);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(NET, 9f));
				map.animateCamera(CameraUpdateFactory.zoomTo(9f), 2000, null);
			}
			
			// The blue location dot is shown, but the built-in button is hidden; the locate_me
			// view calls locateMe instead.
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setCompassEnabled(true);
		}

		imMapView=(ImageView)findViewById(R.id.goMapView);
		imMapView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Flips between NORMAL and HYBRID on each tap, applying the type only when a map
				// exists.
				if ("MAP_TYPE_NORMAL".equals(prefValue)){
		    		mapType=GoogleMap.MAP_TYPE_HYBRID;
		    		prefValue = "MAP_TYPE_HYBRID";
		    		
		    	}else if ("MAP_TYPE_HYBRID".equals(prefValue)){
		    		mapType=GoogleMap.MAP_TYPE_NORMAL;
		    		prefValue = "MAP_TYPE_NORMAL";
		    	}
				if(map!=null){
		    		map.setMapType(mapType);
		    	}			

			}});
		
		// profile pic
		
		user_icone =(ImageView) findViewById(R.id.user_icone);
		user_icone.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The icon dims while pressed.
				// Returning false lets the click listener still receive the tap.
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					user_icone.setAlpha(0.5f);
				}
				if( event.getAction() == MotionEvent.ACTION_UP ){
					user_icone.setAlpha(1.0f);
				}
				return false;
			}
		});
		
		// The picture is the thumbnail that onActivityResult writes to the cache. When the file is
		// missing, fis stays null, decodeStream returns null, and the default image is used below.
		bitmap = null;
		File cacheDir = getBaseContext().getCacheDir();
		File f =new File(cacheDir,"picFacebook");

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		bitmap = BitmapFactory.decodeStream(fis);

		if(bitmap != null){


			Resources r = getResources();
			// Scaled to a 50 dp square. For example, at density 2.0 that is 100 px.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			bitmap = Bitmap.createScaledBitmap(bitmap,size, size, true);

			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// A 25 dp corner radius is half the 50 dp side, so the rounded rectangle drawn is a
			// circle.
			final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps picture pixels only where the circle was painted, cutting the picture
			// to a round shape on a transparent background.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			user_icone.setImageBitmap(output);
		}

		
		// The bundled default image gets the same 50 dp scaling and circular cut.
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.user_imageee);
			Resources r = getResources();
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			bitmap = Bitmap.createScaledBitmap(bitmap,size, size, true);

			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			user_icone.setImageBitmap(output);
		}

		
		imageView1 = (ImageView) findViewById(R.id.profile_user_icone);
		// The profile panel reuses the same rounded bitmap, so both icons always match.
		imageView1.setImageBitmap(output);
		
		// Opens the profile panel. Road help, advert, layers and call panels that are showing are
		// closed first, each through its own flag.
		user_icone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				
				if(visible_roadhelp_layout){
					clicker.setVisibility(Button.GONE);
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
					roadhelp_layout.startAnimation(ani);

					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);
					visible_roadhelp_layout = false;
				}
				
				// Closing the advert panel also returns the camera to the view saved when it
				// opened.
				if (visible_advert_layout == true){					

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
					ani.setFillEnabled(false);

					ani.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							
							
							advert_layout.clearAnimation();

							// Zero margins undo the offset applied when the panel finished
							// opening.
							MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							advert_layout.setLayoutParams(layoutParams);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
					});
					// The main layout's bottom margin, added when the advert panel opened, is
					// removed at once rather than after the slide.
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
					marginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					main_layout.setLayoutParams(layoutParams);
					advert_layout.startAnimation(ani);
					visible_advert_layout = false;
					
					// visible_advert_layout is set only by showAdverts, which saves myCurrentView
					// first, so a target exists here.
					map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
					myCurrentView = null;
				}
				if(visible_layers_layout){
					clicker.setVisibility(Button.GONE);
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
					ani.setFillEnabled(false);

					ani.setAnimationListener(new AnimationListener(){


						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							
							layers_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(layers_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							layers_layout.setLayoutParams(layoutParams);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

					});
					layers_layout.startAnimation(ani);


					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);
					visible_layers_layout = false;
					
				}
				// The call panel closes the same way, and its bottom margin on the main layout is
				// removed immediately.
				if(visible_call_layout){
									
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
					ani.setFillEnabled(false);

					ani.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							call_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(call_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							call_layout.setLayoutParams(layoutParams);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
					marginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					main_layout.setLayoutParams(layoutParams);
					call_layout.startAnimation(ani);
					visible_call_layout = false;
				}
				
				// here goes the profile layout
					
				visible_profile_layout = true;
				// The flag is set before the slide starts. The margins that keep the panel in
				// place are applied only when the animation ends.
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
				ani.setFillEnabled(false);

				ani.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						

						profile_layout.clearAnimation();

						MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
						// Example: panelWidth = 300 gives margins (300, 0, -300, 0). The panel sits
						// 300 px to the right at its full width.
						marginParams.setMargins(panelWidth, 0, -panelWidth, 0);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
						profile_layout.setLayoutParams(layoutParams);
											}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				profile_layout.startAnimation(ani);

				Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out_main);
				main_layout.startAnimation(anima);
				
				
				// The clicker covers the main area while a side panel is open, and tapping it
				// closes the panel. Its listener is replaced each time a panel opens, so it always
				// closes the latest one.
				clicker.setVisibility(Button.VISIBLE);
	            clicker.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					clicker.setVisibility(Button.GONE);
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
					anim.setFillEnabled(false);

					anim.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							profile_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							profile_layout.setLayoutParams(layoutParams);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

					});
					profile_layout.startAnimation(anim);
					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
					main_layout.startAnimation(anima);
					visible_profile_layout = false;
				}
			});
	            
				// The name falls back to "Varni voznik" and the e-mail to empty when nothing is
				// stored.
				mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
				TextView profileUserName = (TextView)  profile_layout.findViewById(R.id.profile_user_name);
				TextView profileEmail = (TextView)  profile_layout.findViewById(R.id.profile_user_email);

				profileUserName.setText((mPrefs.getString("Name", "Varni") + " " +  mPrefs.getString("Lastname", "voznik")));
				profileEmail.setText((mPrefs.getString("Email", "")));
				
				// load profile pick
				imageView1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						Intent chooser = Intent.createChooser(i, "Select Picture");
						// Request code SELECT_PICTURE identifies the picture-picker result when it returns.
						startActivityForResult(chooser, SELECT_PICTURE);
					}
				});
				
				// Empty click listeners on these rows make them consume taps, so touches do not
				// fall through to the map behind the panel.
				LinearLayout profile_header = (LinearLayout) findViewById(R.id.profile_header);
				profile_header.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				LinearLayout profile_name = (LinearLayout) findViewById(R.id.profile_name);
				profile_name.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				LinearLayout profile_line = (LinearLayout) findViewById(R.id.profile_line);
				profile_line.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				// go to settings
				ImageView profile_settings = (ImageView) findViewById(R.id.profile_settings);
				profile_settings.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Settings opens as a plain activity, so its result does not reach
						// onActivityResult.
						Intent i = new Intent(con, Settings.class);
						startActivity(i);
					}					
				});
				LinearLayout profile_notifications = (LinearLayout) findViewById(R.id.profile_notifications);
				profile_notifications.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				// These rows keep their listeners but are hidden from view.
				profile_notifications.setVisibility(View.GONE);
				
				LinearLayout profile_cars = (LinearLayout) findViewById(R.id.profile_cars);
				profile_cars.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(con, MyViechles.class);
						startActivity(i);
					}					
				});
				
				LinearLayout profile_rouths = (LinearLayout) findViewById(R.id.profile_rouths);
				profile_rouths.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				profile_rouths.setVisibility(View.GONE);
				
				LinearLayout profile_locations = (LinearLayout) findViewById(R.id.profile_locations);
				profile_locations.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// NET is cleared before the list opens. Request 3 then finds it non-null
						// only if a place is selected while the list is open.
						NET = null;
						
						Intent adIntent = new Intent(con, MyPlacesList.class);
						if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
						{
							// The microdegree position is taken from the map only when it is still
							// 0. For example, latitude 46.05 gives 46050000. Otherwise the value
							// from onLocationChanged is kept.
							if (MyLocationLat == 0)
								MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);

							if (MyLocationLng == 0)
								MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
						}
						adIntent.putExtra("myLat", MyLocationLat);
						adIntent.putExtra("myLon", MyLocationLng);   										
						startActivityForResult(adIntent, 3);
						
					}				
				});
				
				LinearLayout profile_share = (LinearLayout) findViewById(R.id.profile_share);
				profile_share.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Share falls back to the map's location only when GPS is enabled and the
						// map has a position.
						if( (locationLat == 0.0) || (locationLng == 0.0) ){
							if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && map.getMyLocation() != null){
								locationLat = map.getMyLocation().getLatitude();
								locationLng = map.getMyLocation().getLongitude();	
							}
						}
						if(locationLat != 0.0 && locationLng !=0.0){
							Intent i = new Intent(con, Share.class);
							i.putExtra("latShare", locationLat);
							i.putExtra("lonShare", locationLng);
							startActivity(i);
						}else{
							Toast.makeText(con, "Za deljenje vaše lokacije vklopite GPS.", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				LinearLayout profile_membership = (LinearLayout) findViewById(R.id.profile_membership);
				profile_membership.setOnClickListener(new OnClickListener(){
					@SuppressWarnings("unused")
					@Override
					public void onClick(View arg0) {
						
						// The member lookup runs on a new thread, and the chosen screen is started
						// from that thread.
						Thread t = new Thread(){
							@Override
							public void run() {
								try{
									JSONObject jsonMember = mMemberSoapClient.getMemberInfo(getApplicationContext(),
											mPrefs.getString("user_membership_number", "0"),
											mPrefs.getString("Name", ""),
											mPrefs.getString("Lastname", ""));
									
									// With no stored number, the default "0" has length 1, so
									// login opens whenever the lookup also returned null. Any
									// other outcome opens the card screen.
									if( jsonMember == null && 
											( mPrefs.getString("user_membership_number", "0").length()<=1 || 
													mPrefs.getString("user_membership_number", "0").contains("50000000000")
													) ){
										
										Intent i = new Intent (con, LoginSec.class);
										startActivity(i);

									}else{
														
										Intent i = new Intent (con, MEMBER_Card.class);
										startActivity(i);
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						t.start();
					}					
				});
				
				
				LinearLayout profile_benefits = (LinearLayout) findViewById(R.id.profile_benefits);
				profile_benefits.setOnClickListener(new OnClickListener(){
					@SuppressWarnings("unused")
					@Override
					public void onClick(View arg0) {
						
						Thread t = new Thread(){
							@Override
							public void run() {
								try{
									JSONObject jsonMember = mMemberSoapClient.getMemberInfo(getApplicationContext(),
											mPrefs.getString("user_membership_number", "0"),
											mPrefs.getString("Name", ""),
											mPrefs.getString("Lastname", ""));
									
									// Same check as the membership row; on success it opens the
									// benefits list instead of the card.
									if( jsonMember == null && 
											( mPrefs.getString("user_membership_number", "0").length()<=1 || 
													mPrefs.getString("user_membership_number", "0").contains("50000000000")
													) ){
										
										Intent i = new Intent (con, LoginSec.class);
										startActivity(i);
										
									}else{
										
										Intent i = new Intent (con, MembershipItemBenefits.class);
										i.putExtra("myBenefits", true);
										i.putExtra("title", "myBenefits");
										// Passes the stored "memberId", not the membership number
										// used for the lookup above.
										i.putExtra("MembershipNumber", mPrefs.getString("memberId", "0"));
										startActivity(i);
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						t.start();
					}					
				});
				
				
				// go to roadhelp calls
				LinearLayout profile_roadhelp = (LinearLayout) findViewById(R.id.profile_roadhelp);
				// Road help opens only after the profile slide-out ends, so the two side panels
				// never animate at once. By then the profile flag is false, and roadHelpClicked
				// skips its profile branch.
				profile_roadhelp.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if (visible_profile_layout){	
						clicker.setVisibility(Button.GONE);
						Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
						anim.setFillEnabled(false);

						anim.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								profile_layout.clearAnimation();

								MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
								marginParams.setMargins(0, 0, 0, 0);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
								profile_layout.setLayoutParams(layoutParams);
								
								roadHelpClicked();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

						});
						visible_profile_layout = false;
						profile_layout.startAnimation(anim);
						Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
						main_layout.startAnimation(anima);
						}
					}		
				});			
			}
		});

		
		
		// go to call layout		
		
		call_icone =(ImageView) findViewById(R.id.call_icone);
		call_icone.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ){
					call_icone.setAlpha(0.5f);
				}
				if( event.getAction() == MotionEvent.ACTION_UP ){
					call_icone.setAlpha(1.0f);
				}
				return false;
			}
		});
				
		call_icone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {						
		     	// The call icon leads to the road-help panel; the call panel itself opens from a
		     	// problem row through callClicked.
		     	roadHelpClicked();
			}
		});
	
		dropdownMenuList = (ScrollView)findViewById(R.id.dropdown_menu_list);
		dropdownMenuList.setVisibility(View.GONE);		
		
		// Shows or hides the event-type filter list.
		dropdownMenuIcone = (ImageView)findViewById(R.id.dropdown_menu_icone);
		dropdownMenuIcone.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View arg0) {
				if(dropdownMenuShowing){
					dropdownMenuShowing = false;
					dropdownMenuList.setVisibility(View.GONE);
				}else{
					dropdownMenuShowing = true;
					dropdownMenuList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// checkboxes
		
		accidentRow = (LinearLayout)findViewById(R.id.accident_row);
		accidentCheckbox = (ImageView)findViewById(R.id.accident_checkbox);
		// Each filter row flips its flag, swaps the tick image, and dims the row to half opacity
		// when off. It then calls add_events, which redraws every marker with the new filter. The
		// flags are not saved.
		accidentRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(accidentSelected){
					accidentSelected = false;
					accidentCheckbox.setImageResource(R.drawable.member_available_not01);
					accidentRow.setAlpha(0.5f);
				}else{
					accidentSelected = true;
					accidentCheckbox.setImageResource(R.drawable.member_available01);
					accidentRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		
		blockedRow = (LinearLayout)findViewById(R.id.blocked_row);
		blockedCheckbox = (ImageView)findViewById(R.id.blocked_checkbox);
		// This flag also covers titles containing "narrow", in both the reveal pass and the filter
		// of add_events.
		blockedRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(blockedSelected){
					blockedSelected = false;
					blockedCheckbox.setImageResource(R.drawable.member_available_not01);
					blockedRow.setAlpha(0.5f);
				}else{
					blockedSelected = true;
					blockedCheckbox.setImageResource(R.drawable.member_available01);
					blockedRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		incidentRow = (LinearLayout)findViewById(R.id.incident_row);
		incidentCheckbox = (ImageView)findViewById(R.id.incident_checkbox);
		// In add_events this flag also covers titles with animal, chains, fog, rocks, slippery,
		// snow and wind, and in the filter "info" as well.
		incidentRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(incidentSelected){
					incidentSelected = false;
					incidentCheckbox.setImageResource(R.drawable.member_available_not01);
					incidentRow.setAlpha(0.5f);
				}else{
					incidentSelected = true;
					incidentCheckbox.setImageResource(R.drawable.member_available01);
					incidentRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		roadworksRow = (LinearLayout)findViewById(R.id.roadworks_row);
		roadworksCheckbox = (ImageView)findViewById(R.id.roadworks_checkbox);
		roadworksRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(roadworksSelected){
					roadworksSelected = false;
					roadworksCheckbox.setImageResource(R.drawable.member_available_not01);
					roadworksRow.setAlpha(0.5f);
				}else{
					roadworksSelected = true;
					roadworksCheckbox.setImageResource(R.drawable.member_available01);
					roadworksRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		trafficjamRow = (LinearLayout)findViewById(R.id.trafficjam_row);
		trafficjamCheckbox = (ImageView)findViewById(R.id.trafficjam_checkbox);
		trafficjamRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(trafficjamSelected){
					trafficjamSelected = false;
					trafficjamCheckbox.setImageResource(R.drawable.member_available_not01);
					trafficjamRow.setAlpha(0.5f);
				}else{
					trafficjamSelected = true;
					trafficjamCheckbox.setImageResource(R.drawable.member_available01);
					trafficjamRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		radarRow = (LinearLayout)findViewById(R.id.radar_row);
		radarCheckbox = (ImageView)findViewById(R.id.radar_checkbox);
		// Same toggle as the other rows, for titles containing "radar".
		radarRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(radarSelected){
					radarSelected = false;
					radarCheckbox.setImageResource(R.drawable.member_available_not01);
					radarRow.setAlpha(0.5f);
				}else{
					radarSelected = true;
					radarCheckbox.setImageResource(R.drawable.member_available01);
					radarRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		
		truckRow = (LinearLayout)findViewById(R.id.truck_row);
		truckCheckbox = (ImageView)findViewById(R.id.truck_checkbox);
		// Same toggle, for titles containing "truck".
		truckRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(truckSelected){
					truckSelected = false;
					truckCheckbox.setImageResource(R.drawable.member_available_not01);
					truckRow.setAlpha(0.5f);
				}else{
					truckSelected = true;
					truckCheckbox.setImageResource(R.drawable.member_available01);
					truckRow.setAlpha(1f);
				}
				add_events();
			}
		});
		
		
		wrongwayRow = (LinearLayout)findViewById(R.id.wrongway_row);
		wrongwayCheckbox = (ImageView)findViewById(R.id.wrongway_checkbox);
		// Same toggle, for titles containing "wrongway".
		wrongwayRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(wrongwaySelected){
					wrongwaySelected = false;
					wrongwayCheckbox.setImageResource(R.drawable.member_available_not01);
					wrongwayRow.setAlpha(0.5f);
				}else{
					wrongwaySelected = true;
					wrongwayCheckbox.setImageResource(R.drawable.member_available01);
					wrongwayRow.setAlpha(1f);
				}
				add_events();
			}
		});
		

		
		
		// Network updates are requested every 2 s or 2 m. A device without the network provider
		// throws IllegalArgumentException, which is recorded in netProvider. GPS updates are added
		// only if GPS is enabled at this moment.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		  Criteria criteria = new Criteria();
		    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		    criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		    criteria.setCostAllowed(false);
		    bestProvider = mLocationManager.getBestProvider(criteria, true);
		    try {
		    	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000, 2, this);
		    	netProvider = true;
			} catch (IllegalArgumentException e) {
				netProvider = false;
			}
		    
			  if (mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
				  mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000, 2, this);
			  }
			  // Created here on the main thread. Broadcasts and background work post back through
			  // it.
			  mHandler = new Handler();
		
			    	// Handles connectivity and time broadcasts. Time ticks and changes update
			    	// mCalendar through mHandler, and a zone change replaces the calendar.
			    	mIntentReceiver = new BroadcastReceiver() {
			    		  @Override
			    	        public void onReceive(Context context, final Intent intent) {
			    	            final String action = intent.getAction();
			    	            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			    	                final ConnectivityManager connectivityManager = (ConnectivityManager) context
			    	                        .getSystemService(Context.CONNECTIVITY_SERVICE);
			    	                final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			    	                if (activeNetInfo != null){
			    	                 hasInternet();
			    	                }
			    	                
			    	            }
			    	            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			    	                mCalendar = Calendar.getInstance();
			    	            }
			    	            if (Intent.ACTION_TIME_TICK.equals(action)
			    	                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
			    	                mHandler.post(new Runnable() {
			    	                    public void run() {
			    	                        updateTime();
			    	                    }
			    	                });
			    	            }
			    	        }
			    	    };
			    	    
			    	    // LOCATE BUTTON
			    	    
			    	    ImageView locate_me = (ImageView) findViewById(R.id.locate_me);
			    	    // Locate uses the map's own location, so it works only once GPS is on and
			    	    // the map has a position.
			    	    locate_me.setOnClickListener(new OnClickListener(){
	    	    			
	    	    			@Override
	    	    			public void onClick(View arg0) {
	    	    				locateMe();
	    	    			}
			    	    });
			    	    locate_me.setOnTouchListener(new OnTouchListener() {
	    	    			
	    	    			@Override
	    	    			public boolean onTouch(View v, MotionEvent event) {
	    	    				if( event.getAction() == MotionEvent.ACTION_DOWN ){
	    	    					locate_me.setAlpha(0.5f);
	    	    				}
	    	    				if( event.getAction() == MotionEvent.ACTION_UP ){
	    	    					locate_me.setAlpha(1.0f);
	    	    				}
	    	    				return false;
	    	    			}
			    	    });
			    	    
			    	    
			    	    
			    	    // LOCATE MY CAR BUTTON
			    	    
			    	    ImageView locate_my_car = (ImageView) findViewById(R.id.locate_my_car);
			    	    // The car button opens the parking screen with the last known position, or
			    	    // an error screen when there is none.
			    	    locate_my_car.setOnClickListener(new OnClickListener(){
	    	    		
			    	    	@Override
			    	    	public void onClick(View arg0) {
			    	    		locateMyCar();
			    	    	}
			    	    });
			    	    locate_my_car.setOnTouchListener(new OnTouchListener() {
			    	    	
			    	    	@Override
			    	    	public boolean onTouch(View v, MotionEvent event) {
			    	    		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			    	    			locate_my_car.setAlpha(0.5f);
			    	    		}
			    	    		if( event.getAction() == MotionEvent.ACTION_UP ){
			    	    			locate_my_car.setAlpha(1.0f);
			    	    		}
			    	    		return false;
			    	    	}
			    	    });
						
			    	    	// The navigation text is drawn as an icon from the font and opens the
			    	    	// navigation screen.
			    	    	TextView navigation = (TextView)findViewById(R.id.navigation);
			    	    	navigation.setTypeface(typeFace);
			    	    	navigation.setOnClickListener(new OnClickListener(){ 	    			
		    	    			@Override
		    	    			public void onClick(View v) {
		    	    				getNavigation();
		    	    			}
			    	    	});
			    	    	navigation.setOnTouchListener(new OnTouchListener() {
			    	    		
			    	    		@Override
			    	    		public boolean onTouch(View v, MotionEvent event) {
			    	    			if( event.getAction() == MotionEvent.ACTION_DOWN ){
			    	    				navigation.setAlpha(0.5f);
			    	    			}
			    	    			if( event.getAction() == MotionEvent.ACTION_UP ){
			    	    				navigation.setAlpha(1.0f);
			    	    			}
			    	    			return false;
			    	    		}
			    	    	});

	

	
	        // Listens for minute ticks, time and zone changes, dock events and connectivity
	        // changes. onPause unregisters the receiver.
	        mCalendar = Calendar.getInstance();
	        filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_TIME_TICK);
	        filter.addAction(Intent.ACTION_TIME_CHANGED);
	        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	        filter.addAction(Intent.ACTION_DOCK_EVENT);
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

	        registerReceiver(mIntentReceiver, filter);
	    
}

	// Slides the view out when its x is left of 30% of width; otherwise slides it in. For example,
	// with width 1080, any x below 324 slides out.
	private void showLayoutHorizontal(LinearLayout layout, int width) {
		// For example, with width 1080 a view at x 300 slides out, and one at x 400 slides in.
		if (layout.getX() <  width*0.3) {
            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out_main);

        	layout.startAnimation(ani);
    		
        } else {
        	
        	Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_car_in);

        	ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
        	

        	
        	layout.startAnimation(ani);
        	
        }
	}

	// Closes any other open panel, slides in the road help panel and fills it with the saved vehicles
	private void roadHelpClicked() {
			
		// Closes the profile, advert and call panels if they are open, resetting each flag; the
		// layers panel is not touched here.
		if (visible_profile_layout) {
			
			clicker.setVisibility(View.GONE);
			
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
		
			
			ani.setFillEnabled(false);
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					profile_layout.clearAnimation();
					
	                MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
	                marginParams.setMargins(0, 0, 0, 0);
	                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	                profile_layout.setLayoutParams(layoutParams);
				}
			});
			profile_layout.startAnimation(ani);

			
		    Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
			main_layout.startAnimation(anima);
			
			visible_profile_layout = false;
		    
		
		}
		
		if (visible_advert_layout) {
			
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			

			ani.setFillEnabled(false);
			
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					advert_layout.clearAnimation();
	                MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
	                marginParams.setMargins(0, 0, 0, 0);
	                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	                advert_layout.setLayoutParams(layoutParams);
				}
			});
			
            // The main layout loses the advert panel's bottom margin right away, before the advert
            // slides down.
            MarginLayoutParams marginParams1 = new MarginLayoutParams(main_layout.getLayoutParams());
            marginParams1.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
            main_layout.setLayoutParams(layoutParams1);
            
            advert_layout.startAnimation(ani);
			
			visible_advert_layout = false;
			
			 // Returns the camera to the view saved by showAdverts and forgets it.
			 map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null); 
			myCurrentView = null;
		
		}
		
		if (visible_call_layout) {
			
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
				
			
			ani.setFillEnabled(false);
			
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					call_layout.clearAnimation();
	                MarginLayoutParams marginParams = new MarginLayoutParams(call_layout.getLayoutParams());
	                marginParams.setMargins(0, 0, 0, 0);
	                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	                call_layout.setLayoutParams(layoutParams);
				}
			});
			
            MarginLayoutParams marginParams1 = new MarginLayoutParams(main_layout.getLayoutParams());
            marginParams1.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
            main_layout.setLayoutParams(layoutParams1);
            
            call_layout.startAnimation(ani);
			
			visible_call_layout = false;
		
		}
		
		// Marked open before the slide starts. The final left shift is applied as margins when it
		// ends.
		visible_roadhelp_layout = true;
		
		  Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);

		  ani.setFillEnabled(false);
		  
		  ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					roadhelp_layout.clearAnimation();
			    	
		             MarginLayoutParams marginParams = new MarginLayoutParams(roadhelp_layout.getLayoutParams());
		             // Fill is off, so the view returns to its layout position when the animation
		             // ends. The final offset is applied as margins, shifting the panel left by
		             // panelWidth.
		             marginParams.setMargins(-panelWidth, 0, panelWidth, 0);
		             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		             roadhelp_layout.setLayoutParams(layoutParams);
				}
			});
		  
		  roadhelp_layout.startAnimation(ani);
		  
		  Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out_main);
		  main_layout.startAnimation(anima);
		  
		  // The clicker is looked up again, and its listener is replaced so that it now closes
		  // road help.
		  clicker = (Button)findViewById(R.id.clicker);
			clicker.setVisibility(View.VISIBLE);
		  
		  clicker.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					clicker.setVisibility(View.GONE);
					
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
					

					ani.setFillEnabled(false);
					
					ani.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							roadhelp_layout.clearAnimation();
					    	
				             MarginLayoutParams marginParams = new MarginLayoutParams(roadhelp_layout.getLayoutParams());
				             marginParams.setMargins(0, 0, 0, 0);
				             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				             roadhelp_layout.setLayoutParams(layoutParams);
						}
					});
					roadhelp_layout.startAnimation(ani);
					
					
				    Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima); 
					
					visible_roadhelp_layout = false;
				    
				
				}
			});
		  
		  
		  

			
	      	// Vehicles are stored under viechles_json0, viechles_json1 and so on, checking up to
	      	// 20 keys. Counting stops at the first missing key; for example, keys 0, 1 and 3 give
	      	// a count of 2.
	      	int vehicleCount = 0;
	      	
	      	final ArrayList<String> viechles = new ArrayList<String>();
	      	
	        		for (int x = 0; x < 20; x++) {
	        			if (mPrefs.getString("viechles_json" + x, null) == null) {
	        				vehicleCount = x;
	        				
	        				break;
	        			} 
	        			
	        		}
	        		for (int x = 0; x < vehicleCount; x++) {
	        			
	        			try {
	        				// A vehicle whose JSON lacks a "myCar" object or "model" is skipped
	        				// after a logged stack trace, so later rows shift up by one.
	        				JSONObject jsonRootObject = new JSONObject(mPrefs.getString("viechles_json" + x, ""));
							JSONObject object = jsonRootObject.getJSONObject("myCar");

	        			 	viechles.add(object.getString("model"));
	        			} catch (JSONException e) {
							e.printStackTrace();
						} 
	        		
	        		}
	        		
	        		  
	     	        	
	    ViewGroup myList = (ViewGroup)findViewById(R.id.roadhelp_list);
   	 	// The list is rebuilt each time the panel opens, dropping the earlier rows and their
   	 	// listeners.
   	 	myList.removeAllViews();
	         	int dpAsPixels = 0;
	
	         	
		        for (int i = 0; i < viechles.size(); i++) {
		        	LinearLayout vrsta = new LinearLayout(con);
		        	vrsta.setOrientation(LinearLayout.HORIZONTAL);
		        	// Row ids are 1000+i and tick ids 2000+i, so a row id plus 1000 finds its
		        	// tick. For example, row 1001 gives tick 2001 and vehicle index 1.
		        	vrsta.setId(1000 + i);
		        	vrsta.setGravity(Gravity.CENTER_VERTICAL);
		        	vrsta.setBackgroundResource(R.drawable.button_blue_blue);
		        	final TextView carText = new TextView(con);
					carText.setText(viechles.get(i));
				  LayoutParams smallestParam = new LayoutParams(
			            LinearLayout.LayoutParams.WRAP_CONTENT,
			            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				 
					  carText.setLayoutParams(smallestParam);
					  // The dimension is in pixels and setTextSize expects scaled units, so it is
					  // divided by density. For example, 32 px at density 2 gives 16.
					  carText.setTextSize(con.getResources().getDimensionPixelSize(R.dimen.text_size) / getResources().getDisplayMetrics().density);   
					  carText.setTextColor(Color.WHITE);
					  float scale = getResources().getDisplayMetrics().density;
		              // 15 dp and 10 dp are converted to pixels with rounding; for example,
		              // density 1.5 gives 23 and 15.
		              dpAsPixels = (int) (15 * scale + 0.5f);
					  int dpAsPixels1 = (int) (10 * scale + 0.5f);
					  carText.setPadding(dpAsPixels, dpAsPixels1, 0, dpAsPixels1);
									
					
					vrsta.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {

						 	// Clears every tick, sets the tapped one, and records the row's model
						 	// text as selectedCar for the report.
						 	for (int j=0; j < viechles.size(); j++) {
								 ImageView check = (ImageView)findViewById(2000 + j);
								   check.setImageResource(R.drawable.checkempty);
							 }
							  ImageView check = (ImageView)findViewById(v.getId() + 1000);
							   check.setImageResource(R.drawable.checkchecked);
							   selectedCar = carText.getText().toString();
							   
							   checkedViechle = v.getId() - 1000;
						   }
				   });
				
					LinearLayout space = new LinearLayout(con);			   
					// A spacer with weight 20 against the text's weight 1 pushes the tick to the
					// end of the row.
					LayoutParams par = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                      LinearLayout.LayoutParams.WRAP_CONTENT, 20);
					space.setLayoutParams(par);	
					
					ImageView check = new ImageView(con);
					check.setId(2000 + i);
					
				  LayoutParams small = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					 check.setLayoutParams(small);

					// The first vehicle is preselected, so selectedCar is set whenever at least
					// one vehicle is listed. With none, it keeps its earlier value.
					if (i == 0) {
						 check.setImageResource(R.drawable.checkchecked);
						 selectedCar = carText.getText().toString();
					} else {
						  check.setImageResource(R.drawable.checkempty);
					}
					
					vrsta.addView(carText);
					vrsta.addView(space);
					vrsta.addView(check);
	             	
	             	myList.addView(vrsta);
	
	                 
		        }
	        	
	        	LinearLayout roadhelp_header = (LinearLayout)findViewById(R.id.roadhelp_header);
			   
	        	roadhelp_header.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
	        	
	        	LinearLayout roadhelp_accident = (LinearLayout)findViewById(R.id.roadhelp_accident);
	        	roadhelp_accident.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Each problem row passes its localized label as the problem text, which
						// callClicked saves, shows and sends.
						callClicked(getString(R.string.roadhelp_accident));
					}
				});
	        	
	        	LinearLayout roadhelp_engine = (LinearLayout)findViewById(R.id.roadhelp_engine);
	        	roadhelp_engine.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_engine));
					}
				});
	        	
	        	LinearLayout roadhelp_acumulator = (LinearLayout)findViewById(R.id.roadhelp_acumulator);
	        	roadhelp_acumulator.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_acumulator));
					}
				});
	        	
	        	LinearLayout roadhelp_fuel = (LinearLayout)findViewById(R.id.roadhelp_fuel);
	        	roadhelp_fuel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_fuel));
					}
				});
	        	
	        	LinearLayout roadhelp_keys = (LinearLayout)findViewById(R.id.roadhelp_keys);
	        	roadhelp_keys.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_keys));
					}
				});

	        	LinearLayout roadhelp_rest = (LinearLayout)findViewById(R.id.roadhelp_rest);
	        	roadhelp_rest.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_rest));
					}
				});
		      
       
	}

	//OVERLAY LAYOUT
	
	@SuppressLint("NewApi") private void layersClicked()
	{
		// Toggle: if the layers panel is open, it closes. Otherwise the call, profile, road-help
		// and advert panels are closed first, then layers opens and its rows are bound.
		if (visible_layers_layout)
		{
			//ZAPRI OVERLAYS
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out );
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() 
			{
			    public void onAnimationStart(Animation a) 
			    {
			    }

			    public void onAnimationRepeat(Animation a) 
			    {
			   
			    }

			    public void onAnimationEnd(Animation a) 
			    {
			    	layers_layout.clearAnimation();
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
					params.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
					layers_layout.setLayoutParams(lp);
		        }
			});
			layers_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main );
			main_layout.startAnimation(anima);

			visible_layers_layout = false;
		}
		else
		{
			// The call panel's main-layout margin is cleared immediately, as in the other close
			// paths.
			if (visible_call_layout)
			{
				//SKRIJ CALL LAYOUT
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	call_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						call_layout.setLayoutParams(lp);
			        }
				});
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
				main_layout.setLayoutParams(lp);
				call_layout.startAnimation(ani);

				visible_call_layout = false;
			}
			if (visible_profile_layout)
			{
				//ZAPRI PROFILE LAYOUT
				clicker.setVisibility(View.GONE);
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	profile_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(profile_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						profile_layout.setLayoutParams(lp);
			        }
				});
				profile_layout.startAnimation(ani);
				
				Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main );
				main_layout.startAnimation(anima);

				visible_profile_layout = false;
			}
			if (visible_roadhelp_layout)
			{
				clicker.setVisibility(View.GONE);
				//ZAPRI ROADHELP LAYOUT
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	roadhelp_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(roadhelp_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						roadhelp_layout.setLayoutParams(lp);
			        }
				});
				roadhelp_layout.startAnimation(ani);
				
				Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main );
				main_layout.startAnimation(anima);

				visible_roadhelp_layout = false;
			}
			if (visible_advert_layout)
			{
				//SKRIJ ADVERT LAYOUT
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	advert_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(advert_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						advert_layout.setLayoutParams(lp);
			        }
				});
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
				main_layout.setLayoutParams(lp);
				advert_layout.startAnimation(ani);

				visible_advert_layout = false;
				
				// Returns the camera to the view saved when the advert panel opened.
				map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
				myCurrentView = null;
			}
			
			// ODPRI OVERLAYS
			visible_layers_layout = true;
			// The flag is set before the slide; margins of -panelWidth and panelWidth hold the
			// panel in place once the slide ends.
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() 
			{
			    public void onAnimationStart(Animation a) 
			    {
			    }

			    public void onAnimationRepeat(Animation a) 
			    {
			    }

			    public void onAnimationEnd(Animation a) 
			    {
			    	layers_layout.clearAnimation();
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
					// A left margin of -panelWidth with a matching right margin shifts the panel left
					// and keeps its width. For example, panelWidth = 300 gives margins (-300, 0, 300,
					// 0). Closing sets them back to (0, 0, 0, 0).
					params.setMargins(-panelWidth, 0, panelWidth, 0);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
					layers_layout.setLayoutParams(lp);
		        }
			});
			layers_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out_main );
			main_layout.startAnimation(anima);

			// The clicker is looked up again and now closes the layers panel.
			clicker = (Button) findViewById(R.id.clicker);
			clicker.setVisibility(View.VISIBLE);
			clicker.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					clicker.setVisibility(View.GONE);
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out );
					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() 
					{
					    public void onAnimationStart(Animation a) 
					    {
					    }

					    public void onAnimationRepeat(Animation a) 
					    {
					   
					    }

					    public void onAnimationEnd(Animation a) 
					    {
					    	layers_layout.clearAnimation();
							ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
							params.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
							layers_layout.setLayoutParams(lp);
				        }
					});
					layers_layout.startAnimation(ani);
					
					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main );
					main_layout.startAnimation(anima);

					visible_layers_layout = false;
				}
			});
			
			
			// Each layer row opens a list screen with request code 3 and the current microdegree
			// position. NET is cleared first, so a place chosen in the list can be recognized when
			// the result returns.
			LinearLayout overlay_locations= (LinearLayout) findViewById(R.id.overlay_locations);
			overlay_locations.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					NET = null;
					
					Intent adIntent = new Intent(con, MyPlacesList.class);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					
					adIntent.putExtra("myLat", MyLocationLat);
					adIntent.putExtra("myLon", MyLocationLng);
					startActivityForResult(adIntent, 3);
				}
			});
			
			LinearLayout overlay_info = (LinearLayout) findViewById(R.id.overlay_info);
			overlay_info.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, TRAFFIC_Data.class);
					startActivity(i);
				}
			});
			
			LinearLayout overlay_amzs = (LinearLayout) findViewById(R.id.overlay_amzs);
			overlay_amzs.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					// headerTitle differs per row so the list screen can tell the categories
					// apart.
					i.putExtra("headerTitle", 1);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_servis = (LinearLayout) findViewById(R.id.overlay_servis);
			overlay_servis.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 2);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_courses = (LinearLayout) findViewById(R.id.overlay_courses);
			overlay_courses.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 3);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_school = (LinearLayout) findViewById(R.id.overlay_school);
			overlay_school.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 4);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_registration = (LinearLayout) findViewById(R.id.overlay_registration);
			overlay_registration.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 5);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_benefits = (LinearLayout) findViewById(R.id.overlay_benefits);
			overlay_benefits.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 6);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			// The benefits row keeps a listener but is hidden.
			overlay_benefits.setVisibility(View.GONE);
			
			// Parking and camp rows open their own list screens with the same request code 3, so
			// their results also pass through showAdverts.
			LinearLayout overlay_parking = (LinearLayout) findViewById(R.id.overlay_parking);
			overlay_parking.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, ParkingList.class);
					i.putExtra("headerTitle", 5);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_kapm = (LinearLayout) findViewById(R.id.overlay_kapm);
			overlay_kapm.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, KampList.class);
					i.putExtra("headerTitle", 5);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout layers_header = (LinearLayout) findViewById(R.id.layers_header);
			layers_header.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, Overlay.class);
					startActivity(i);
				}
			});
			
			// These views get the icon font, so their text draws as glyphs; each check view is
			// given the letter "w".
			TextView overlay_title_icone = (TextView) findViewById(R.id.overlay_title_icone);
			overlay_title_icone.setTypeface(typeFace);
			TextView overlay_title_settings = (TextView) findViewById(R.id.overlay_title_settings);
			overlay_title_settings.setTypeface(typeFace);
			TextView icone1 = (TextView) findViewById(R.id.icone1);
			icone1.setTypeface(typeFace);
			TextView overlay_locations_check = (TextView) findViewById(R.id.overlay_locations_check);
			overlay_locations_check.setTypeface(typeFace);
			overlay_locations_check.setText("w");
			TextView icone2 = (TextView) findViewById(R.id.icone2);
			icone2.setTypeface(typeFace);
			TextView icone3 = (TextView) findViewById(R.id.icone3);
			icone3.setTypeface(typeFace);
			TextView overlay_amzs_check = (TextView) findViewById(R.id.overlay_amzs_check);
			overlay_amzs_check.setTypeface(typeFace);
			overlay_amzs_check.setText("w");
			TextView icone6 = (TextView) findViewById(R.id.icone6);
			icone6.setTypeface(typeFace);
			TextView overlay_servis_check = (TextView) findViewById(R.id.overlay_servis_check);
			overlay_servis_check.setTypeface(typeFace);
			overlay_servis_check.setText("w");
			TextView icone7 = (TextView) findViewById(R.id.icone7);
			icone7.setTypeface(typeFace);
			TextView overlay_courses_check = (TextView) findViewById(R.id.overlay_courses_check);
			overlay_courses_check.setTypeface(typeFace);
			overlay_courses_check.setText("w");
			TextView icone8 = (TextView) findViewById(R.id.icone8);
			icone8.setTypeface(typeFace);
			TextView overlay_school_check = (TextView) findViewById(R.id.overlay_school_check);
			overlay_school_check.setTypeface(typeFace);
			overlay_school_check.setText("w");
			TextView icone9 = (TextView) findViewById(R.id.icone9);
			icone9.setTypeface(typeFace);
			TextView overlay_parking_check = (TextView) findViewById(R.id.overlay_parking_check);
			overlay_parking_check.setTypeface(typeFace);
			overlay_parking_check.setText("w");
			TextView icone10 = (TextView) findViewById(R.id.icone10);
			icone10.setTypeface(typeFace);
			TextView overlay_kapm_check = (TextView) findViewById(R.id.overlay_kapm_check);
			overlay_kapm_check.setTypeface(typeFace);
			overlay_kapm_check.setText("w");
			TextView icone11 = (TextView) findViewById(R.id.icone11);
			icone11.setTypeface(typeFace);
			TextView overlay_registration_check = (TextView) findViewById(R.id.overlay_registration_check);
			overlay_registration_check.setTypeface(typeFace);
			overlay_registration_check.setText("w");
			TextView overlay_benefits_check = (TextView) findViewById(R.id.overlay_benefits_check);
			overlay_benefits_check.setTypeface(typeFace);
			overlay_benefits_check.setText("w");
		}
	}

	// Saves the problem, closes road help if it is open, and slides up the call panel. It then
	// centres on the user and binds the call controls. onResume also calls it to restore the panel
	// after the SMS editor.
	private void callClicked(final String problem) {

		// Saved so that onResume can restore the same problem when the SMS editor returns with
		// updateSms set.
		edit.putString("problem", problem);
		edit.commit();

		if (visible_roadhelp_layout) {

			clicker.setVisibility(View.GONE);

			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);

			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					roadhelp_layout.clearAnimation();

					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(roadhelp_layout.getLayoutParams());
					marginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					roadhelp_layout.setLayoutParams(layoutParams);
				}
			});
			roadhelp_layout.startAnimation(ani);

			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
			main_layout.startAnimation(anima);

			visible_roadhelp_layout = false;
		}

		// The flag is set before the slide. The margins that hold the panel up and shrink the main
		// layout are applied when it ends.
		visible_call_layout = true;

		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
		ani.setFillEnabled(false);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Stays 0 when the platform has no status_bar_height dimen, so the main layout
				// then shrinks by the full panelHeight.
				int result = 0;
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					result = getResources().getDimensionPixelSize(resourceId);
				}

				call_layout.clearAnimation();
				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
				// Shifts the call panel up by panelHeight. The main layout below gets a bottom margin
				// of panelHeight minus the status bar, e.g. 300 - 75 = 225 px.
				marginParams.setMargins(0, -panelHeight, 0, panelHeight);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				call_layout.setLayoutParams(layoutParams);

				ViewGroup.MarginLayoutParams mainMarginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				mainMarginParams.setMargins(0, 0, 0, panelHeight - result);
				RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainMarginParams);
				main_layout.setLayoutParams(mainLayoutParams);

			}
		});
		call_layout.startAnimation(ani);

		// The map's location is used only while GPS is enabled. Otherwise the last saved
		// coordinates move the camera, and nothing moves when both saved values are 0.
		Location loc = null;
		if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			loc = map.getMyLocation();
		}
		if (loc != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 12), 1000, null);
			// Saved as float, which keeps about seven significant digits. For example, 46.052473
			// survives, while finer digits may be rounded.
			edit.putFloat("getLatitude", (float) loc.getLatitude());
			edit.putFloat("getLongitude", (float) loc.getLongitude());
			edit
					.commit();
		} else {

		float savedLatitude = mPrefs.getFloat("getLatitude", 0);
		float savedLongitude = mPrefs.getFloat("getLongitude", 0);

		if (savedLatitude != 0 && savedLongitude != 0) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedLatitude, savedLongitude), 12), 1000, null);
		}
		}

		String address;
		if (loc != null) {
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			// The geocoded address is cached, so a later call without a position can still show
			// it. With nothing cached, "Ni lokacije" is shown.
			address = ConvertPointToLocation(latitude, longitude);
			edit.putString("address", address);
			edit.commit();

		} else {
			address = mPrefs.getString("address", null);
			if (address == null) {
				address = "Ni lokacije";
			}
		}

		TextView call_cancel = (TextView) findViewById(R.id.call_cancel);
		call_cancel.setTypeface(typeFace);
		call_cancel.setText("E");
		// Cancel closes the call panel and clears the main layout's bottom margin at once.
		call_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						call_layout.clearAnimation();

						ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
						marginParams.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
						call_layout.setLayoutParams(layoutParams);
					}
				});

				ViewGroup.MarginLayoutParams mainMarginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				mainMarginParams.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainMarginParams);
				main_layout.setLayoutParams(mainLayoutParams);

				call_layout.startAnimation(ani);

				visible_call_layout = false;
			}
		});


		// Empty click listeners make these views consume taps so the map behind does not get them.
		LinearLayout call_header = (LinearLayout) findViewById(R.id.call_header);
		call_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// This local call_layout hides the field of the same name; it is the inner view found by
		// R.id.call_layout, not the panel itself.
		RelativeLayout call_layout = (RelativeLayout) findViewById(R.id.call_layout);
		call_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// Letters drawn as icons through the icon font.
		TextView call_location_icone = (TextView) findViewById(R.id.call_location_icone);
		call_location_icone.setTypeface(typeFace);
		call_location_icone.setText("R");
	
		TextView call_info_icone = (TextView) findViewById(R.id.call_info_icone);
		call_info_icone.setTypeface(typeFace);
		call_info_icone.setText("a");
		
		TextView call_button_icone = (TextView) findViewById(R.id.call_button_icone);
		call_button_icone.setTypeface(typeFace);
		call_button_icone.setText("Z");
		
		TextView call_location = (TextView) findViewById(R.id.call_location);
		call_location.setText(address);
		
		TextView call_info = (TextView) findViewById(R.id.call_info);
		call_info.setText(problem);
		
		// call_sms is used both as the SMS text holder and as the button that opens the SMS
		// editor.
		final Button call_sms = (Button) findViewById(R.id.call_sms);
		RelativeLayout call_button = (RelativeLayout) findViewById(R.id.callamzs_button);
		call_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hearing-impaired users send an SMS report instead of dialling. The letters Č, Š,
				// Ž, Đ and Ć and their lower-case forms all become upper-case C, S, Z, D and C;
				// for example, "Čas" becomes "Cas".
				if (IsHearingImpaired) {
					SmsManager sms = SmsManager.getDefault();
					String sendData=call_sms.getText().toString().replaceAll("Č", "C").replaceAll("Š", "S").replaceAll("Ž", "Z").replaceAll("Đ", "D").replaceAll("Ć", "C").replaceAll("č", "C").replaceAll("š", "S").replaceAll("ž", "Z").replaceAll("đ", "D").replaceAll("ć", "C");
					CALL_SMS.SetText(sendData);
					getMemberData();
					// getMemberData and findSelectedCar must run before the body is built, because
					// it uses the sMemberId and sMyCarVIN they set.
					findSelectedCar();
					// Body fields are member id, latitude, longitude, VIN, accuracy, "EC" plus
					// problem, and free text, separated by "/" and ending in "#". padRight only
					// pads, so 46.052473 (nine characters) stays whole, while 0.0 becomes "0.0"
					// plus five spaces.
					sendData="" + sMemberId + "/" + padRight(String.valueOf(locationLat),8) + "/" + padRight(String.valueOf(locationLng),8) + "/" + sMyCarVIN + "/" + accGlobal + "/EC" + problem+"/"+CALL_SMS.GetText() + "#";
						sendData=sendData.replaceAll("Č", "C").replaceAll("Š", "S").replaceAll("Ž", "Z").replaceAll("Đ", "D").replaceAll("Ć", "C").replaceAll("č", "C").replaceAll("š", "S").replaceAll("ž", "Z").replaceAll("đ", "D").replaceAll("ć", "C");
					Toast.makeText(getApplicationContext(), "Pošiljam SMS:" + sendData, Toast.LENGTH_SHORT).show();
					
					sms.sendTextMessage(getApplicationContext().getString(R.string.call_SMS_GluhiKC), null, sendData, null, null);
				} else {
				
				// Otherwise a report is attempted through StartAMZSCallDialog, and the dialler
				// opens with the number filled in; ACTION_DIAL does not place the call itself.
				StartAMZSCallDialog(problem);
				
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:1987"));
				startActivity(i);
				}
			}
		});
		
		// In SMS mode the button text changes, the problem label is hidden, and the editable SMS
		// button is shown.
		if (IsHearingImpaired) {
			TextView call_button_text = (TextView) findViewById(R.id.call_button_text);
			call_button_text.setText(getResources().getString(R.string.call_button_text_sms));
			TextView call_button_text_bottom = (TextView) findViewById(R.id.call_button_text_bottom);
			call_button_text_bottom.setVisibility(View.GONE);
			call_info.setVisibility(View.INVISIBLE);
			call_sms.setVisibility(View.VISIBLE);
			// Opens the text editor with the button's current text. onResume puts the edited text
			// back when updateSms is set.
			call_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent mainIntent;
			        mainIntent = new Intent(Traffic_flow.this, WriteSms.class);
			        mainIntent.putExtra("headerIcone", "Z");
			        mainIntent.putExtra("headerText",getResources().getString(R.string.call_button_text_sms));
			        mainIntent.putExtra("mainText", call_sms.getText().toString());
			        startActivity(mainIntent);
				}

				});
		}

	}

	// Reverse-geocodes one result and joins its address lines with spaces, leaving a trailing
	// space. It returns an empty string when nothing is found or the lookup throws IOException.
	private String ConvertPointToLocation(double latitude, double longitude) {
        String address = "";
        Geocoder geoCoder = new Geocoder(con , Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);

            if (addresses.size() > 0) {
                for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
                    address += addresses.get(0).getAddressLine(index) + " ";
            }
        }
        catch (IOException e) {e.printStackTrace();}

        return address ;
    }
	
	public void locateMe() {

		// Needs a map and enabled GPS. tracking is set even before the map has a position, so
		// later updates in onLocationChanged still follow the user.
		if (map != null && locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Location loc = map.getMyLocation();
			tracking = true;
			if (loc != null) {
				LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 12), 1333, null);
			}
		}
	}

	// Opens the parking screen with the last known position. Without one, an error screen is
	// started from a new thread. Request code 1 is shared with the conditions screen, so this
	// result also runs case 1 of onActivityResult.
	public void locateMyCar() {
		if (locationLat != 0 && locationLng != 0) {
			Intent i = new Intent(this, Parking.class);
			i.putExtra("locationLat", locationLat);
			i.putExtra("locationLng", locationLng);
			startActivityForResult(i, 1);
		} else {
			Thread t = new Thread() {
				@Override
				public void run() {
					Intent mainIntent = new Intent(Traffic_flow.this, Notification.class);
					mainIntent.putExtra("headerIcone", "r");
					mainIntent.putExtra("headerText", "Napaka");
					mainIntent.putExtra("mainText",
							"Lokacije ni mogoče pridobiti, preverite ali imate vključen GPS. Prosim poskusite ponovno čez nekaj sekund.");
					startActivity(mainIntent);
				}

			};
			t.start();
		}
	}

	// Opens the navigation settings screen; its result is not awaited.
	public void getNavigation() {
		Intent i = new Intent(con, SetNavigation.class);
		startActivity(i);

	}

	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode,resultCode,intent);
		// Request SELECT_PICTURE returns a picked image. It is written twice to the cache, first at full size
		// and then as an 80 dp square thumbnail, before setLayout is called.
		if(resultCode==RESULT_OK && requestCode==SELECT_PICTURE){
		Uri selectedImageUri = intent.getData();
		Bitmap bitmapSet = null;
		try {
			bitmapSet = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bitmapSet != null) {
			
			// A full-size copy is kept as picFacebookOriginal. setLayout reads only the thumbnail
			// saved as picFacebook below.
			File originalCacheDir = new File(this.getBaseContext().getCacheDir(),"");
			File originalFile = new File(originalCacheDir, "picFacebookOriginal");

			FileOutputStream out = null;

			try {

				out = new FileOutputStream(originalFile);
				bitmapSet.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			// 80 dp at density 3 is 240 px. extractThumbnail crops around the centre to that
			// square.
			int Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			bitmapSet = ThumbnailUtils.extractThumbnail(bitmapSet, Size, Size);
			File cacheDir = new File(this.getBaseContext().getCacheDir(),"");
			File f = new File(cacheDir, "picFacebook");
	 
			try {
				
				out = new FileOutputStream(f);
				bitmapSet.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
	 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Redraws the profile icons from the new thumbnail. It also rebinds every listener
			// that setLayout owns.
			setLayout();
		}
		}
		
	// Runs for every request code, including SELECT_PICTURE after the image handling above; codes with no case
	// do nothing here.
	switch (requestCode) {
		// Result code 1 means accepted. Any other code while not yet agreed saves false, shows a
		// toast and closes this screen; otherwise agreement is saved as true.
		case 1: {
			if (resultCode != 1 && !mHasAgreedWithConditions) {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", MODE_PRIVATE).edit();
				editor.putBoolean(MENU_Main.condAgreementVersion, false);
				editor.commit();
				Toast.makeText(Traffic_flow.this, R.string.all_conditionsofuse_reject_message, Toast.LENGTH_LONG).show();
				finish();
			} else {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", MODE_PRIVATE).edit();
				editor.putBoolean(MENU_Main.condAgreementVersion, true);
				editor.commit();
				mHasAgreedWithConditions = true;

			}
			break;
		}

		// Result code 1 means an e-mail was entered: the flag is saved and the member form opens.
		// Any other code saves false and closes this screen.
		case 2: {
			if (resultCode == 1) {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", MODE_PRIVATE).edit();
				editor.putBoolean(MENU_Main.condEnteredMail, true);
				editor.commit();

				Intent mainIntent = new Intent(Traffic_flow.this, MEMBER_MainForm.class);
				startActivity(mainIntent);

			} else {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", MODE_PRIVATE).edit();
				editor.putBoolean(MENU_Main.condEnteredMail, false);
				editor.commit();
				Toast.makeText(Traffic_flow.this, R.string.all_enter_email_reject_message, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}
		// With a place selected (NET set), only the first open panel in the order profile, road
		// help, call, layers is closed. showAdverts then runs even without NET and acts only when
		// passedAdvertJson is set.
		case 3 : {
			if (NET != null) {

				if (visible_profile_layout) {

					clicker.setVisibility(View.GONE);

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);

					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							profile_layout.clearAnimation();

							ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(profile_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							profile_layout.setLayoutParams(layoutParams);
						}
					});
					profile_layout.startAnimation(ani);

					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
					main_layout.startAnimation(anima);

					visible_profile_layout = false;
				} else if (visible_roadhelp_layout) {

					clicker.setVisibility(View.GONE);

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);

					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							roadhelp_layout.clearAnimation();

							ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(roadhelp_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							roadhelp_layout.setLayoutParams(layoutParams);
						}
					});
					roadhelp_layout.startAnimation(ani);

					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);

					visible_roadhelp_layout = false;
				} else if (visible_call_layout) {

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							call_layout.clearAnimation();

							ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout
									.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							call_layout.setLayoutParams(layoutParams);
						}
					});

					ViewGroup.MarginLayoutParams mainMarginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
					mainMarginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainMarginParams);
					main_layout.setLayoutParams(mainLayoutParams);

					call_layout.startAnimation(ani);

					visible_call_layout = false;
				} else if (visible_layers_layout) {

					clicker.setVisibility(View.GONE);

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);

					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							layers_layout.clearAnimation();

							ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layers_layout
									.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							layers_layout.setLayoutParams(layoutParams);
						}
					});
					layers_layout.startAnimation(ani);

					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);

					visible_layers_layout = false;
				}
			}
			showAdverts();
			break;
		}
		
		default:
			break;
		}

	}

	// Opens the bottom detail panel for the last selection. It zooms to NET and closes the call
	// panel, then slides the advert panel up unless it is already up. Finally it rebinds the panel
	// buttons and fills the text from the event fields or from the advert JSON.
	private void showAdverts() {
		if(passedAdvertJson != null){
			// The camera target is saved only when nothing is saved yet, so repeated calls keep
			// the view from before the first advert; every close handler restores it and resets
			// it to null, so it is saved without NET too.
			if (myCurrentView == null) {
				myCurrentView = map.getCameraPosition().target;
			}
			// Zoom 17 centres closely on the selected place; without NET the camera stays where it
			// is.
			if (NET != null) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(NET, 17), 1000, null);
			}
			if(visible_call_layout){
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out);
				ani.setFillEnabled(false);
				ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation){
				// Animation is over - take care of things
					call_layout.clearAnimation();
					MarginLayoutParams marginParams = new MarginLayoutParams(call_layout.getLayoutParams());
				    marginParams.setMargins(0, 0, 0, 0);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    call_layout.setLayoutParams(layoutParams);
				}
				@Override public void onAnimationStart(Animation animation){}
				@Override public void onAnimationRepeat(Animation animation){}
				});
				MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
			    marginParams.setMargins(0, 0, 0, 0);
			    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			    main_layout.setLayoutParams(layoutParams);
				call_layout.startAnimation(ani);
				visible_call_layout = false;
			}
			// An already open panel is not animated again; only its contents and listeners are
			// refreshed below.
			if(!visible_advert_layout){
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in);
				ani.setFillEnabled(false);
				ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation){
					int result = 0;
					// Status bar height is looked up by name; if the resource is absent, result
					// stays 0 and the full panelHeight is used.
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						result = getResources().getDimensionPixelSize(resourceId);
					}
					advert_layout.clearAnimation();
					MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
				    // The advert panel is moved up by panelHeight with an equal bottom margin, so it
				    // sits higher without changing its height.
				    marginParams.setMargins(0, (-panelHeight), 0, panelHeight);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    advert_layout.setLayoutParams(layoutParams);
				    MarginLayoutParams marginParams1 = new MarginLayoutParams(main_layout.getLayoutParams());
					// For example, panelHeight 400 and a 24 px status bar leave a bottom margin of 376
					// on the main layout.
					marginParams1.setMargins(0, 0, 0, panelHeight-result);
				    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
				    main_layout.setLayoutParams(layoutParams1);
				}
				@Override public void onAnimationStart(Animation animation){}
				@Override public void onAnimationRepeat(Animation animation){}
				});
				advert_layout.startAnimation(ani);
				visible_advert_layout = true;
			} 
			TextView call_cancel = (TextView)findViewById(R.id.call_cancel);
			call_cancel.setTypeface(typeFace);
			call_cancel.setText("E");
			// R.id.call_cancel is the same view callClicked binds, so this listener replaces that
			// one and now closes the advert panel.
			call_cancel.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out);
					ani.setFillEnabled(false);
					ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation){
						advert_layout.clearAnimation();
						MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
					    marginParams.setMargins(0, 0, 0, 0);
					    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					    advert_layout.setLayoutParams(layoutParams);
					}
					@Override public void onAnimationStart(Animation animation){}
					@Override public void onAnimationRepeat(Animation animation){}
					});
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
				    marginParams.setMargins(0, 0, 0, 0);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    main_layout.setLayoutParams(layoutParams);
					advert_layout.startAnimation(ani);
					visible_advert_layout = false;
					map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
					myCurrentView = null;
				}
			});	
			RelativeLayout advert_header = (RelativeLayout)findViewById(R.id.advert_header);
			advert_header.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					//ignore this event
				}
			});
			RelativeLayout adverts_layout = (RelativeLayout)findViewById(R.id.adverts_layout);
			adverts_layout.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					//ignore this event
				}
			});
			TextView advert_header_text = (TextView)findViewById(R.id.advert_header_text);
			TextView advert_header_text_small = (TextView)findViewById(R.id.advert_header_text_small);
			TextView call_location = (TextView)findViewById(R.id.call_location_pushup);
			TextView call_info = (TextView)findViewById(R.id.call_info_pushup);
			TextView call_info_text = (TextView)findViewById(R.id.call_info_text);
			TextView advert_header_close = (TextView)findViewById(R.id.advert_header_close);
			advert_header_close.setTypeface(typeFace);
			// The header close also clears NET, unlike the cancel view, so like and share stop
			// working until the next selection.
			advert_header_close.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out);
					ani.setFillEnabled(false);
					ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation){
						advert_layout.clearAnimation();
						MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
					    marginParams.setMargins(0, 0, 0, 0);
					    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					    advert_layout.setLayoutParams(layoutParams);
					}
					@Override public void onAnimationStart(Animation animation){}
					@Override public void onAnimationRepeat(Animation animation){}
					});
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
				    marginParams.setMargins(0, 0, 0, 0);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    main_layout.setLayoutParams(layoutParams);
					advert_layout.startAnimation(ani);
					visible_advert_layout = false;
					map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
					myCurrentView = null;
					NET = null;
				}
			});
			TextView like_advert = (TextView)findViewById(R.id.like_advert);
			like_advert.setTypeface(typeFace);
			like_advert.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v) {
					// With the place cleared (header close, back) there is nothing to save.
					if (NET == null)
						return;
					// saved to saved places
					int allPlaces = 0;
					// Saved places use keys savedPlaces0 to savedPlaces99. The new one takes the
					// first free index; for example, with 0 to 2 used, it is saved as
					// savedPlaces3.
					for(int i=0; i<100; i++){
						String tempHold = mPrefs.getString("savedPlaces" + i, null);
						if(tempHold==null){
							allPlaces = i;
							break;
						}
					}
					// Fields are copied with optString, so a key the advert lacks is stored as an
					// empty string.
					JSONObject js = new JSONObject();
					try {
						JSONObject jSONObject = new JSONObject(passedAdvertJson);
						js.put("nameLocation", jSONObject.optString("BusinessTitle"));
						js.put("address", jSONObject.optString("BusinessSubtitle"));
						js.put("infoText", jSONObject.optString("BusinessPhone"));
						js.put("latitude", NET.latitude);
						js.put("longitude", NET.longitude);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The static editor is replaced by a new one on the same file, which later
					// users of edit then share.
					edit = mPrefs.edit();
					edit.putString("savedPlaces" + allPlaces, js.toString());
					edit.commit();
				}
			});
			// Share passes the selected place's coordinates, not the user's own location.
			TextView share_advert = (TextView)findViewById(R.id.share_advert);
			share_advert.setTypeface(typeFace);
			share_advert.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v) {
					// With the place cleared (header close, back) there is nothing to share.
					if (NET == null)
						return;
					Intent i = new Intent(con, Share.class);
					i.putExtra("latShare", NET.latitude);
					i.putExtra("lonShare", NET.longitude);
					startActivity(i);
				}
			});
			TextView adv_location_icone = (TextView)findViewById(R.id.adv_location_icone);
			adv_location_icone.setTypeface(typeFace);
			TextView adv_info_icone = (TextView)findViewById(R.id.adv_info_icone);
			adv_info_icone.setTypeface(typeFace);
			advert_header_icone = (ImageView)findViewById(R.id.advert_header_icone);
			// Traffic, autocamp and parking selections hide the advert block and show the title,
			// text and icon. The text view becomes visible only when the text is longer than one
			// character.
			if(trafficEvent){
				trafficEvent = false;
				adverts_layout.setVisibility(View.GONE);
				advert_header_text.setText(trafficEventTitle);
				call_info_text.setText(trafficEventText);
				if(call_info_text.getText().toString().length()>1){
					call_info_text.setVisibility(View.VISIBLE);
				}
				advert_header_text_small.setVisibility(View.GONE);
				advert_header_icone.setImageResource(trafficEventImage);
			}else if(amzsEvent){
				amzsEvent = false;
				adverts_layout.setVisibility(View.VISIBLE);
				advert_header_text.setText(trafficEventText);
				call_location.setText(trafficEventTitle);
				call_info_text.setText("");
				call_info.setText(trafficEventTextGroup);
				advert_header_text_small.setVisibility(View.GONE);
				advert_header_icone.setImageResource(trafficEventImage);
			}else{
				// Adverts keep the advert block visible; their texts are filled from the JSON
				// below.
				adverts_layout.setVisibility(View.VISIBLE);
			}
			// Advert fields are filled only for real advert JSON. The match ignores case and looks
			// anywhere in the text, so the "trafficevent" placeholder from the click handler skips
			// this block.
			if(!(passedAdvertJson.toLowerCase().contains("trafficevent"))){
				try {
					final JSONObject jSONObject = new JSONObject(passedAdvertJson);
					advert_header_text.setText(jSONObject.optString("BusinessTitle"));
					advert_header_text_small.setText(jSONObject.optString("BusinessSubtitle"));
					// optString returns an empty string for a missing key, so the length test
					// alone decides whether "Tel:" is shown.
					String bPhone = jSONObject.optString("BusinessPhone");
					if(bPhone != null && bPhone.length()>0){
						call_location.setText(jSONObject.optString("OneLineAddress") + "\n" + "Tel: " + jSONObject.optString("BusinessPhone"));
					}else{
						call_location.setText(jSONObject.optString("OneLineAddress"));
					}
					call_info.setText(jSONObject.optString("AdvertTitle"));
					call_info_text.setText(jSONObject.optString("AdvertText"));
					// With no advert text, the text view is hidden and the adverts area is
					// stretched to fill its parent.
					if(call_info_text.getText().toString().length()<1){
						call_info_text.setVisibility(View.GONE);
						RelativeLayout adverts_layout1 = (RelativeLayout)findViewById(R.id.adverts_layout);
						LinearLayout.LayoutParams paramsAdvert = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						adverts_layout1.setLayoutParams(paramsAdvert);
					}
					//download the advert icon in the background
					new Thread() {
					    // The icon is fetched off the main thread; the view is changed only
					    // through mHandler or runOnUiThread.
					    public void run() {
					    	try {
					    		
					    		// Keeps the URL from its last "/" on. For example, a URL ending in
					    		// "/icons/shop.png" gives "/shop.png", so the file lands directly
					    		// in getFilesDir().
					    		iconAdvertPushup = jSONObject.getString("BusinessIconURL").substring(jSONObject.getString("BusinessIconURL").lastIndexOf("/"));
					    		if(iconAdvertPushup != ""){
					    			File advertFile = new File(getFilesDir() + iconAdvertPushup);
									if (!advertFile.exists() || !advertFile.isDirectory()) {
										//download file
										InputStream in = new BufferedInputStream(new URL(jSONObject.getString("BusinessIconURL")).openStream());
										OutputStream out = new BufferedOutputStream(new FileOutputStream(getFilesDir() + iconAdvertPushup));

										for (int i; (i = in.read()) != -1;) {
											out.write(i);
										}
										in.close();
										out.close();
										
										// The icon is copied byte by byte into the files
										// directory, then shown from there on the main thread.
										mHandler.post(mUpdateIcon);
									}else{
										mHandler.post(mUpdateIcon);
									}
					    		}
					    	} catch (Exception e) {
					    		// The fallback icon is set on the UI thread, as views may not be
					    		// changed from this download thread.
					    		runOnUiThread(new Runnable() {
					    			public void run() {
					    				advert_header_icone.setImageResource(R.drawable.map_icon1);
					    				if(trafficEventImage != 0){
					    					advert_header_icone.setImageResource(trafficEventImage);
					    				}
					    			}
					    		});
					    		e.printStackTrace();
					    	}
					    }
					}.start();
				} catch (Exception      e) {
					e.printStackTrace();
				}
			}
		}
 	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		// Every return to the screen rebuilds it. setLayout rewires the views; then, when online
		// with a map, the clusters and data tasks restart and the markers are redrawn.
		super.onResume();
		
		// Re-arms the parking reload loop that onPause stopped.
		refreshParkingLots=true;

		setLayout();

		advertsSelected = mPrefs.getBoolean(MENU_Main.advertsSelector, true);

		getHearingImpaired();
		registerReceiver(mIntentReceiver, filter);
		// Network updates every 3 s or 5 m, replacing the 2 s and 2 m request that setLayout just
		// made for this same listener.
		try {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 3000, 5, this);
			netProvider = true;
		} catch (IllegalArgumentException e) {
			netProvider = false;
		}
		// With no network or no map, none of the layers is rebuilt on this resume.
		if (isOnline()) {
			if (map != null) {
				// Alert texts are fetched on every online resume until one run stores them and
				// saves "updateAlert" as false.
				if (mPrefs.getBoolean("updateAlert", true))
					alert();

				// clear() drops all markers and the tile overlay, and the new ClusterManager
				// starts empty.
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

				// The three tasks get this activity as their delegate through the AsyncResponse
				// interfaces it implements.
				SOAP_Traffic_Event eventsTask = new SOAP_Traffic_Event(this);
				eventsTask.delegate = this;

				GetAutoCamps autoCampsTask = new GetAutoCamps(this);
				autoCampsTask.delegate = this;

				GetParkingLots parkingLotsTask = new GetParkingLots(this);
				parkingLotsTask.delegate = this;

				try{
					// Cached garages fill mapItems before any layer is drawn. Any failure, such as
					// no cache, is swallowed.
					updateGarageDataWithJson(mGarageSoapClient.getCachedGarageData());
				}
				catch(Exception e){

				}

				mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
				boolean autocampSelected = mPrefs.getBoolean(MENU_Main.autocampSelector, false);
				parkinglotsSelected = mPrefs.getBoolean(MENU_Main.parkinglotSelector, false);
				
				// Each disabled source calls add_events directly, so with all three switches off,
				// add_events runs three times in a row. Enabling parking also starts the 30-second
				// reload chain.
				if(parkinglotsSelected){
					parkingLotsTask.execute();
					getParkingLots();
				}
				else
					add_events();
				
				if(autocampSelected){
					autoCampsTask.execute();
				}
				else
					add_events();
				
				if(eventsSelected){
					eventsTask.execute(getString(R.string.traffic_events_link_si_temp));
				}
				else
					add_events();

				// Adverts and garages are fetched on a worker thread. advertArray changes only
				// when that fetch ends, so displayAdverts below may still work on the earlier
				// array.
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

				// GPS updates use the same 3 s and 5 m settings, but only when GPS is enabled now.
				if (mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER))
					mLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 3000, 5, this);

			}
		}

		// The logo reopens the conditions screen with request code 1, whose result case 1 handles.
		ImageView logo_amzs = (ImageView) findViewById(R.id.logo_amzs);
		logo_amzs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Traffic_flow.this, ALL_ConditionsOfUse.class);
				startActivityForResult(i, 1);
			}
		});

		// The layers button toggles the layers panel through layersClicked.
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

				Intent i = new Intent(con, MENU_Main.class);
				startActivity(i);

			}
		});

		// Restores the call panel with the saved problem (default "Ostalo") and the edited SMS
		// text after the editor returns.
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

	@Override
	public void add_events() {
		// Redraws every layer from scratch. It clears the map, creates a new ClusterManager and
		// renderer, and adds the filtered traffic events, tiles, group overlays, autocamps,
		// parking lots and adverts; then it wires the click handlers.
		if (map != null) {

			settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
			// Events are kept flat in preferences as trafficEventTittle, trafficLat, trafficLon
			// and trafficEventDescription, each suffixed with an index below trafficAllEvents.
			int allEvents = settings.getInt("trafficAllEvents", 0);

			LatLng mCenter = new LatLng(50.80270, 4.341);

			// Filter rows are revealed only on the first call per activity instance that has
			// events. The checks are an else-if chain, so a title matching several keywords
			// reveals only the first matching row.
			if (setFilterRowVisible && allEvents > 0) {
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

			map.clear();

			// A new manager holds no items, so every layer below must be added again.
			mClusterManager = new ClusterManager<Place>(this, map);

			// Camera and marker events must reach the new manager, or its clusters would not
			// regroup on zoom or react to taps.
			map.setOnCameraChangeListener(mClusterManager);
			map.setOnMarkerClickListener(mClusterManager);

			// The launching intent's lat and lon extras default to 0. They are used only when
			// show_parking_place is true.
			Intent in = getIntent();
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

			// The renderer is kept in cr so the item click handler can find the marker for a
			// tapped item.
			final MyClusterRenderer cr = new MyClusterRenderer(this, map,
					mClusterManager);
			mClusterManager.setRenderer(cr);

			map.setOnInfoWindowClickListener(mClusterManager);

			if (eventsSelected) {
				for (int i = 0; i < allEvents; i++) {

					String eventSelector=settings.getString("trafficEventTittle"
							+ i, "");
					
					// An event is added when no filter that is off matches a keyword in its title,
					// and the title also names a string resource. For example, with truckSelected
					// false, a title containing "truck" is dropped. Titles matching no keyword
					// pass every filter but still need that resource.
					if ((accidentSelected || !eventSelector
							.contains("accident"))
							&& (blockedSelected
									|| (!eventSelector.contains("blocked") && !eventSelector
											.contains("narrow")))
							&& (trafficjamSelected || !eventSelector
									.contains("trafficjam"))
							&& (roadworksSelected || !eventSelector
									.contains("roadworks"))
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
						
						
						// Missing coordinates default to "0" and parse as 0.0. A non-numeric value
						// throws NumberFormatException and ends this call.
						LatLng eventLocation = new LatLng(Double
								.parseDouble(settings.getString("trafficLat" + i,
										"0")), Double.parseDouble(settings
										.getString("trafficLon" + i, "0")));

						// The icon is the drawable named exactly like the title, falling back to
						// the incident icon. Its id travels as text in bitmapPath.
						int idMarker = R.drawable.incident;

						if (getResources().getIdentifier(eventSelector,
								"drawable", getPackageName()) != 0)
							idMarker = getResources().getIdentifier(
									eventSelector, "drawable",
									getPackageName());

						// idMarker here is the event index i, which the click handler uses to read
						// that event's title and description keys.
						mClusterManager.addItem(new Place(
								eventLocation.latitude,
								eventLocation.longitude, eventSelector, i, null,
								String.valueOf(idMarker)));
					}
				}
			}

			mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
			boolean autocampSelected = mPrefs.getBoolean(MENU_Main.autocampSelector, false);
			boolean parkingLotSelected = mPrefs.getBoolean(MENU_Main.parkinglotSelector, false);

			// The tile overlay is added after clear(), so switching traffic off takes effect on
			// the next redraw.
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
				// Each layer passes its own activity value to setOverlayD, which keeps the items
				// whose hasActivity accepts it.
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

			// Autocamps are drawn only after their data has arrived and while their switch is on;
			// the same holds for parking lots below.
			if (autoCampsData != null) {
				if (autocampSelected)
					showAutoCamps();
			}

			if (parkingLotData != null) {
				if (parkingLotSelected)
					showParkingLots();
			}
			
			// Every call also starts an advert and garage fetch, in addition to the one onResume
			// starts.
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
					// A cluster tap zooms in one level, centred on the cluster; for example, from
					// zoom 9 to 10. Returning true consumes the tap.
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
					// The renderer gives the item's marker. Its info window is hidden, because the
					// bottom panel shows the details instead.
					Marker m = cr.getMarker(item);
					m.hideInfoWindow();

					JSONObject advertJson = null;

					// Traffic event items have no JSON. A parse failure is only logged and leaves
					// advertJson null, which later marks the click as a traffic event.
					try {
						advertJson = new JSONObject(item.json);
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

						// NET becomes the tapped position, so showAdverts zooms there and like and
						// share use it.
						NET = item.getPosition();

						trafficEvent = false;

						// Any item whose idSelector names a drawable is first treated as a traffic
						// event. The later checks for "amzs", "autocamps" and "parkinglots"
						// overwrite these fields.
						if (getResources().getIdentifier(item.idSelector,
								"drawable", getPackageName()) != 0) {

							trafficEvent = true;
							amzsEvent = false;

							// The title resource exists for every event item, because add_events
							// added only events whose title names a string resource.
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
							if(item.idMarker-minus<0)
								minus=3000;

							// For example, 3012 reads mapItems index 12 and 4005 reads index 5.
							trafficEventText = mapItems.get(item.idMarker-minus).getName();
							trafficEventTextGroup = mapItems.get(item.idMarker-minus).getGroupName();
							trafficEventTitle = mapItems.get(item.idMarker-minus).getAddress1();
							trafficEventImage = Integer.parseInt(item.bitmapPath);
						}

						if (item.idSelector.contains("autocamps")) {
							trafficEvent = true;
							amzsEvent = false;

							// For example, idMarker 40003 reads autocamp key 3; the opening hours
							// are appended after the name.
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

							// For example, idMarker 5002 reads parking key 2; the text shows free
							// short-stay places over total places.
							trafficEventText = parkingLotData.get(item.idMarker - minus).Opis
									+ "\n\nProsta mesta: "
									+ parkingLotData.get(item.idMarker - minus).zasedenost_P_kratkotrajniki
									+ "/"
									+ parkingLotData.get(item.idMarker - minus).St_mest;

							trafficEventTitle = parkingLotData.get(
									item.idMarker - minus).Ime;

							trafficEventImage = Integer.parseInt(item.bitmapPath);
						}

						// Items without JSON are marked with "trafficevent", which showAdverts
						// recognizes to skip the advert fields.
						if(advertJson!=null)
							passedAdvertJson=advertJson.toString();
						else
							passedAdvertJson="trafficevent";
						
						showAdverts();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Returning false leaves the tap unconsumed, so the map's default marker
					// handling also runs.
					return false;
				}
			});

			// Centres on the parked car and zooms to 15, after all layers are added.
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
	// Handlers; nothing is posted to it, so its looper is quit after the request, loop() returns
	// and the thread ends.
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

						JSONObject jsonAll = new JSONObject(result);
						JSONArray arrayAll = jsonAll
								.getJSONArray("GetALERTCCodesResult");

						// An empty list returns before "updateAlert" is cleared, so the next
						// online resume fetches again.
						if (arrayAll.length() < 1)
							return;

						SharedPreferences.Editor editor = mPrefs.edit();

						for (int i = 0; i < arrayAll.length(); i++) {
							JSONObject someObject = null;
							try {
								someObject = arrayAll.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (someObject != null) {

								try {
									// Each code becomes the key "trafficAlert" plus the code; for
									// example, code 101 is stored as "trafficAlert101".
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
						// Saved only after all codes are stored, so a failure partway leaves the
						// flag true and forces another fetch.
						editor.putBoolean("updateAlert", false);
						editor.commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				Looper.myLooper().quit();
				Looper.loop();
			}
		};

		t.start();
	}
	

	// Reloads the parking lots every 30 seconds while they are selected and the activity is active
	private void getParkingLots(){
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checked when the delay ends, so onPause stops the chain at the next tick. Each
				// tick starts a task and schedules the next tick only while both flags hold.
				if(refreshParkingLots && parkinglotsSelected){
					GetParkingLots parkingLotsTask = new GetParkingLots(Traffic_flow.this);
					parkingLotsTask.delegate = Traffic_flow.this;
					parkingLotsTask.execute();

					getParkingLots();
				}
			}

		}, 30000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		refreshParkingLots=false;

		// Stops all location updates for this listener; onResume requests them again.
		mLocationManager.removeUpdates(this);

		if (mIntentReceiver != null)
			unregisterReceiver(mIntentReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onLocationChanged(Location location) {

		// Truncated, not rounded; for example, 46.0524738 gives 46052473 microdegrees.
		MyLocationLat = (int)(location.getLatitude()*1000000);
		MyLocationLng = (int)(location.getLongitude()*1000000);

		locationLat = location.getLatitude();
		locationLng = location.getLongitude();

		// Kept for the SMS and assistance reports.
		accGlobal = (int)location.getAccuracy();

		// The first update after creation pans the camera once; later updates move it only while
		// tracking.
		if(!zoomtolocation && map != null) {
			LatLng point = new LatLng(locationLat, locationLng);
			map.animateCamera(CameraUpdateFactory.newLatLng(point), 2000, null);	
			zoomtolocation=true;
		}
		
		try {
			// Adverts within 1 km of the current position open a popup once per ID. An ID marked 1
			// in the stored map is skipped. Otherwise it is marked 1 and saved, and the popup
			// starts.
			for(int i=0; i < advertArray.length(); i++) {
				JSONObject advert = advertArray.getJSONObject(i);
				double distance = distance(Double.parseDouble(advert.get("Lat").toString()),
						Double.parseDouble(advert.get("Lon").toString()), 
						MyLocationLat/1E06,
						MyLocationLng/1E06);
				if(distance <= 1) {
					JSONObject advertJson = (JSONObject) advertArray.get(i);
					// The stored map is reloaded for each nearby advert, so marks written by
					// displayAdverts or by an earlier popup are seen. Nothing opens while that map
					// is empty.
					displayedAdvertsJson = new JSONObject(mPrefs.getString("displayedAdverts", ""));
					if(displayedAdvertsJson.length() > 0) {
						if("1".equals(displayedAdvertsJson.optString(String.valueOf(advertJson.getInt("ID")), "-1")))
							continue;
						else
						{
							displayedAdvertsJson.put(String.valueOf(advertJson.getInt("ID")), 1);
							SharedPreferences.Editor edit = mPrefs.edit();
						    edit.putString("displayedAdverts", displayedAdvertsJson.toString());
						    edit.commit();
							Intent adIntent = new Intent(Traffic_flow.this, AdvertPopup.class);
							adIntent.putExtra("jsonLat", Double.parseDouble(advert.get("Lat").toString()));
				    		adIntent.putExtra("jsonLon", Double.parseDouble(advert.get("Lon").toString()));
				    		adIntent.putExtra("jsonAdvert", advertJson.toString());
							// Request code 3 sends the popup's result to case 3 of
							// onActivityResult, which calls showAdverts.
							startActivityForResult(adIntent, 3);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Follow mode pans to every update at the current zoom until a touch clears tracking.
		if (tracking) {
	        // Use the map controller to animate the map
	        // centered at the user's current location.
			LatLng point = new LatLng(locationLat, locationLng);
            map.animateCamera(CameraUpdateFactory.newLatLng(point), 1000, null);
        }
	}

	// Spherical law of cosines in kilometres: the angle in degrees times 60 minutes, times 1.1515
	// miles per minute, times 1.609344 km per mile. For example, one degree of latitude gives 60 ×
	// 1.1515 × 1.609344 ≈ 111.19 km.
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515 * 1.609344;
		return (dist);
	  }
	
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	  }

	private double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}

	// MapActivity requires this; the screen never draws a route.
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}	
	
	// Also true while a connection is still being set up, not only when it is up.
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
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
	
	@Override
	public void onBackPressed() {
		
		// Back closes only the first open panel, in the order profile, road help, call, layers,
		// advert. With none open, the activity finishes.
		if(visible_profile_layout) {
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					profile_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(profile_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        profile_layout.setLayoutParams(layoutParams);
				}
			});
			profile_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
			main_layout.startAnimation(anima);
			visible_profile_layout = false;
		} 
		else if(visible_roadhelp_layout) {
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					roadhelp_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(roadhelp_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        roadhelp_layout.setLayoutParams(layoutParams);
				}
			});
			roadhelp_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
			main_layout.startAnimation(anima);
			visible_roadhelp_layout = false;
		} 
		else if(visible_call_layout) {
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					call_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        call_layout.setLayoutParams(layoutParams);
				}
			});
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
	        marginParams.setMargins(0, 0, 0, 0);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	        main_layout.setLayoutParams(layoutParams);
			call_layout.startAnimation(ani);
			visible_call_layout = false;
		} 
		else if(visible_layers_layout) {
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layers_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        layers_layout.setLayoutParams(layoutParams);
				}
			});
			layers_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
			main_layout.startAnimation(anima);
			visible_layers_layout = false;
		} else if(visible_advert_layout) {
			
			// Back clears the selection as the header close does, so like and share stop until the
			// next tap.
			NET = null;
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					advert_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(advert_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        advert_layout.setLayoutParams(layoutParams);
				}
			});
			
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
	        marginParams.setMargins(0, 0, 0, 0);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	        main_layout.setLayoutParams(layoutParams);
			advert_layout.startAnimation(ani);
			
			map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
			myCurrentView = null;
			visible_advert_layout = false;
			
		} else
			this.finish();
	}


	// On a worker thread: downloads missing advert icons, marks unseen IDs as 0, and posts one
	// Place per advert to the main thread with idMarker 2000+i. The stored map of shown adverts is
	// then saved.
	private void displayAdverts() {
		final Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					mMarkers = new HashMap<Integer, String>();
					for(int i=0; i < advertArray.length(); i++) {
						JSONObject advert = advertArray.getJSONObject(i);
						// The icon file name is the URL from its last "/" on, so every advert with
						// the same file name shares one cached file.
						String image = advert.getString("BusinessIconURL").substring(advert.getString("BusinessIconURL").lastIndexOf('/'));
				    	File f = new File(getFilesDir()+image);
				    	if(!f.exists() && !f.isDirectory()) {
				    		try
				    		{
				    			URL url = new URL(advert.getString("BusinessIconURL"));
				    			InputStream in = new BufferedInputStream(url.openStream());
				    			OutputStream out = new BufferedOutputStream(new FileOutputStream(getFilesDir()+image));
	
				    			for ( int j; (j = in.read()) != -1; ) {
				    				out.write(j);
				    			}
				    			in.close();
				    			out.close();
				    		} catch(Exception e) {
				    			e.printStackTrace();
				    		}
				    	}
				    
				    	// adverts not seen before are stored as not yet displayed
						if(displayedAdvertsJson.optString(String.valueOf(advert.getInt("ID")), "-1") == "-1") {
							// New IDs get 0, meaning drawn but no popup yet; onLocationChanged
							// later marks them 1.
							displayedAdvertsJson.put(String.valueOf(advert.getInt("ID")), 0);
						}
						// Lat and Lon must be JSON strings here. A number fails the cast, and the
						// catch ends the loop for all remaining adverts.
						final float latitude = Float.parseFloat((String) advert.get("Lat"));
						final float longitude = Float.parseFloat((String) advert.get("Lon"));
						 
						final String pathToFile = getFilesDir() + image;
						updateMarker(advert, pathToFile, latitude, longitude, i);
					}
					
					SharedPreferences.Editor edit = mPrefs.edit();
				    edit.putString("displayedAdverts", displayedAdvertsJson.toString());
				    edit.commit();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void updateMarker(final JSONObject advert, final String pathToFile, final float latitude, final float longitude, final int i) {
		// Cluster items must be added on the main thread, so the work is posted to the main
		// looper. The manager used is whichever add_events created last.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {

					mMarkers.put(i, advert.toString()); 

					// idMarker 2000+i keeps adverts apart from the other ranges; the JSON is what
					// the click handler passes to showAdverts.
					mClusterManager.addItem(new Place(latitude, longitude, "advert", i + 2000, advert.toString(), pathToFile));
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showAutoCamps() {
		if (autoCampsData != null) {
			// Reads keys 0 to size-1, each drawn with the camp icon and idMarker 40000+i.
			for (int i=0; i < autoCampsData.size();i++) {
				mClusterManager.addItem(new Place(
						autoCampsData.get(i).Lat,
						autoCampsData.get(i).Lon, "autocamps", 40000 + i, null, String.valueOf(R.drawable.camp)));
			}
		}
		return;
	}
	
	public void showParkingLots() {
		if(parkingLotData != null) {
			for(int i=0; i < parkingLotData.size(); i++) {
				// KoordinataY_wgs is passed as latitude and KoordinataX_wgs as longitude.
				mClusterManager.addItem(new Place(
						parkingLotData.get(i).KoordinataY_wgs,
						parkingLotData.get(i).KoordinataX_wgs, "parkinglots", 5000 + i, null, String.valueOf(R.drawable.icon_parking_small)));
			}
		}
		return;
	}
		
	// Adds group "1" and group "2" items with their own icons and idMarker 4000+index. Items with
	// zero latitude still get a cluster item; only the map overlay skips them.
	public void setOverlayA1() {
	    itemizedOverlayA1 = new MAP_MapOverlay(nullDraw,this);
	    itemizedOverlayA2 = new MAP_MapOverlay(nullDraw,this);

	    	for (int i=0;i < mapItems.size();i++)
	      	{
		     	if(mapItems.get(i).getGroupId().equals("1"))
		     	{
		     		OverlayItem overlayItem = new OverlayItem(mapItems.get(i).getPoint(),mapItems.get(i).getName(),mapItems.get(i).getGroupId());                    
			        if (overlayItem.getPoint().getLatitudeE6()!=0) itemizedOverlayA1.addOverlay(overlayItem);
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 4000 + i, null, String.valueOf(R.drawable.icon_amzs)));
		     	}
		     	if(mapItems.get(i).getGroupId().equals("2"))
		     	{
			        OverlayItem overlayItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());                    
			        if (overlayItem.getPoint().getLatitudeE6()!=0) itemizedOverlayA2.addOverlay(overlayItem);
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 4000 + i, null, String.valueOf(R.drawable.icon_cvv)));
		     	}
	      	}
	}

	// Same as setOverlayA1 for group "3", with its own icon.
	public void setOverlayA3() {
	    itemizedOverlayA3 = new MAP_MapOverlay(nullDraw,this);
	    	for (int i=0;i < mapItems.size();i++)
	      	{
		     	if(mapItems.get(i).getGroupId().equals("3"))
		     	{
		             OverlayItem overlayItem = new OverlayItem(mapItems.get(i).getPoint(),mapItems.get(i).getName(),mapItems.get(i).getGroupId());                    
		             if (overlayItem.getPoint().getLatitudeE6()!=0) itemizedOverlayA3.addOverlay(overlayItem);
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 4000 + i, null, String.valueOf(R.drawable.icon_drustva)));
		     	}
	      	}

	}
	
	@SuppressLint("NewApi")
	public void setOverlayD(long showActivity) 
	{
		// The adapter is recreated and mapItems reloaded from the cache on each call. Then items
		// with the given activity value are added with idMarker 3000+index.
		itemAdapter = new MAP_CheckableItemAdapter(getApplicationContext(), R.layout.locations_list_item, mapItems);
		
		try {
			updateGarageDataWithJson(mGarageSoapClient.getCachedGarageData());
		} catch(Exception e) { }
				
		for (int i=0; i < mapItems.size(); i++)
		{
		    if(mapItems.get(i).hasActivity(showActivity)) 
		    {
		    	try
		    	{
		    		// The icon follows the numeric group id, except that the values 2 and 8 force
		    		// icons 4 and 6. A non-numeric id gives 0, which matches no case, so that item
		    		// is not drawn.
		    		idx = Integer.parseInt(mapItems.get(i).getGroupId());
		    		if(showActivity == 2)
		    			idx = 4;
		    		if(showActivity == 8)
		    			idx = 6;
		    	} catch(Exception e) { idx = 0; }

		    	 @SuppressWarnings("unused")
				OverlayItem overlayItem =  new OverlayItem(mapItems.get(i).getPoint(),mapItems.get(i).getName(), mapItems.get(i).getGroupId());
  		    	switch(idx)
		    	{
		    	case 1:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_amzs)));
		    		break;
	    		case 2:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_cvv)));
		    		break;
	    		case 3:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_drustva)));
		    		break;
	    		case 4:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_servis)));
		    		break;
	    		case 5:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_sola)));
		    		break;
	    		case 6:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_tehnicni)));
		    		break;
		    	}
	         }
	    }	
	    overlayStatus = 32;		       
	}	
	
	private void updateGarageDataWithJson(JSONObject jsonObject) {
		
		mIsGettingData = false;
		try {
			
			// The list is emptied first. A missing key or field then ends parsing partway, leaving
			// only the items read so far and skipping the refresh.
			mapItems.clear();
			
			JSONArray jsonArray = jsonObject.getJSONArray("garages");
						
			for(int x = 0; x < jsonArray.length(); x++) {
		        JSONObject jObj = (JSONObject)jsonArray.get(x);
		        
				// Each item gets the current microdegree position, which RefreshMyLatLng sets
				// again below.
				mapItems.add(new MAP_CheckableItem(jObj.getString("title"), jObj.getString("address1"), 
		                jObj.getString("address2"), true, jObj.getDouble("gpsX"), jObj.getDouble("gpsY"), 
		                MyLocationLat, MyLocationLng, jObj.getString("groupName"), jObj.getString("garageID"), jObj.getString("sDejavnost"), jObj.getString("groupID"), Long.valueOf(jObj.getLong("activity"))));

			}
			
			if(bFirstLoad) { 
				bFirstLoad = false;
			}
        
			RefreshMyLatLng(mapItems);
			// Sorting and list notification run on the UI thread through refresh.
			runOnUiThread(refresh);			
			
		} catch (JSONException e) {
			Log.w("updateGarageDataWithJSON.JSONException", e);
		} catch (Exception e) {
			Log.w("updateGarageDataWithJSON.Exception", e);
		}

	}

	// Chooses marker icons per item and draws cluster counts on a custom background.
	public class MyClusterRenderer extends DefaultClusterRenderer<Place> {
		private final IconGenerator mClusterIconGenerator = new IconGenerator(
				getApplicationContext());

		public MyClusterRenderer(Context context, GoogleMap map,
				ClusterManager<Place> clusterManager) {
			super(context, map, clusterManager);
		}

		@Override
		protected void onBeforeClusterItemRendered(Place place,
				MarkerOptions markerOptions) {
			// A drawable named after idSelector wins, with "parkinglots" mapped to
			// icon_parking_small. Otherwise adverts load their cached file path, and everything
			// else parses bitmapPath as a resource id.
			String idSelector = place.idSelector.replace("parkinglots",
					"icon_parking_small");
			int idMarker = getResources().getIdentifier(idSelector,
					"drawable", getPackageName());
			if (idMarker != 0) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(), idMarker)));
			} else
			if (place.idSelector.contains("advert"))
				markerOptions.icon(BitmapDescriptorFactory
						.fromPath(place.bitmapPath));
			else
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(Integer.parseInt(place.bitmapPath)));

		}

		@Override
		protected void onBeforeClusterRendered(Cluster<Place> cluster,
				MarkerOptions markerOptions) {
			Drawable clusterIcon = getResources().getDrawable(
					R.drawable.cluster_backgroundd);
			mClusterIconGenerator.setBackground(clusterIcon);
			// Padding depends on digit count. For example, at density 2 it is 26 px for one digit
			// and 18 px for two or more.
			if (cluster.getSize() < 10)
				mClusterIconGenerator.setContentPadding((int) (13 * density),
						(int) (7 * density), 0, 0);
			else
				mClusterIconGenerator.setContentPadding(
						(int) (16 + density), (int) (7 * density), 0, 0);
			final Bitmap icon = mClusterIconGenerator.makeIcon(String
					.valueOf(cluster.getSize()));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

		}
	}

	// Uses the client's last result: errorCode 0 reloads mapItems, anything else shows
	// errorMessage in a dialog.
	private void updateGarageData() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mGarageSoapClient.errorCode == 0) {
			updateGarageDataWithJson(mGarageSoapClient.jsonObject);
		}
		else
		  okDialog(mGarageSoapClient.errorMessage);
	}

	// Gives every item the current microdegree position.
	void RefreshMyLatLng(ArrayList<MAP_CheckableItem> mCheckableResultsList) {
		for (int i = mCheckableResultsList.size() - 1; i >= 0; i--) {
			MAP_CheckableItem checkableResult = mCheckableResultsList.get(i);
			checkableResult.setMyLatLng(MyLocationLat, MyLocationLng);
		}
	}

	// Shows a one-button dialog with the message; the button only dismisses it.
	protected void okDialog(String string_error) {
		final Dialog d = new Dialog(this, R.style.AmzsDialog);
		d.setContentView(R.layout.all_dialog_alert);
		d.show();
		TextView tv = (TextView) d.findViewById(R.id.text_content);
		tv.setText(string_error);

		Button close_btn = (Button) d.findViewById(R.id.ok_button);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	// Sets showId, sMyCarRegistration and sMyCarVIN from the car chosen in the road help panel.
	private void findSelectedCar() {

		int allViechles = 0;
		ArrayList<MYDATA_Car> cars = new ArrayList<MYDATA_Car>();
		for (int i = 0; i < 20; i++) {
			if (mPrefs.getString("viechles_json" + i, null) == null) {
				allViechles = i;
				break;
			}
		}

		// showId stays -1 when selectedCar has one character or none, or when no stored vehicle
		// JSON contains it. The match is a plain substring test on the whole JSON text, so the
		// first vehicle containing the text wins.
		showId = -1;
		try {
			if (selectedCar.length() > 1)
				for (int i = 0; i < allViechles; i++) {
					if (mPrefs.getString("viechles_json" + i, "").contains(
							selectedCar)) {
						JSONObject json = new JSONObject(mPrefs.getString(
								"viechles_json" + i, "")).getJSONObject("myCar");
						sMyCarRegistration = json.getString("registration_number");
						sMyCarVIN = json.getString("VIN");
						showId = i;
						break;
					}
				}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void StartAMZSCallDialog(String problem) {

		boolean bValid = true;
		String[] problemCodes = getResources().getStringArray(
				R.array.call_error_spinner_code);
		// Resolves the selected car before the report is built.
		findSelectedCar();

		if (bValid) {
			// Roaming changes both the number and the prompt, and StartCallDialog sends nothing
			// while roaming.
			if (isRoaming(getApplicationContext())) {
				mNumberToCall = getApplicationContext().getString(
						R.string.call_AKC);
				sCallInfo = "Pokliči AMZS Pomoč na cesti iz tujine ?";
				bRoaming = true;
			} else {
				mNumberToCall = getApplicationContext().getString(
						R.string.call_AKC1987);
				sCallInfo = "Pokliči AMZS Pomoč na cesti ?";
				bRoaming = false;
			}

			TelephonyManager tMgr = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);

			// bPhoneOk set here is computed again by getMemberData inside StartCallDialog.
			if (tMgr.getLine1Number() != null)
				bPhoneOk = true;
			StartCallDialog(problem);
		}
	}

	public Boolean isRoaming(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.isNetworkRoaming();
	}

	// Left-aligns s in a field of n characters, padding with spaces and never cutting. For
	// example, padRight("0.5", 8) gives "0.5" followed by five spaces.
	public static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s);
	}

	// Builds sMemberPhone (15 wide) and sMemberId (11 wide). bPhoneOk ends true only with a phone
	// of nine or more characters and parsable userData that has a "member" object.
	private void getMemberData() {
		sMemberName = "";
		sMemberPhone = "";
		sMemberId = "";

		try {
			sMemberPhone = Traffic_flow.padRight(
					ALL_Prefs.getPhoneNumber(this.getApplicationContext()), 15);
		} catch (Exception e) {
			sMemberPhone = "Številka Vašega mobilnega telefona ni vpisana!";

		}

		bPhoneOk = (sMemberPhone.trim().length() >= 9);

		try {
			final SharedPreferences settings = getSharedPreferences(
					"AmzsSettings", Context.MODE_PRIVATE);
			String userDataString = settings.getString("userData", null);
			if (userDataString != null) {

				try {
					JSONObject userData = new JSONObject(userDataString);
					JSONObject member = userData.getJSONObject("member");
					// The default is 11 characters long, so it survives padding unchanged, and the
					// next line clears bPhoneOk when it is found.
					sMemberId = settings.getString("memberId", "Napaka!    ");
					sMemberId = Traffic_flow.padRight(sMemberId, 11);
					bPhoneOk &= !sMemberId.equals("Napaka!    ");

					sMemberName = member.getString("name");
				}

				catch (JSONException e) {
					if (bPhoneOk)
						bPhoneOk = false;

					sMemberId = "članska številka ni vpisana!";

				}

			} else if (bPhoneOk)
				bPhoneOk = false;

		} catch (Exception e) {
			bPhoneOk = false;
		}
	}

	public void StartCallDialog(String problem) {
		getMemberData();
		// This local sMemberName, built from the profile name fields, hides the field
		// getMemberData just set; the SMS uses this one.
		String sMemberName = mPrefs.getString("profileName", "") + " "
				+ mPrefs.getString("profileLastname", "");

		try {
			// Online, not roaming and with a position: the report goes to the server. Offline but
			// with a position and not roaming: it goes by SMS. When roaming or with no position,
			// nothing is sent. Using & evaluates every test, with the same result as &&.
			if (isOnline() & !bRoaming & locationLat != 0 & locationLng != 0) {
				startLoadingUrlOperation(problem);
			} else if (locationLat != 0 & locationLng != 0 & !bRoaming)

			{

				try {
					SmsManager sm = SmsManager.getDefault();

					String sendData = sMemberName;
					sendData = sendData.replaceAll("\u010f\u017c\u02dd", "C").replaceAll(
							"\u010f\u017c\u02dd", "S");
					sendData = sendData.replaceAll("\u010f\u017c\u02dd", "Z").replaceAll(
							"\u010f\u017c\u02dd", "D");
					sendData = sendData.replaceAll("\u010f\u017c\u02dd", "C");

					CALL_SMS.SetText(sendData);

					// Same field layout as the hearing-impaired SMS: id, padded coordinates, VIN,
					// accuracy, "EC" plus problem, text and "#".
					sendData = sMemberId + "/"
							+ Traffic_flow.padRight(
									String.valueOf(locationLat), 8) + "/"
							+ Traffic_flow.padRight(
									String.valueOf(locationLng), 8) + "/"
							+ sMyCarVIN + "/" + accGlobal + "/EC" + problem
							+ "/" + CALL_SMS.GetText() + "#";

					Toast.makeText(getApplicationContext(),
							"Pošiljam SMS:" + sendData, Toast.LENGTH_SHORT)
							.show();

					sm.sendTextMessage(getApplicationContext().getString(
							R.string.call_SMS), null, sendData, null, null);

					Log.i("SendSMS", sendData);

				} catch (Exception errr) {
					// The report did not go out (for example without the SMS permission), so
					// the user is told that the location is not sent.
					Toast.makeText(getApplicationContext(),
							Html.fromHtml(getString(R.string.call_obvestilo_no)), Toast.LENGTH_LONG)
							.show();
				}

			}
		} catch (Exception e) {
		}

		boolean bStatusGluhi = false;
	}

	protected void startLoadingUrlOperation(String problem) {

		// Runs only when sMemberId has the padded length 11 or a vehicle matched. The request runs
		// on a worker thread, and the outcome is posted to mUpdateResults.
		if( sMemberId.length() == 11 || showId != -1 )
		{
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						// With no car matched (showId -1) the request goes out without car data.
						if (showId != -1) {
							JSONObject json = new JSONObject(mPrefs.getString("viechles_json"+showId, ""));
							json = json.getJSONObject("myCar");
							// This local df hides the field DecimalFormat in this block, so the
							// coordinates name the field through Traffic_flow.this.
							DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
							Date startDate = new Date();
							// The insurance expiry day, month and year build one date. For
							// example, day 5 and month 3 give a string starting "05.03.". The same
							// formatted date fills three argument places.
							int day	 = Integer.parseInt( json.getString("insurance_date_expiry_day") );
							int month = Integer.parseInt( json.getString("insurance_date_expiry_month") );
							int year =  Integer.parseInt( json.getString("insurance_date_expiry_year") );
							// java.util.Date counts months from 0 and years from 1900, hence the
							// two adjustments.
							startDate.setDate(day);
							startDate.setMonth(month - 1);
							startDate.setYear(year - 1900);
							mAssistanceSoapClient.setZadeva(sMemberId,
									Traffic_flow.this.df.format(locationLat), Traffic_flow.this.df.format(locationLng),
									problem, sMyCarVIN,
									sMyCarRegistration,
									json.getString("model"),df.format(startDate), df.format(startDate),
									json.getString("insurance_policy_number"), df.format(startDate),
									sMemberPhone, accGlobal);
						} else{
							// No local df is in scope here, so df is the field DecimalFormat and
							// formats the coordinates.
							mAssistanceSoapClient.setZadeva(sMemberId,
									df.format(locationLat), df.format(locationLng),
									problem, "", "", "","", "", "", "",
									sMemberPhone, accGlobal);
						}

						mHandler.post(mUpdateResults);
					} catch (JSONException e) {
						e.printStackTrace();
						// The car could not be read and no case was sent; the user is told so.
						mAssistanceSoapClient.errorCode = 1;
						mAssistanceSoapClient.errorMessage = "Prišlo je do napake pri branju podatkov!";
						mHandler.post(mUpdateResults);
					}

				}
			};

			t.start();
		}
	}

	private void finishAssistanceLoadingProcess() {
		// Success shows the client's message and closes the map screen; otherwise the message is
		// shown and the screen stays.
		if (mAssistanceSoapClient.errorCode == 0) {
			Toast.makeText(getApplicationContext(),
					mAssistanceSoapClient.errorMessage, Toast.LENGTH_SHORT)
					.show();
			Traffic_flow.this.finish();
		} else {
			Toast.makeText(getApplicationContext(),
					mAssistanceSoapClient.errorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// A horizontal swipe wider than swipeThreshold closes whichever side panel is open.
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Any touch-down stops follow mode, so touching the map ends locateMe's tracking.
			touchx = ev.getX();
			tracking = false;
			break;
		}

		case MotionEvent.ACTION_UP: {

			// Only a horizontal move wider than swipeThreshold pixels between down and up counts as a
			// swipe. A leftward swipe closes the profile panel. A rightward swipe closes the
			// road-help panel first, otherwise the layers panel.
			if (Math.abs(touchx - ev.getX()) > swipeThreshold) {
				// A leftward swipe closes only the profile panel. A rightward swipe closes road
				// help or, if that is closed, layers.
				if (touchx > ev.getX()) {
					if (visible_profile_layout) {
						clicker.setVisibility(View.GONE);

						Animation ani = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_left_out);
						ani.setFillEnabled(false);
						ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								profile_layout.clearAnimation();
								ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
										profile_layout.getLayoutParams());
								marginParams.setMargins(0, 0, 0, 0);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										marginParams);
								profile_layout.setLayoutParams(layoutParams);
							}
						});
						profile_layout.startAnimation(ani);
						Animation anima = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.push_left_in_main);
						main_layout.startAnimation(anima);
						visible_profile_layout = false;
						// Returning true consumes the up event, so the views below do not also
						// treat it as a tap.
						return true;
					}
				} else {
					if (visible_roadhelp_layout) {

						clicker.setVisibility(View.GONE);
						Animation ani = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_right_out);
						ani.setFillEnabled(false);
						ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								roadhelp_layout.clearAnimation();
								ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
										roadhelp_layout.getLayoutParams());
								marginParams.setMargins(0, 0, 0, 0);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										marginParams);
								roadhelp_layout.setLayoutParams(layoutParams);
							}
						});
						roadhelp_layout.startAnimation(ani);
						Animation anima = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.push_right_in_main);
						main_layout.startAnimation(anima);
						visible_roadhelp_layout = false;
						return true;
					} else if (visible_layers_layout) {
						clicker.setVisibility(View.GONE);
						Animation ani = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_right_out);
						ani.setFillEnabled(false);
						ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								layers_layout.clearAnimation();
								ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
										layers_layout.getLayoutParams());
								marginParams.setMargins(0, 0, 0, 0);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										marginParams);
								layers_layout.setLayoutParams(layoutParams);
							}
						});
						layers_layout.startAnimation(ani);
						Animation anima = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.push_right_in_main);
						main_layout.startAnimation(anima);
						visible_layers_layout = false;
						return true;
					}
				}

			}
		}
		}
		// Everything else, including swipes that close nothing, is passed on to the normal
		// dispatch.
		return super.dispatchTouchEvent(ev);
	}
}
