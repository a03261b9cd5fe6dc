/*
 * Shows one benefit as a popup: onCreate takes the title from the benefit title array at the
 * static position, renders the static mainText as HTML, and wires the icon-font close control to
 * finish. A separate traffic path starts in startUpdateDataProcess and fetches through
 * mTrafficSoapClient on a background thread. It then posts mUpdateResults to mHandler, so
 * updateTrafficData renders the JSON on the UI thread, and only when errorCode is 0.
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BenefitsPopupMain extends Activity {
	/**
	 * Made on the main thread with the activity, so runnables posted to it from the loading thread
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Read in onCreate, so set it before starting the activity; an index outside the title array
	 * makes onCreate throw.
	 */
	public static int position = 0;
	TextView advert_spiner_cover;
	TextView advert_icon;
	TextView advert_header_text_small;
	TextView advert_header_text;
	JSONObject jsonAdvert;
	Typeface typeFace;
	/**
	 * Rendered with Html.fromHtml, so tags in it format the body rather than show as text.
	 */
	public static String mainText = "";
	public static BENEFITS_Item benefitStaticItem; 

	Intent lastIntent;
	protected String[] mTitles;
	protected String[] mContents;
	protected String[] mContentsCommon;

	TextView advert_time;

	Context con;
	String icon;
	String image;
	TimePicker timePicker;
	VideoView video;
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.benefits_popup);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = this.getWindow();
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(this.getResources().getColor(R.color.gold));
		}
		
		mEnableCache = true;
		TextView advert_header_text = (TextView) findViewById(R.id.advert_header_text);
		advert_time = (TextView) findViewById(R.id.advert_time);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");

		TextView advert_header_close = (TextView) findViewById(R.id.advert_header_close);
		advert_header_close.setTypeface(typeFace);
		advert_header_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
	

		TextView advert_header_icone = (TextView) findViewById(R.id.advert_header_icone);
		advert_header_icone.setTypeface(typeFace);

		if (mTitles == null) {
			mTitles = getResources().getStringArray(R.array.benefits_array_title);
		}
		if (mContents == null) {
			mContentsCommon = getResources().getStringArray(R.array.benefits_array_content_common);
			mContents = getResources().getStringArray(R.array.benefits_array_content_basic);
		}
		
		advert_header_text.setText(mTitles[position]);
		advert_time.setText(Html.fromHtml(mainText));
	}

	public static final String PREFS_NAME = "AmzsSettings";
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	
		
	private SOAP_Traffic mTrafficSoapClient;
	

	private boolean mEnableCache;

	private boolean mIsGettingData = false;

	private boolean mAutoRefreshOnInternetOnline = false;

	/**
	 * Applies the cache mode from mEnableCache, which onCreate sets to true, before the fetch
	 * thread starts.
	 */
	private void startUpdateDataProcess() {
		mIsGettingData = true;
		if (mEnableCache) {
			this.mTrafficSoapClient.enableCache();
		} else {
			this.mTrafficSoapClient.disableCache();
		}
		startLoadingOperation();
	}

	protected void startLoadingOperation() {
		// On any exception nothing is posted, so the views keep their content and mIsGettingData
		// stays true.
		Thread t = new Thread() {
			public void run() {
				try {
					mTrafficSoapClient.getTrafficInfo();
					mHandler.post(mUpdateResults);
				} catch (Exception e) {

				}

			}
		};
		t.start();
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTrafficData();
		}
	};

	boolean closeView = true;

	


	private void updateTrafficDataWithJson(JSONObject jsonObject) {
		
		// Cleared first, so the fetch counts as finished even if the parsing below fails.
		mIsGettingData = false;
		TextView info = (TextView) findViewById(R.id.text_traffic_content);
		JSONObject jsonTraffic;
		try {
			jsonTraffic = jsonObject.getJSONObject("traffic");
			TextView trafficDate = (TextView) findViewById(R.id.text_traffic_date);
			// Format to read the DateTime returned by the Webservice
			SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String datumIn = jsonTraffic.getString("datum");
			
			try {
				
				// The quoted 'Z' is matched as a literal, so the time is read in the device
				// default zone; a failed parse only swaps the date line for the fallback text and
				// the traffic text is still shown.
				Date date = dateFormatIn.parse(datumIn.trim());
				SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				trafficDate.setText(getString(R.string.traffic_date) + " " + dateFormatOut.format(date));
			} catch (Exception e ) {
				trafficDate.setText(getString(R.string.traffic_date) + " ni podatka");
			}

			info.setText(Html.fromHtml(jsonTraffic.getString("textSLO") + "<small>" + getString(R.string.traffic_source) + "</small>"));
			info.setMovementMethod(LinkMovementMethod.getInstance());

		} catch (JSONException e) {
			// Missing keys such as traffic, datum or textSLO end up here, and the leading asterisk
			// sets them apart from the other failures below.
			info.setText("*Pri\u0161lo je do napake pri branju podatkov!");
		} catch (Exception e) {
			info.setText("Pri\u0161lo je do napake pri branju podatkov!");
		}
	}

	private void updateTrafficData() {
		
		// A nonzero errorCode skips rendering and leaves the views and mIsGettingData unchanged.
		if (mTrafficSoapClient.errorCode == 0)
			updateTrafficDataWithJson(mTrafficSoapClient.jsonObject);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

}
