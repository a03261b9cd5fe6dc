package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapActivity;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements
		LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse,GetAutoCamps.AsyncResponse {
	// Map item for clustering. idSelector picks the drawable, and bitmapPath holds either a file
	// path or a resource id as text.
	public class Place implements ClusterItem {
		public int idMarker = 0;
		String idSelector = "";
		String json = "";
		public String bitmapPath;
		private final LatLng mPosition;

		public Place(double lat, double lng, String idS, int idM, String string,
				String pathToFile) {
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

	public class MyClusterRenderer extends DefaultClusterRenderer<Place> {
		private final IconGenerator mClusterIconGenerator = new IconGenerator(
				getApplicationContext());

		public MyClusterRenderer(Context context, GoogleMap map,
				ClusterManager<Place> clusterManager) {
			super(context, map, clusterManager);
		}

		@Override
		protected void onBeforeClusterItemRendered(Place person,
				MarkerOptions markerOptions) {
			// Items whose selector contains "parkinglots" are mapped to a drawable named with
			// "icon_parking_small". getIdentifier returns 0 when no drawable has that name. In
			// that case "advert" items load their icon from the file at bitmapPath. Every other
			// item must hold a decimal resource id in bitmapPath, or parseInt throws
			// NumberFormatException.
			String idSelector = person.idSelector.replace("parkinglots",
					"icon_parking_small");
			int idMarker = getResources().getIdentifier(idSelector,
					"drawable", getPackageName());
			if (idMarker != 0) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(), idMarker)));
			} else
			if (person.idSelector.contains("advert"))
				markerOptions.icon(BitmapDescriptorFactory
						.fromPath(person.bitmapPath));
			else
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(Integer.parseInt(person.bitmapPath)));

		}

		@Override
		protected void onBeforeClusterRendered(Cluster<Place> cluster,
				MarkerOptions markerOptions) {
			Drawable clusterIcon = getResources().getDrawable(
					R.drawable.cluster_backgroundd);
			mClusterIconGenerator.setBackground(clusterIcon);
			// Cluster sizes below 10 have one digit. The padding is scaled by screen density; with
			// density 2, left 13 becomes 26 px and top 7 becomes 14 px.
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

	private final class SortByDistance implements Comparator<MAP_CheckableItem> {
		@Override
		public int compare(MAP_CheckableItem i1, MAP_CheckableItem i2) {
			// Both distances are cut to int before subtracting, so 3.9 and 3.1 compare as equal (3
			// - 3 = 0).
			return (int) i1.getDistance() - (int) i2.getDistance();
		}
	}

	public static GoogleMap map;

	// 0 means no location fix yet. StartCallDialog treats a zero coordinate as no position.
	public static double locationLat = 0, locationLng = 0;

	private DecimalFormat df = new DecimalFormat("#.#######");

	boolean tracking = false;

	private Handler mHandler;
	private SOAP_Assistance mAssistanceSoapClient;

	float density;
	boolean bPhoneOk = false;
	String sMemberName = "", sMemberPhone = "", sMemberId = "";
	float touchx = 0;

	private SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);
	int accGlobal;

	private int MyLocationLat = 0, MyLocationLng = 0;

	Dialog progressDialog;

	SharedPreferences settings;

	private void updateGarageData() {
		// The progress dialog is dismissed before the result is checked, on success and on error
		// alike.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mGarageSoapClient.errorCode == 0) {
			updateGarageDataWithJson(mGarageSoapClient.jsonObject);
		}
		else
		  okDialog(mGarageSoapClient.errorMessage);
	}

	void RefreshMyLatLng(ArrayList<MAP_CheckableItem> mCheckableResultsList) {
		for (int i = mCheckableResultsList.size() - 1; i >= 0; i--) {
			MAP_CheckableItem checkableResult = mCheckableResultsList.get(i);
			checkableResult.setMyLatLng(MyLocationLat, MyLocationLng);
		}
	}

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

	int showId;
	SharedPreferences mPrefs;

	String sMyCarVIN, sMyCarRegistration;

	boolean bRoaming;
	Context con;

	public void StartAMZSCallDialog(String problem) {

		boolean bValid = true;
		String[] problemCodes = getResources().getStringArray(
				R.array.call_error_spinner_code);

		int allViechles = 0;
		ArrayList<MyCar> cars = new ArrayList<MyCar>();
		// Vehicles are stored under consecutive keys viechles_json0 to viechles_json19. The first
		// missing index is taken as the count. If all 20 keys exist, the loop ends without a break
		// and the count stays 0.
		for (int i = 0; i < 20; i++) {
			if (mPrefs.getString("viechles_json" + i, null) == null) {
				allViechles = i;
				break;
			}
		}

		showId = -1;
		try {
			// A selectedCar of one character or less means no car is selected. A car matches by
			// substring search in its raw JSON, the first match wins, and showId stays -1 when
			// nothing matches.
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

		if (bValid) {
			// The roaming flag set here is read later in StartCallDialog, where it blocks both the
			// online request and the SMS.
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

			if (tMgr.getLine1Number() != null)
				bPhoneOk = true;
			StartCallDialog(problem);
		}
	}

	public Boolean isRoaming(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Boolean isRoaming = telephonyManager.isNetworkRoaming();
		return isRoaming;
	}

	public static String padRight(String s, int n) {
		// Left-justifies s in a field n characters wide, e.g. padRight("46.05", 8) gives "46.05
		// ". Strings longer than n are returned whole.
		return String.format("%1$-" + n + "s", s);
	}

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

		// This counts the phone characters left after trim() removes the padding.
		bPhoneOk = (sMemberPhone.trim().length() >= 9);

		try {
			final SharedPreferences settings = getSharedPreferences(
					"AmzsSettings", Context.MODE_PRIVATE);
			String userDataString = settings.getString("userData", null);
			if (userDataString != null) {

				try {
					JSONObject userData = new JSONObject(userDataString);
					JSONObject member = userData.getJSONObject("member");
					// The fallback sentinel is already 11 characters, so padding leaves it
					// unchanged, the equals test still matches it, and bPhoneOk is cleared.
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

	String mNumberToCall, sCallInfo;

	public void StartCallDialog(String problem) {
		getMemberData();
		String sMemberName = mPrefs.getString("profileName", "") + " "
				+ mPrefs.getString("profileLastname", "");

		try {
			// The single & evaluates every operand, so isOnline() is always called. A latitude and
			// longitude of 0 are read as no location, and roaming blocks both the online request
			// and the SMS.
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

					// Fields are joined with '/' and the message ends with '#'. The order is
					// member id, lat, lng, VIN, accGlobal, "EC"+problem, then the name text.
					// Coordinates are padded to at least 8 characters, e.g. 46.0 becomes "46.0
					// ". Longer values are kept whole.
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
				}

			}
		} catch (Exception e) {
		}

		boolean bStatusGluhi = false;
	}

	protected void startLoadingUrlOperation(String problem) {

		// padRight(id, 11) gives exactly 11 characters for ids of up to 11 characters. Longer ids
		// are not cut, so they fail this test unless a car was matched (showId != -1).
		if( sMemberId.length() == 11 || showId != -1 )
		{
			// The SOAP call runs off the UI thread. Its result is posted through mHandler so the
			// toast and finish() run on the main thread.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						// When showId is -1 this reads key "viechles_json-1", which gets the ""
						// default. Parsing "" throws JSONException, so no request is sent and
						// nothing is posted back.
						JSONObject json = new JSONObject(mPrefs.getString("viechles_json"+showId, ""));
						json = json.getJSONObject("myCar");
						// This local df hides the field DecimalFormat for the rest of run(), so
						// every df.format call below uses this date pattern.
						DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						Date startDate = new Date();
						int day	 = Integer.parseInt( json.getString("insurance_date_expiry_day") );
						int month = Integer.parseInt( json.getString("insurance_date_expiry_month") );
						int year =  Integer.parseInt( json.getString("insurance_date_expiry_year") );
						startDate.setDate(day);
						startDate.setMonth(month);
						startDate.setYear(year);
						if (selectedCar.length() > 1)
							mAssistanceSoapClient.setZadeva(sMemberId.toString(),
									df.format(locationLat), df.format(locationLng),
									problem, sMyCarVIN.toString(),
									sMyCarRegistration.toString(),
									json.getString("model"),df.format(startDate), df.format(startDate),
									json.getString("insurance_policy_number"), df.format(startDate),
									sMemberPhone, accGlobal);
						else{
							mAssistanceSoapClient.setZadeva(sMemberId.toString(),
									df.format(locationLat), df.format(locationLng),
									problem, "", "", "","", "", "", "",
									sMemberPhone, accGlobal);
						}

						mHandler.post(mUpdateResults);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			t.start();
		}
	}

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			finishAssistanceLoadingProcess();
		}
	};

	private void finishAssistanceLoadingProcess() {
		// errorCode 0 means success and closes this activity. The server message is shown in both
		// cases.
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

	int width1;
	RelativeLayout main_layout, profile_layout = null, roadhelp_layout = null,
			layers_layout = null;
	Button clicker = null;

	boolean visible_profile_layout = false, visible_roadhelp_layout = false,
			visible_layers_layout = false;

	// A horizontal swipe wider than width1 closes whichever side panel is open.
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchx = ev.getX();
			tracking = false;
			break;
		}

		case MotionEvent.ACTION_UP: {

			// Only a horizontal move wider than width1 pixels between down and up counts as a
			// swipe. A leftward swipe closes the profile panel. A rightward swipe closes the
			// road-help panel first, otherwise the layers panel.
			if (Math.abs(touchx - ev.getX()) > width1) {
				if (touchx > ev.getX()) {
					if (visible_profile_layout) {
						// 8 is View.GONE.
						clicker.setVisibility(8);

						Animation ani = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_left_out);
						// With fill disabled the end frame is not held. The listener then resets
						// the panel margins to zero so the panel stays where the layout puts it.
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
						// Returning true keeps this ACTION_UP from reaching child views, so the
						// swipe does not also act as a tap.
						return true;
					}
				} else {
					if (visible_roadhelp_layout) {

						clicker.setVisibility(8);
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
						clicker.setVisibility(8);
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
		return super.dispatchTouchEvent(ev);
	}

	final CALL_SMS CALL_SMS = new CALL_SMS();

	String selectedCar = "";
}
