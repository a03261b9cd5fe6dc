/*
 * Shows a map centred on the device's position and lets the user pick a breakdown cause and,
 * optionally, a stored car. It then either places a phone call or sends SMS messages to assistance
 * numbers, with a SOAP request when online. onCreate wires up the map, location listeners, both
 * spinners and a broadcast receiver for time and connectivity. refreshAllData, through
 * getMemberData, loads the member id, name, phone and cars from shared preferences and decides
 * bPhoneOk. Location fixes fill latGlobal, lngGlobal and accGlobal, which StartAMZSCallDialog and
 * StartCallDialog check before choosing between the SOAP request, a coded SMS, a call or an SMS
 * with the typed text.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for covering all the business with AMZS assistance (on 1987 number)
 */
public class CALL_Main extends MapActivity implements LocationListener {

    private LocationManager mLocationManager; //Lokacija
    private GoogleMap map;                  //Map object
    private Handler mHandler;               //Nujno za posodabljanje uniih timerjev!

    /**
     * Set true by the first location fix, which zooms the camera in once, so later fixes leave the
     * user's panning alone.
     */
    private boolean zoomtolocation = false; //Ali sem že prilepil fokus na trenutno pozicijo
    private Calendar mCalendar;             //Objekt za delo s časom
    /**
     * Only ever applied to the integer microdegree fields, so the output has no fraction digits:
     * 46052473 formats as "46052473".
     */
    private DecimalFormat df = new DecimalFormat("#.#######");
    private BroadcastReceiver mIntentReceiver;//Reciver
    private IntentFilter filter;

    /**
     * Checked by updateTime, so clearing it keeps mCalendar from following the minute ticks.
     */
    private boolean mLive = true;           //Ali naj posodablja čas

    private TextView mErrorBox;
    private TextView mInfoGENERAL;
    private TextView mInfoMember;
    private TextView mInfoPhone;

    private TextView mSMSGluhiText;
    private EditText mSMSGluhiEditText;

    private SOAP_Assistance mAssistanceSoapClient;
    private SOAP_Member_new mMemberSoapClient;

    /**
     * Latitude and longitude in millionths of a degree, truncated to int. 0 means no fix yet, and
     * the send paths test for it before using the position.
     */
    int latGlobal = 0;
    int lngGlobal = 0;
    /**
     * Horizontal accuracy of the last fix in whole metres.
     */
    int accGlobal = 0;

    LinearLayout callButton;
    LinearLayout callSMSButton;
    Button callDataButton;
    Button callNoDataButton;
    Button smsButton;

    /**
     * mUrsacheDesc and mUrsacheCode are parallel arrays from resources. A spinner position indexes
     * both, and the code "XX" marks the entry meaning no cause chosen.
     */
    Spinner spinnerUrsache;                                             //Spinner
    protected String[] mUrsacheDesc;                                    //Array z opisi vzrokov okvare
    protected String[] mUrsacheCode;                                    //Array s kodami vzrokov okvare

    Spinner spinnerMyCar;                                             //Spinner
    /**
     * Index 0 is always the "Vozilo ni izbrano" placeholder added by getMemberData, so spinner
     * position 0 means no car and real cars start at 1.
     */
    ArrayList<MYDATA_Car> myCarItems = new ArrayList<MYDATA_Car>();
    protected String[] mMyCarNumber;
    /**
     * Rebuilt on each onCreate from the cause arrays, in the same order, so its positions match
     * mUrsacheCode.
     */
    public static ArrayList<MYDATA_Item> carErrorItems;

    /**
     * Chosen in StartAMZSCallDialog from the roaming state and dialled by StartCallDialog when the
     * gluhi status is off.
     */
    private String mNumberToCall;
    final CALL_SMS CALL_SMS = new CALL_SMS();

    private Dialog mProgressDialog;
    String sCallInfo;
    String sMemberId;
    String sMemberName;
    String sMemberPhone;
    String sMyCarRegistration;
    String sMyCarVIN;
    /**
     * Both must be set before StartCallDialog unboxes them. bPhoneOk is set by getMemberData and
     * bRoaming by StartAMZSCallDialog, which always runs first.
     */
    Boolean bPhoneOk;
    Boolean bRoaming;

    /**
     * Saved when the dialog starts so the background SOAP thread reads the same car even if the
     * spinner changes meanwhile.
     */
    int selectedMyCarItem = 0;
    boolean netProvider = false;
    String bestProvider;

    /**
     * Mirrors the stored gluhi preference. When true, confirming sends an SMS with the typed text
     * instead of placing a call.
     */
    boolean bStatusGluhi = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_amzs);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(this.getResources().getColor(R.color.blue));
        }

        // Initial camera target at zoom 10, used until the first location fix moves the camera to
        // zoom 15.
        final LatLng NET = new LatLng(46.052473, 14.509196);
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(NET, 10f));
        map.animateCamera(CameraUpdateFactory.zoomTo(10.0f), 2000, null);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);


        // The no-internet notice starts visible and is hidden below, by the receiver or by
        // onResume once a connection exists. Tapping it opens the wireless settings.
        mErrorBox = (TextView) findViewById(R.id.error_box);
        mErrorBox.setText(Html.fromHtml(getResources().getString(R.string.maps_no_internet_info)));

        mInfoGENERAL = (TextView) findViewById(R.id.callObvestilo);
        mInfoGENERAL.setText(Html.fromHtml(getResources().getString(R.string.call_obvestilo_general)));
        // Kept hidden. Its text is only used as the message of the confirmation dialog.
        mInfoGENERAL.setVisibility(View.GONE);

        mInfoMember = (TextView) findViewById(R.id.infoMember);
        mInfoPhone = (TextView) findViewById(R.id.infoPhone);

        mSMSGluhiText = (TextView) findViewById(R.id.callSMSGluhi);
        mSMSGluhiEditText = (EditText) findViewById(R.id.callSMSGluhi_edit);

        //Locaton services
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Coarse, cost-free criteria feed bestProvider, but the update requests below name the
        // network and GPS providers directly.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setCostAllowed(false);

        bestProvider = mLocationManager.getBestProvider(criteria, true);
        // requestLocationUpdates throws IllegalArgumentException when the provider is absent on
        // the device. The flag records whether network updates, every 2000 ms or 2 m, were
        // registered.
        try {
           mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, this);
            netProvider = true;
        } catch (IllegalArgumentException ex){
            netProvider = false;
        }

        //We have internet connection !!!
        if (isOnline()) {
            mErrorBox.setVisibility(View.GONE);
        }

        // GPS updates only if the provider is enabled
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, this);
        }

        // odpri nastavitve interneta
        mErrorBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent internetSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(internetSettings);
            }
        });

        // Both buttons start the same flow. Only one is shown, depending on the gluhi preference.
        callButton = (LinearLayout) findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                StartAMZSCallDialog();

            }
        });

        callSMSButton = (LinearLayout) findViewById(R.id.callSMSButton);
        callSMSButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                StartAMZSCallDialog();

            }
        });


        // Without the preference, the SMS text widgets and SMS button are removed. With it, the
        // call button becomes INVISIBLE, so it keeps its layout space.
        if (!ALL_Prefs.getGluhiStatus(this)) {

            mSMSGluhiText.setVisibility(View.GONE);
            mSMSGluhiEditText.setVisibility(View.GONE);


            callSMSButton.setVisibility(View.GONE);
            bStatusGluhi = false;

        } else{

            callButton.setVisibility(View.INVISIBLE);
            bStatusGluhi = true;
        }


        mUrsacheDesc = getResources().getStringArray(R.array.call_error_spinner);
        mUrsacheCode = getResources().getStringArray(R.array.call_error_spinner_code);

        carErrorItems = new ArrayList<MYDATA_Item>();

        // Items get 1-based ids and take description and code from the same index, so the code
        // array must be at least as long as the description array.
        for (int i = 0; i < mUrsacheDesc.length; i++) {
            carErrorItems.add(new MYDATA_Item((i+1), mUrsacheDesc[i], mUrsacheCode[i], "E", 0, R.drawable.benefit01));
        }

        spinnerUrsache = (Spinner) findViewById(R.id.call_error_spinner);
        MYDATA_CarError_SpinAdapter adapterMyCarError = new MYDATA_CarError_SpinAdapter(this,android.R.layout.simple_spinner_item, carErrorItems);
        spinnerUrsache.setAdapter(adapterMyCarError);

        //--------- Progress dialog
        mProgressDialog = new Dialog(this, R.style.AmzsDialog);
        mProgressDialog.setContentView(R.layout.all_dialog_progress);
        ((TextView) mProgressDialog.findViewById(R.id.text_content2)).setText("pošiljam ...");
        // Non-cancelable, so only finishAssistanceLoadingProcess hides it.
        mProgressDialog.setCancelable(false);


        mHandler = new Handler();
        // On a connectivity broadcast with an active network, the notice is hidden; it is never
        // shown again here, only by onResume. A timezone change replaces mCalendar, and time ticks
        // or changes post updateTime through mHandler.
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                   ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                   NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                   if (activeNetInfo != null) {
                       hasInternet();
                   }
                }
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    mCalendar = Calendar.getInstance();
                }
                if (Intent.ACTION_TIME_TICK.equals(action) ||
                        Intent.ACTION_TIME_CHANGED.equals(action)) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            updateTime();
                        }
                    });
                }
            }
        };

        mCalendar = Calendar.getInstance();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // onStop unregisters this receiver and onResume registers it again with the same filter.
        registerReceiver(mIntentReceiver, filter);

        mMemberSoapClient = new SOAP_Member_new(this);
        mAssistanceSoapClient = new SOAP_Assistance(this);

        // Runs before the car adapter is built so myCarItems already holds the placeholder and
        // stored cars.
        refreshAllData();

        spinnerMyCar = (Spinner) findViewById(R.id.call_mycar_spinner);
        MYCAR_SpinAdapter adapterMyCar = new MYCAR_SpinAdapter(this,android.R.layout.simple_spinner_item, myCarItems);
        spinnerMyCar.setAdapter(adapterMyCar);
    }

    /**
     * Load updated data
     */
    private void refreshAllData() {

        // The car list is refilled in place on every refresh, so the car spinner's adapter, built
        // on it in onCreate, shows the cars that a selection indexes.
        myCarItems.clear();
        // Resets the member strings and refills myCarItems, which the spinner adapter shares.
        getMemberData();

        // An empty id means no "userData" entry existed. A JSON parse failure instead leaves a
        // non-empty message in sMemberId and takes the else branch.
        if (sMemberId.length() == 0) {
            mInfoMember.setText(R.string.call_nodata);
            mInfoMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the member form only when a network is connected or connecting;
                    // otherwise the tap does nothing.
                    if (isOnline()) {
                        Intent mainIntent = new Intent(CALL_Main.this, MEMBER_MainForm.class);
                        startActivity(mainIntent);
                    }
                }
            });
        } else {
            mInfoMember.setText(sMemberId + " (" + sMemberName + ")");
        }

        // Either the number padded to 15 characters or the fallback message from getMemberData.
        mInfoPhone.setText(sMemberPhone);

    }
    /**
     * Update time for every minute tick
     */
    private void updateTime() {
        if (mLive) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
    }

    /**
     * Hasinternet we hope
     */
    private void hasInternet() {
        mErrorBox.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers because onStop unregistered the receiver.
        registerReceiver(mIntentReceiver, filter);

        try {
            // Re-requests updates removed in onPause, here every 3000 ms or 5 m rather than
            // onCreate's 2000 ms or 2 m.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 5, this);
            netProvider = true;
        } catch (IllegalArgumentException ex){
            netProvider = false;
        }

        // Unlike the receiver, this also shows the notice again when the device went offline while
        // paused.
        if (isOnline()) {
            mErrorBox.setVisibility(View.GONE);
        } else {
            mErrorBox.setVisibility(View.VISIBLE);
        }

        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5, this);
        }

        // The list is refilled in place, so the adapter must be told its data changed for the
        // spinner to redraw.
        refreshAllData();
        ((MYCAR_SpinAdapter) spinnerMyCar.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the activity is not in the foreground; onResume requests
        // them again.
        mLocationManager.removeUpdates(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mIntentReceiver);
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {

        accGlobal = 0;

        // The cast truncates toward zero: a latitude of 46.0524739 becomes 46052473.
        int lat = (int) (location.getLatitude() * 1E6);
        int lng = (int) (location.getLongitude() * 1E6);

        location.hasAccuracy();

        // Truncated to whole metres, so 12.8 m becomes 12.
        accGlobal = (int) location.getAccuracy();

        latGlobal = lat;
        lngGlobal = lng;

        // Only the first fix after creation animates to zoom 15.
        if (!zoomtolocation){
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15), 2000, null);
            zoomtolocation = true;
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    } //REQUIRED METHOD FOR GOOGLEMAPS TO RUN

    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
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

    public void StartAMZSCallDialog() {

        boolean bValid = true;
        // The spinner adapter was built from carErrorItems in array order, so this position
        // indexes mUrsacheCode directly.
        int pos = spinnerUrsache.getSelectedItemPosition();

        if (mUrsacheCode[pos].equals("XX")) {
            //Vzrok okvare ni izbran
            bValid = false;
        }

        //Zapomni si izbrano vozilo
        selectedMyCarItem = spinnerMyCar.getSelectedItemPosition();
        // Position 0 is the placeholder, so registration and VIN become empty strings rather than
        // the placeholder's text.
        if (selectedMyCarItem > 0){
            sMyCarRegistration = myCarItems.get(selectedMyCarItem).getRegistrationNumber();
            sMyCarVIN = myCarItems.get(selectedMyCarItem).getVINNumber();
        } else {
            sMyCarRegistration = "";
            sMyCarVIN = "";
        }

        if (!bValid) {

            turnOnValidateDialog();

        } else {

            // Roaming selects the call_AKC number and sets bRoaming, which later rules out every
            // path that sends the position.
            if (isRoaming (getApplicationContext())) {

                mNumberToCall = getApplicationContext().getString(R.string.call_AKC);
                sCallInfo = "Pokliči AMZS Pomoč na cesti iz tujine ?";
                bRoaming = true;

            } else {

                mNumberToCall = getApplicationContext().getString(R.string.call_AKC1987);
                sCallInfo = "Pokliči AMZS Pomoč na cesti ?";
                bRoaming = false;
            }

            // Picks the notice text that StartCallDialog shows. The "yes" text requires a fix, a
            // valid phone and no roaming, the same conditions the send paths check.
            if (latGlobal != 0 & lngGlobal != 0 && bPhoneOk && !bRoaming) {
                mInfoGENERAL.setText(Html.fromHtml("<font size=small>" + getResources().getString(R.string.call_obvestilo_yes) + "</font>"));
            } else {
                mInfoGENERAL.setText(Html.fromHtml("<font size=small>" + getResources().getString(R.string.call_obvestilo_no) + "</font>"));
            }

            StartCallDialog();
        }

    }

    public void StartCallDialog() {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        // The dialog message is the notice text StartAMZSCallDialog just set on mInfoGENERAL.
        alt_bld.setMessage(mInfoGENERAL.getText())
            .setCancelable(false)
            .setPositiveButton("DA", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {

                        // Online, not roaming, with both coordinates and a valid phone, the case
                        // goes to the SOAP request; the SMS branches cover the remaining
                        // combinations.
                        if (isOnline() & !bRoaming & latGlobal != 0) {
                            if (lngGlobal != 0 & bPhoneOk) {

                            startLoadingUrlOperation();

                            } else {
                                if ((latGlobal != 0) & (lngGlobal != 0) & bPhoneOk & !bRoaming) {

                                    SmsManager sms = SmsManager.getDefault();
                                    String sendData = sMemberName.replaceAll("\u010f\u017c\u02dd", "C").replaceAll("\u010f\u017c\u02dd", "S").replaceAll("\u010f\u017c\u02dd", "Z").replaceAll("\u010f\u017c\u02dd", "D").replaceAll("\u010f\u017c\u02dd", "C");
                                    // The substituted name is stored in CALL_SMS and read back
                                    // through GetText when building the message.
                                    CALL_SMS.SetText(sendData);

                                    int pos = spinnerUrsache.getSelectedItemPosition();
                                    // Format is id/lat/lng/VIN/accuracy/EC plus cause code/name
                                    // followed by "#". Coordinates are right-padded to 8
                                    // characters: 5123456 becomes "5123456 " while 46052473 is
                                    // unchanged.
                                    String sendData1 = sMemberId + "/" + padRight(Integer.toString(latGlobal), 8) + "/" + padRight(Integer.toString(lngGlobal), 8) + "/" + sMyCarVIN + "/" + accGlobal + "/EC" + mUrsacheCode[pos] + "/" + CALL_SMS.GetText() + "#";

                                    Toast.makeText(getApplicationContext(), "Pošiljam SMS:" + sendData1, Toast.LENGTH_SHORT).show();
                                    // No sent or delivery intents are passed, so a failed SMS is
                                    // not reported back.
                                    sms.sendTextMessage(getApplicationContext().getString(R.string.call_SMS), null, sendData1, null, null);
                                    Log.i("SendSMS", sendData1);
                                }
                            }
                        } else {

                            // Offline, or online without a latitude: the coded SMS is sent only
                            // when not roaming, with a full fix and a valid phone.
                            if (!bRoaming & latGlobal != 0 & lngGlobal !=0 & bPhoneOk) {

                                SmsManager sms = SmsManager.getDefault();
                                String sendData = sMemberName.replaceAll("\u010f\u017c\u02dd", "C").replaceAll("\u010f\u017c\u02dd", "S").replaceAll("\u010f\u017c\u02dd", "Z").replaceAll("\u010f\u017c\u02dd", "D").replaceAll("\u010f\u017c\u02dd", "C");
                                CALL_SMS.SetText(sendData);

                                int pos = spinnerUrsache.getSelectedItemPosition();
                                String sendData1 = sMemberId + "/" + padRight(Integer.toString(latGlobal), 8) + "/" + padRight(Integer.toString(lngGlobal), 8) + "/" + sMyCarVIN + "/" + accGlobal + "/EC" + mUrsacheCode[pos] + "/" + CALL_SMS.GetText() + "#";

                                Toast.makeText(getApplicationContext(), "Pošiljam SMS:" + sendData1, Toast.LENGTH_SHORT).show();
                                sms.sendTextMessage(getApplicationContext().getString(R.string.call_SMS), null, sendData1, null, null);
                                Log.i("SendSMS", sendData1);
                            }
                        }
                    } catch (Exception exeption) {}

                    // Runs whether or not the sending above threw, because that catch block is
                    // empty, so the call or gluhi SMS still follows.
                    dialog.dismiss();

                    if (bStatusGluhi){
                        try {

                            SmsManager sms = SmsManager.getDefault();
                            // The typed text, trimmed and prefixed, goes to the call_SMS_GluhiKC
                            // number. A failure shows a retry toast instead of calling.
                            String sendData = "AMZS/PNC:" + mSMSGluhiEditText.getText().toString().trim();
                            CALL_SMS.SetText(sendData);

                            Toast.makeText(getApplicationContext(), "Pošiljam SMS -  klicni center" , Toast.LENGTH_SHORT).show();
                            sms.sendTextMessage(getApplicationContext().getString(R.string.call_SMS_GluhiKC), null, sendData, null, null);
                            Log.i("SendSMS-Gluhi", sendData);

                        } catch (Exception exeption) {
                            Toast.makeText(getApplicationContext(), "Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.", Toast.LENGTH_LONG).show();
                        }

                    } else{
                        try {
                            // ACTION_CALL dials at once without the dialer's confirmation and
                            // needs the CALL_PHONE permission; a failure is only logged.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + mNumberToCall));
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);
                        } catch (Exception e) {
                            Log.e("AMZS Klic", "Failed to invoke call", e);
                        }
                    }

                   // Restores the general notice text that the dialog message had replaced.
                   mInfoGENERAL.setText(Html.fromHtml(getResources().getString(R.string.call_obvestilo_general)));

                }            })
        .setNegativeButton("NE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                // Cancelling sends nothing and only restores the notice text.
                mInfoGENERAL.setText(Html.fromHtml(getResources().getString(R.string.call_obvestilo_general)));

                dialog.cancel();
            }    });

        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    protected void startLoadingUrlOperation() {

        // padRight makes any id of up to 11 characters exactly 11 long, so this skips empty ids
        // and the longer "not entered" message set on a JSON error.
        if (sMemberId.length() == 11) {

            // The SOAP request runs on a separate thread to keep network work off the UI thread.
            // Its result is handed back through mHandler.
            Thread t = new Thread() {
                public void run() {

                    int pos = spinnerUrsache.getSelectedItemPosition();

                    // With a real car, all of its stored details go along; with the placeholder,
                    // every car field is sent as an empty string.
                    if (selectedMyCarItem > 0) {

                        mAssistanceSoapClient.setZadeva(sMemberId, df.format(latGlobal), df.format(lngGlobal),
                                mUrsacheCode[pos], sMyCarVIN, sMyCarRegistration,
                                myCarItems.get(selectedMyCarItem).getModelDescription(),
                                myCarItems.get(selectedMyCarItem).getStringDateNextRegistration(),
                                myCarItems.get(selectedMyCarItem).getStringDateNextInspection(),
                                Integer.toString(myCarItems.get(selectedMyCarItem).getInsuranceSelection()),
                                myCarItems.get(selectedMyCarItem).getStringInsuranceDateExpiry(),
                                sMemberPhone, accGlobal);
                    } else {
                        mAssistanceSoapClient.setZadeva(sMemberId, df.format(latGlobal), df.format(lngGlobal),
                                mUrsacheCode[pos], "", "", "", "","","","",
                                sMemberPhone, accGlobal);
                    }

                    // Posting to mHandler makes finishAssistanceLoadingProcess run on the main
                    // thread, where views and toasts may be touched.
                    mHandler.post(mUpdateResults);
                }
            };
            t.start();
        }
    }

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            finishAssistanceLoadingProcess();
        }
    };

    private void finishAssistanceLoadingProcess() {

        mProgressDialog.hide();

        // errorCode 0 means success: the server message is shown and the activity closes. Any
        // other code shows the message and keeps the screen open.
        if (mAssistanceSoapClient.errorCode == 0){

            Toast.makeText(getApplicationContext(), mAssistanceSoapClient.errorMessage, Toast.LENGTH_SHORT).show();
            finish();

        } else{
            Toast.makeText(getApplicationContext(), mAssistanceSoapClient.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void getMemberData(){

        // Cleared first so values from an earlier refresh never survive a failed read.
        sMemberName = "";
        sMemberPhone = "";
        sMemberId = "";

        try {
            // Padded to 15 characters. If reading the preference throws, the message text takes
            // its place.
            sMemberPhone = padRight(ALL_Prefs.getPhoneNumber(getApplicationContext()), 15);
        } catch (Exception e) {
            sMemberPhone = "številka Vašega mobilnega telefona ni vpisana!";
        }


        // Trimmed length under 9 marks the phone invalid, so an 8-digit number fails.
        if (sMemberPhone.trim().length() < 9) {
            bPhoneOk = false;
        } else {
            bPhoneOk = true;
        }

        try {

            SharedPreferences settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
            String jsonString = settings.getString("userData", null);
            if (jsonString != null) {
                try {

                    // The stored JSON must contain a "member" object, otherwise JSONException
                    // takes the catch path below.
                    JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("member");

                    // The default "Napaka!    " is already 11 characters, and it marks the phone
                    // invalid on the next line.
                    sMemberId = settings.getString("memberId", "Napaka!    ");
                    sMemberId = padRight(sMemberId, 11);

                    if (bPhoneOk & "Napaka!    ".equals(sMemberId)) bPhoneOk = false;
                    sMemberName = jsonObject.getString("name");


                } catch (JSONException e) {

                    // A parse failure invalidates the phone and puts a message in place of the id.
                    if (bPhoneOk) {
                        bPhoneOk = false;
                    }
                    sMemberId = "članska številka ni vpisana!";

                }
            } else {
                // Without stored user data, the id stays empty and the phone is marked invalid, so
                // no location data is sent.
                if (bPhoneOk) {
                    bPhoneOk = false;
                }
            }

            // Cars live under the keys myCarData1 to myCarData9, one per character of this string.
            String str = "123456789";
            char[] arr = str.toCharArray();

            // The placeholder goes first so spinner position 0 means no car.
            MYDATA_Car mMyCar0 = new MYDATA_Car();
            mMyCar0.setRegistrationNumber("Vozilo ni izbrano");
            mMyCar0.setModelDescription("");
            myCarItems.add(mMyCar0);

            for (char carNumber : arr) {
                try {
                    jsonString = settings.getString("myCarData" + carNumber, null);
                    if (jsonString != null) {
                        MYDATA_Car mMyCar = new MYDATA_Car();
                        // A car is kept only if its JSON loads and it has a registration or a VIN;
                        // one of the two is enough.
                        if (mMyCar.getJSONData(jsonString)) {
                            boolean bValid = false;
                            bValid |= (mMyCar.getRegistrationNumber().length() > 0);
                            bValid |= (mMyCar.getVINNumber().length() > 0);
                            if (bValid) {
                                myCarItems.add(mMyCar);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
           // Any other failure invalidates the phone so no location data is sent.
           bPhoneOk = false;
        }
    }

    public Boolean isRoaming (Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reports whether the registered mobile network is roaming; the call number and the send
        // paths depend on it.
        return telephonyManager.isNetworkRoaming();
    }

    public static String padRight(String s, int n) {
        // Left-justifies s in a field of n characters, padding with spaces and never truncating:
        // padRight("12345", 8) gives "12345   ", and a 12-character string comes back unchanged.
        return String.format("%1$-" + n + "s", s);
    }

    protected void turnOnValidateDialog() {
        // The empty listener still matters: customDialog wraps it so that OK dismisses the dialog.
        customDialog(R.string.call_ursache_not_selected, new View.OnClickListener() {
            public void onClick(View v) {
            }
        }, null);
    }

    protected void customDialog(final int message, final OnClickListener okListener, final OnClickListener cancelListener) {
        final Dialog d = new Dialog(this, R.style.AmzsDialog);
        d.setContentView(R.layout.all_dialog_alert);
        d.show();
        TextView tv = (TextView) d.findViewById(R.id.text_content);
        tv.setText(message);
        Button ok_btn = (Button) d.findViewById(R.id.ok_button);
        // With a listener, OK runs it and then dismisses. With null, OK does nothing and the
        // dialog stays open.
        if (okListener != null) {
            ok_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    okListener.onClick(v);
                    d.dismiss();
                }
            });
        } else {
            ok_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
        Button cancel_btn = (Button) d.findViewById(R.id.cancel_button);
        // The cancel button is hidden but still wired to run cancelListener and dismiss, should
        // the layout ever show it.
        cancel_btn.setVisibility(View.GONE);
        cancel_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                d.dismiss();
            }
        });
    }
}
