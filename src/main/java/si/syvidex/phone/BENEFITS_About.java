/*
 * Shows the details of one benefit, passed in through the static benefitStaticItem, and can load a
 * traffic report on request. onCreate fills the header and three text views with HTML from that
 * item. A refresh from the options menu or from onInternetOnlineHandler goes through
 * startUpdateDataProcess, which sets the client's cache mode and then starts a background fetch.
 * The fetching thread posts mUpdateResults to mHandler, so updateTrafficData runs on the UI thread
 * and either renders the JSON or shows the client's error message.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BENEFITS_About extends ALL_Activity {

	/**
	 * Created while the activity is being built on the main thread, so runnables posted from the
	 * loader thread run where views may be touched.
	 */
	final Handler mHandler = new Handler();
	/**
	 * The caller must set this before starting the activity, because onCreate reads it with no
	 * null check.
	 */
	public static BENEFITS_Item benefitStaticItem;
	private SOAP_Traffic mTrafficSoapClient;
	/**
	 * startUpdateDataProcess reads this to call enableCache or disableCache. A forced refresh sets
	 * it false for a single call and then restores true.
	 */
	private boolean mEnableCache;
	/**
	 * Marks a fetch as in progress. Only updateTrafficDataWithJson clears it, so it stays set
	 * after a failed fetch or an error result.
	 */
	private boolean mIsGettingData = false;
	/**
	 * When true, the next online callback runs one uncached refresh and then clears this flag.
	 */
	private boolean mAutoRefreshOnInternetOnline = false;

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateTrafficData();
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.benefits_lv_about);

		/* Handle SDK 21+ */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor exists only from API 21. Translucent status must be cleared and
			// system bar background drawing enabled, or the color does not show.
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}
		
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
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing Traffic_flow forward and finishes the
				// screens above it, rather than stacking a new copy on top.
				final Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		// One character drawn with the icon font loaded above.
		icone_header.setText("a");
		
		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(Html.fromHtml(benefitStaticItem.getHeaderText()));
		
		mTrafficSoapClient = new SOAP_Traffic(this);
		// Caching is the default, so ordinary loads may be served from the client's cache.
		mEnableCache = true;
		
		final TextView headerTextView = (TextView) findViewById(R.id.text_benefit_header);
		final TextView descriptionTextView = (TextView) findViewById(R.id.text_benefit_description);
		final TextView advantagesTextView = (TextView) findViewById(R.id.text_benefit_advantage);

		headerTextView.setText(Html.fromHtml(benefitStaticItem.getHeaderText()));
		advantagesTextView.setText(Html.fromHtml(benefitStaticItem.getMemberAdvantages()));
		descriptionTextView.setText(Html.fromHtml(benefitStaticItem.getDescriptionText()));
		// LinkMovementMethod makes links in the HTML description clickable.
		descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void setHeader() {
		super.setHeader();
	}

	@Override
	protected void onInternetOnlineHandler() {
		// Starts nothing while a fetch is outstanding. Switching the cache flag around the call
		// works because startUpdateDataProcess reads the flag synchronously, before the thread
		// starts.
		if (!mIsGettingData && mAutoRefreshOnInternetOnline) {
			mEnableCache = false;
			startUpdateDataProcess();
			mEnableCache = true;
			mAutoRefreshOnInternetOnline = false;
		}
	}

	private void startUpdateDataProcess() {
		// Set before the thread starts, so an online callback that arrives meanwhile cannot start
		// a second fetch.
		mIsGettingData = true;
		if (mEnableCache) {
			mTrafficSoapClient.enableCache();
		} else {
			mTrafficSoapClient.disableCache();
		}
		startLoadingOperation();
	}

	protected void startLoadingOperation() {
		// The network call runs off the UI thread. If getTrafficInfo throws, the exception is
		// swallowed and nothing is posted, so the screen stays unchanged.
		Thread t = new Thread() {
			public void run() {
				try {
					mTrafficSoapClient.getTrafficInfo();
					// The results are not passed along. updateTrafficData later reads the client's
					// errorCode, errorMessage and jsonObject fields, so the client is shared
					// between the two threads.
					mHandler.post(mUpdateResults);
				} catch (Exception ex) {
				}
			}
		};
		t.start();
	}

	private void updateTrafficDataWithJson(JSONObject jsonObject) {
		mIsGettingData = false;
		final TextView infoTextView = (TextView) findViewById(R.id.text_traffic_content);
		try {
			JSONObject traffic = jsonObject.getJSONObject("traffic");
			TextView datumTextView = (TextView) findViewById(R.id.text_traffic_date);
			// The 'Z' is a quoted literal, so the timestamp is parsed in the device's default time
			// zone with no UTC offset applied. It is then shown again as day.month.year
			// hours:minutes.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String sDate = traffic.getString("datum");
			try {
				Date date = formatter.parse(sDate.trim());
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				datumTextView.setText(getString(R.string.traffic_date) + " " + sdf2.format(date));
			} catch (Exception ioe) {
				datumTextView.setText(getString(R.string.traffic_date) + " ni podatka");
			}
			// The source note is appended in small type after the HTML report body.
			infoTextView.setText(Html.fromHtml(traffic.getString("textSLO") + "<small>" + getString(R.string.traffic_source) + "</small>"));
			infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (JSONException ex) {
			infoTextView.setText("*Prišlo je do napake pri branju podatkov!");
		} catch (Exception ex) {
			infoTextView.setText("Prišlo je do napake pri branju podatkov!");
		}
	}

	private void updateTrafficData() {
		// An errorCode of 0 is treated as success. Any other value shows the client's message in a
		// dialog instead.
		if (mTrafficSoapClient.errorCode == 0) {
			updateTrafficDataWithJson(mTrafficSoapClient.jsonObject);
		} else {
			okDialog(mTrafficSoapClient.errorMessage);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Assumes the refreshData item exists in the menu prepared by the superclass, and forces
		// it visible and enabled.
		MenuItem item1 = menu.findItem(R.id.refreshData);
		item1.setVisible(true);
		item1.setEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refreshData:
			// When online, runs an uncached reload. When offline, asks the user to turn on the
			// internet. The event is consumed either way.
			if (isOnline()) {
				mEnableCache = false;
				startUpdateDataProcess();
				mEnableCache = true;
			} else {
				turnOnInternetDialog();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
