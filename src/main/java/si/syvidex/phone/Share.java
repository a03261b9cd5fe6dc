/*
 * Presents a share dialog for a map position received as the "latShare" and "lonShare" double
 * extras. Tapping one of four option rows marks it with the icon font's "X" glyph and records its
 * number in checkedField. The confirm row then dispatches on that number to the matching share
 * method and finishes, or shows a toast and stays open if nothing was chosen. Every share method
 * builds the same maps link through createLink, which rereads the extras, and onCreate also stores
 * the position in the static Traffic_flow.NET.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Share extends Activity {

	public static final String PREFS_NAME = "AmzsSettings";

	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;

	Context con;

	Typeface typeFace;

	RelativeLayout share_face;
	RelativeLayout share_gp;
	RelativeLayout share_sms;
	RelativeLayout share_email;

	TextView share_face_checked;
	TextView share_gp_checked;
	TextView share_sms_checked;
	TextView share_email_checked;

	Intent lastIntent;

	/**
	 * 0 means no option chosen; 1 to 4 select the four rows in order, as set by setChecked.
	 */
	int checkedField = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout IntroContent1 = (RelativeLayout) findViewById(R.id.IntroContent1);
		// Width is 90% of the display width, truncated; a 720 px display gives 648 px.
		IntroContent1.getLayoutParams().width = (int) (display.getWidth() * 0.9);
		con = getBaseContext();
		lastIntent = getIntent();
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");

		// Settings
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		TextView share_header_close = (TextView) findViewById(R.id.share_header_close);
		share_header_close.setTypeface(typeFace);
		share_header_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView share_header_icone = (TextView) findViewById(R.id.share_header_icone);
		share_header_icone.setTypeface(typeFace);

		TextView share_face_icone = (TextView) findViewById(R.id.share_face_icone);
		share_face_icone.setTypeface(typeFace);

		TextView share_gp_icone = (TextView) findViewById(R.id.share_gp_icone);
		share_gp_icone.setTypeface(typeFace);

		TextView share_sms_icone = (TextView) findViewById(R.id.share_sms_icone);
		share_sms_icone.setTypeface(typeFace);

		TextView share_email_icone = (TextView) findViewById(R.id.share_email_icone);
		share_email_icone.setTypeface(typeFace);

		share_face_checked = (TextView) findViewById(R.id.share_face_checked);
		share_face_checked.setTypeface(typeFace);

		share_gp_checked = (TextView) findViewById(R.id.share_gp_checked);
		share_gp_checked.setTypeface(typeFace);

		share_sms_checked = (TextView) findViewById(R.id.share_sms_checked);
		share_sms_checked.setTypeface(typeFace);

		share_email_checked = (TextView) findViewById(R.id.share_email_checked);
		share_email_checked.setTypeface(typeFace);

		share_face = (RelativeLayout) findViewById(R.id.share_face);
		share_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(v);
			}
		});

		share_gp = (RelativeLayout) findViewById(R.id.share_gp);
		share_gp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(v);
			}
		});

		share_sms = (RelativeLayout) findViewById(R.id.share_sms);
		share_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(v);
			}
		});

		share_email = (RelativeLayout) findViewById(R.id.share_email);
		share_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(v);
			}
		});

		RelativeLayout share_confirm = (RelativeLayout) findViewById(R.id.share_confirm);
		share_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Case 0 leaves the dialog open so the user can still pick; the other cases finish
				// right after starting the share activity.
				switch (checkedField) {
				case 0:
					Toast.makeText(con, "Izberi način sporočanja.", Toast.LENGTH_LONG).show();
					break;
				case 1:
					face();
					finish();
					break;
				case 2:
					gp();
					finish();
					break;
				case 3:
					sms();
					finish();
					break;
				case 4:
					email();
					finish();
					break;
				}
			}
		});

		Intent intent = getIntent();
		// Absent extras default to 0.0, so NET becomes (0, 0) and the link points at that
		// position.
		double latShare = intent.getDoubleExtra("latShare", 0);
		double lonShare = intent.getDoubleExtra("lonShare", 0);

		Traffic_flow.NET = new LatLng(latShare, lonShare);
	}

	private void face() {
		// Prepare data for sharing
		String urlToShare = createLink();

		boolean facebookAppFound = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

		// See if official Facebook app is found
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {

			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;

				break;
			}
		}

		// As fallback, launch sharer.php in a browser
		if (!facebookAppFound) {
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}



		startActivity(intent);
	}

	private void gp() {
		// Prepare data for sharing
		String urlToShare = createLink();

		boolean googlepAppFound = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

		// See if Google Plus app is found
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
		// Same lookup as in face with a different package prefix; without a match, the link is
		// opened on that service's web share page instead.
		for (ResolveInfo info : matches) {

			if (info.activityInfo.packageName.toLowerCase().startsWith("com.google.android.apps.plus")) {
				intent.setPackage(info.activityInfo.packageName);
				googlepAppFound = true;

				break;
			}
		}

		// As fallback, launch in a browser
		if (!googlepAppFound) {
			String sharerUrl = "https://plus.google.com/share?url=" + urlToShare;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}

		startActivity(intent);
	}

	private void sms() {
		// Prepare data for sharing
		String urlToShare = createLink();

		// The empty "sms:" URI opens a compose screen with no recipient, and the "sms_body" extra
		// prefills the message text.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		intent.putExtra("sms_body", urlToShare);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A device without a messaging app, such as a tablet
			Toast.makeText(con, "Na napravi ni aplikacije za sporočila SMS.", Toast.LENGTH_LONG).show();
		}
	}

	private void email() {
		// Prepare data for sharing
		String urlToShare = createLink();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

		// The chooser lists every app that accepts a plain-text send, and the user picks one; the
		// link goes in as the body with no subject or recipient.
		startActivity(Intent.createChooser(intent, "Send Email"));
	}

	private String createLink() {
		Intent intent = getIntent();
		double latShare = intent.getDoubleExtra("latShare", 0);
		double lonShare = intent.getDoubleExtra("lonShare", 0);
		// Example: 46.05 and 14.5 give a place path ending in "46.05%2C+14.5", an encoded comma
		// and a plus between the numbers; String.valueOf keeps Java's double format, so 46.0 stays
		// "46.0".
		return "https://www.google.si/maps/place/" + String.valueOf(latShare) + "%2C+" + String.valueOf(lonShare);
	}

	/**
	 * Clears all four markers first so that at most one row shows the glyph, then compares the
	 * clicked view's id with each row's id; the matching branch sets that row's glyph and
	 * checkedField.
	 */
	private void setChecked(View v) {
		share_face_checked.setText("");
		share_gp_checked.setText("");
		share_sms_checked.setText("");
		share_email_checked.setText("");

		if (v.getId() == share_face.getId()) {
			share_face_checked.setText("X");
			checkedField = 1;
		}
		if (v.getId() == share_gp.getId()) {
			share_gp_checked.setText("X");
			checkedField = 2;
		}
		if (v.getId() == share_sms.getId()) {
			share_sms_checked.setText("X");
			checkedField = 3;
		}
		if (v.getId() == share_email.getId()) {
			share_email_checked.setText("X");
			checkedField = 4;
		}
	}
}
