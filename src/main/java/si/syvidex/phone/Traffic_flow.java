package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.maps.MapActivity;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse {

	public static final String PREFS_NAME = "AmzsSettings";

	SharedPreferences settings;

	boolean bRoaming;

	// Cluster item for the map. Its position is fixed when it is constructed, and the other fields
	// travel with it to the marker.
	public class Place implements ClusterItem {
		public int idMarker=0;
		String idSelector="";
		String json="";
		private final LatLng mPosition;
		public String bitmapPath; 
		public Place(double lat, double lng, String idS, int idM,String string, String pathToFile) {
			mPosition = new LatLng(lat, lng);
			idSelector = idS;
			idMarker = idM;
			json = string;
			bitmapPath = pathToFile;
		}

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }

	// Orders map items by ascending distance
	private final class SortByDistance implements Comparator<MAP_CheckableItem> {
		@Override
		public int compare(MAP_CheckableItem i1, MAP_CheckableItem i2) {
			// Each distance is truncated to int before subtracting, so items less than one unit
			// apart compare equal. For example, 2.9 and 2.1 both become 2 and give 0, and their
			// order after sorting is whatever the stable sort keeps.
			return (int) i1.getDistance() - (int) i2.getDistance();
		}
	}

	String sCallInfo;
	String sMyCarRegistration;
	String sMyCarVIN;

	LinearLayout accidentRow,incidentRow,roadworksRow,blockedRow,trafficjamRow,radarRow, truckRow, wrongwayRow;
	ImageView accidentCheckbox,incidentCheckbox,roadworksCheckbox,blockedCheckbox,trafficjamCheckbox,radarCheckbox,narrowCheckbox, truckCheckbox, wrongwayCheckbox;
	ImageView dropdownMenuIcone;
	ScrollView dropdownMenuList;
	ImageView call_icone, advert_header_icone;
	ImageView imageView1;
	boolean dropdownMenuShowing =false;
	boolean setFilterRowVisible = true;

	boolean accidentSelected = true ;
	boolean blockedSelected = true; 
	boolean incidentSelected = true;
	boolean roadworksSelected = true;
	boolean trafficjamSelected = true;
	boolean radarSelected = true;
	boolean truckSelected = true;
	boolean wrongwaySelected = true;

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
	boolean advertsSelected = true;
	boolean parkinglotsSelected;

	public static LatLng NET;

	String mNumberToCall;

	static SharedPreferences.Editor edit;
	public static HashMap<Integer, AutoCamp> autoCampsData;
	public static HashMap<Integer, ParkingLot> parkingLotData;
	public static GoogleMap map;
	public static boolean show_parking_place;
	static final int ACTIVITY1 = 1,  ACTIVITY2 =2, ACTIVITY3 =3;

	boolean tracking = false;  
	boolean bPhoneOk = false;

	String sMemberName = "";
	String sMemberPhone = "";
	String sMemberId = "";

	static final int SELECT_PICTURE = 30;
	// Static, so the list is shared by every instance of this activity and survives its
	// recreation.
	public static ArrayList<MAP_CheckableItem> mapItems=new ArrayList<MAP_CheckableItem>();
	private MAP_CheckableItemAdapter itemAdapter;

	SharedPreferences mPrefs; 

	Context con;


	ImageView imMapView, user_icone;
	int mapType;
	int idx;
	int zoom;
	int showId;
	int smer = 1;
	String prefValue = "MAP_TYPE_NORMAL";

	Bitmap bitmap=null;
	Bitmap output;

	RelativeLayout main_layout;

	private Drawable nullDraw;

	private Drawable drawable1, drawable2, drawable3, drawable4, drawable5;

	int[] allicons;

	public static double locationLat =0.0;
	public static double locationLng =0.0;


	private MAP_MapOverlay itemizedOverlayA1, itemizedOverlayA2, itemizedOverlayA3, itemizedOverlayA4;
	private MAP_MapOverlay itemizedOverlayD1, itemizedOverlayD2, itemizedOverlayD3, itemizedOverlayD4, itemizedOverlayD5;

	private ClusterManager<Place> mClusterManager;
	HashMap<Integer, String> mMarkers;

	Typeface typeFace;

	boolean netProvider=false;

	private LocationManager mLocationManager;

	String bestProvider;
	LocationManager locationManager;

	float density; 

	boolean zoomtolocation = false;
	Display display;
	int width1;

	float touchx = 0.0F;
	LatLng myCurrentView = null;

	private boolean mLive = true;

	private IntentFilter filter;

	private BroadcastReceiver mIntentReceiver;

	private Calendar mCalendar;

	static int trafficEventImage =0;
	
	int accGlobal;

	public static String passedAdvertJson = null;

	public static boolean IsHearingImpaired = false;
	public static boolean IsHearingImpairedChecked = false;
	static String user_phone = null;

	public static boolean updateSms = false;
	public static String smsText = "";


	// Prints up to seven decimals and drops trailing zeros, so 46.0512345678 becomes 46.0512346.
	// The decimal separator follows the default locale.
	private DecimalFormat df = new DecimalFormat("#.#######");

	private TileProvider tileProvider;

	Activity activity; 

	Dialog progressDialog;

	private String iconAdvertPushup;


	SOAP_Member_new mMemberSoapClient;

	private boolean mHasAgreedWithConditions = false;
	private boolean mHasEnteredMail = true;
	private boolean refreshParkingLots = true;
	int overlayStatus = 0;
	private boolean bFirstLoad = true;

	private SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);

	private int MyLocationLat = 0;
	private int MyLocationLng = 0;

	JSONArray advertArray = new JSONArray();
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

	boolean trafficEvent = false;
	boolean amzsEvent = false;
	String trafficEventTitle = null;
	String trafficEventText = null;
	String trafficEventTextGroup = null;

	final CALL_SMS CALL_SMS = new CALL_SMS();

	String selectedCar = "";
	int checkedViechle = 0;
	int heighte = 0;
	int widthe = 0;
	JSONObject jsonMember = null;

	private Handler mHandler;

	private SOAP_Assistance mAssistanceSoapClient;

	Runnable mUpdateIcon = new Runnable() {
		@Override
		public void run() {
			// The file name is appended to the files directory with no separator added, so
			// iconAdvertPushup must begin with one.
			advert_header_icone.setImageBitmap(BitmapFactory.decodeFile(String.valueOf(getFilesDir()) + iconAdvertPushup));
		}
	};

	boolean mIsGettingData = false;

	// Sorts the map items by distance and refreshes the list
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Sorting is skipped for an empty list, but the adapter is still notified so the view
			// redraws even then.
			if (!mapItems.isEmpty()) {
				SortByDistance comp = new SortByDistance();
				Collections.sort(mapItems, comp);
			}
			itemAdapter.notifyDataSetChanged();
			itemAdapter.notifyDataSetInvalidated();
		}
	};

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


		super.onCreate(savedInstanceState);

		// This must run before setContentView below, or the window feature request is refused.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);


		setContentView(R.layout.traffic_flow);

		display = getWindowManager().getDefaultDisplay();

		activity = this; 

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}


		con = this.getBaseContext();
		typeFace=Typeface.createFromAsset(this.getAssets(), "fonts/icones.ttf");
		mMemberSoapClient = new SOAP_Member_new(this);
		density = this.getResources().getDisplayMetrics().density;

		// Mode 0 is MODE_PRIVATE.
		mPrefs = getSharedPreferences(PREFS_NAME, 0);

		mHasAgreedWithConditions = mPrefs.getBoolean(MENU_Main.condAgreementVersion, false);
		// The default is true, so with no stored value the e-mail screen is not opened.
		mHasEnteredMail = mPrefs.getBoolean(MENU_Main.condEnteredMail, true);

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

		user_phone = mPrefs.getString("user_phone", null);

		// The editor is kept in a static field so setHearingImpaired can write through it. That
		// static method therefore only works after onCreate has run at least once.
		edit=mPrefs.edit();
		// The stored displayedAdverts record is cleared on every create, so adverts shown in an
		// earlier session are not remembered.
		edit.putString("displayedAdverts", "");
		edit.commit();


		drawable1 = getResources().getDrawable(R.drawable.map_icon1);
		drawable2 = getResources().getDrawable(R.drawable.map_icon2);
		drawable3 = getResources().getDrawable(R.drawable.map_icon3);
		drawable4 = getResources().getDrawable(R.drawable.map_icon4);
		drawable5 = getResources().getDrawable(R.drawable.map_icon5);

		// Colour 0 is fully transparent, which gives these overlays an invisible default marker.
		nullDraw = new ColorDrawable(0);
		itemizedOverlayD1 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD2 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD3 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD4 = new MAP_MapOverlay(nullDraw, this);
		itemizedOverlayD5 = new MAP_MapOverlay(nullDraw, this);

		mAssistanceSoapClient = new SOAP_Assistance(this);



		Intent lastIntent = getIntent();

		/*
		 * Getting information about user agreement with conditions and if he entered mail
		 * 
		 */

		mHasAgreedWithConditions = lastIntent.getBooleanExtra("overrideConditions", mHasAgreedWithConditions);
		
		mHasAgreedWithConditions = true; 
		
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


				// Locale.US keeps the numbers in ASCII digits whatever the device language. The
				// resource pattern receives zoom, then x, then y, in that order.
				String s = String.format(Locale.US, getString(R.string.traffic_flow_link), zoom, x, y);
				URL url = null;
				try {
					url = new URL(s);
				} catch (MalformedURLException e) {
					// A pattern that cannot form a URL is treated as a programming error, so it
					// throws instead of returning null for the tile.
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

		// Slide-in panels use 80% of the screen width or 60% of its height. On a 1080 x 1920
		// display that is 864 wide and 1152 high.
		widthe = (int) (display.getWidth()*0.8);
		heighte = (int) (display.getHeight()*0.6);
		profile_layout.getLayoutParams().width = widthe;
		// The profile panel starts fully off the left edge. Road help and layers start just past
		// the right edge. Call and advert start below the bottom.
		profile_layout.setX(-widthe);

		roadhelp_layout.getLayoutParams().width = widthe;
		roadhelp_layout.setX(display.getWidth());

		layers_layout.getLayoutParams().width = widthe;
		layers_layout.setX(display.getWidth());

		call_layout.getLayoutParams().height = heighte;
		call_layout.setY(display.getHeight());

		advert_layout.getLayoutParams().height = heighte;
		advert_layout.setY(display.getHeight());

		// On a 1080-wide display this gives a third of 864, which is 288.
		width1 = widthe/3;

	}

	public static void getHearingImpaired()
	{
		// The server is asked only while the answer has never been stored. setHearingImpaired
		// persists the checked flag, which stops later requests, including across restarts.
		if(user_phone!= null && !IsHearingImpairedChecked)
		{
			GetIsHearingImpaired task = new GetIsHearingImpaired();
			task.execute(new String[] { user_phone });
		}
	}

	// Both values are committed so the next onCreate loads them and getHearingImpaired skips its
	// request.
	public static void setHearingImpaired(boolean tmpData)
	{
		IsHearingImpaired = tmpData ;
		edit.putBoolean("IsHearingImpaired", tmpData);
		edit.putBoolean("IsHearingImpairedChecked", true);
		edit.commit();
	}


}
