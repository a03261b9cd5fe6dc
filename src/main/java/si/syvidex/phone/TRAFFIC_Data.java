package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Traffic report screen of the map's layers panel: the date and text of the current report
 * (SOAP_Traffic), shown as BENEFITS_About shows it. A report cached less than 30 minutes ago is
 * used.
 */
public class TRAFFIC_Data extends ALL_Activity {

	final Handler mHandler = new Handler();
	private SOAP_Traffic mTrafficSoapClient;

	/**
	 * Posted by the worker thread so the views are only touched on the UI thread.
	 */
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
		setContentView(R.layout.traffic_data);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
				final Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("a");

		mTrafficSoapClient = new SOAP_Traffic(this);
		mTrafficSoapClient.enableCache();
		startLoadingOperation();
	}

	protected void startLoadingOperation() {
		Thread t = new Thread() {
			public void run() {
				// Blocking call off the UI thread; the outcome is read from the client's fields.
				mTrafficSoapClient.getTrafficInfo();
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
	}

	private void updateTrafficData() {
		// Zero means success; any other code shows the client's message instead.
		if (mTrafficSoapClient.errorCode == 0) {
			updateTrafficDataWithJson(mTrafficSoapClient.jsonObject);
		} else {
			okDialog(mTrafficSoapClient.errorMessage);
		}
	}

	private void updateTrafficDataWithJson(JSONObject jsonObject) {
		final TextView infoTextView = (TextView) findViewById(R.id.text_traffic_content);
		try {
			JSONObject traffic = jsonObject.getJSONObject("traffic");
			TextView datumTextView = (TextView) findViewById(R.id.text_traffic_date);
			// The trailing 'Z' is matched as a literal, as in BENEFITS_About.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			try {
				Date date = formatter.parse(traffic.getString("datum").trim());
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				datumTextView.setText(getString(R.string.traffic_date) + " " + sdf2.format(date));
			} catch (Exception ioe) {
				datumTextView.setText(getString(R.string.traffic_date) + " ni podatka");
			}
			infoTextView.setText(Html.fromHtml(traffic.getString("textSLO") + "<small>" + getString(R.string.traffic_source) + "</small>"));
			infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception ex) {
			infoTextView.setText("Prišlo je do napake pri branju podatkov!");
		}
	}
}
