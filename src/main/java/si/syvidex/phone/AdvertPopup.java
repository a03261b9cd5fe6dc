/*
 * Shows one advert passed in as a JSON string extra: it fills the title, subtitle and text, then
 * loads the image and icon on background threads. Each file is cached in the files directory under
 * the last path segment of its URL, and a Runnable is posted to the main-thread Handler to display
 * it. A countdown video plays over the advert. When the video completes, the activity closes
 * unless the content was tapped first. The result goes back through static fields on Traffic_flow:
 * confirm sets NET and passedAdvertJson, while close and timeout clear passedAdvertJson.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class AdvertPopup extends Activity {
	public static final String PREFS_NAME = "AmzsSettings";
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;

	Typeface typeFace;
	ImageView advert_icon;
	TextView advert_header_text, advert_header_text_small, advert_time;
	ImageView advert_image;
	JSONObject jsonAdvert;
	String image, icon;
	Context con;
	TimePicker timePicker;
	Intent lastIntent;
	VideoView video;
	/**
	 * The activity is created on the main thread, so this Handler runs mUpdateImage and
	 * mUpdateIcon there, where views may be changed.
	 */
	Handler mHandler = new Handler();
	/**
	 * Stays true until the content is tapped; it decides whether video completion closes the
	 * activity or shows the cover.
	 */
	boolean closeView = true;

	TextView advert_spiner_cover;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.advert_popup);

		this.con = getBaseContext();

		advert_spiner_cover = (TextView) findViewById(R.id.advert_spiner_cover);

		advert_header_text = (TextView) findViewById(R.id.advert_header_text);
		advert_header_text_small = (TextView) findViewById(R.id.advert_header_text_small);
		advert_time = (TextView) findViewById(R.id.advert_time);
		advert_image = (ImageView) findViewById(R.id.advert_image);
		advert_icon = (ImageView) findViewById(R.id.advert_header_icone);

		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout IntroContent1 = (RelativeLayout) findViewById(R.id.IntroContent1);

		// The content is sized to 90% of the display width, for example 1080 px gives 972.
		IntroContent1.getLayoutParams().width = (int) (display.getWidth() * 0.9);

		IntroContent1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeView = false;
				advert_spiner_cover.setVisibility(View.VISIBLE);

			}
		});

		lastIntent = getIntent();

		typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");

		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		lastIntent = getIntent();
		try {
			// A null extra or any missing key throws into the outer catch, which skips every step
			// after it, including both downloads.
			jsonAdvert = new JSONObject(lastIntent
					.getStringExtra("jsonAdvert"));

			advert_header_text.setText(jsonAdvert.getString("BusinessTitle"));
			advert_header_text_small.setText(jsonAdvert
					.getString("BusinessSubtitle"));
			advert_time.setText(jsonAdvert.getString("AdvertText"));

			// The substring starts at the last "/" and keeps it, so ".../ads/pic.png" gives
			// "/pic.png", which is then appended directly to getFilesDir().
			image = jsonAdvert.getString("BusinessImageURL").substring(
					jsonAdvert.getString("BusinessImageURL").lastIndexOf("/"));

			if (image != "") {
				// download the image once and cache it in the files dir
				Thread ts = new Thread() {
					public void run() {
						try {

							File fi;
							fi = new File(getFilesDir() + image);
							// A file that already exists is reused without downloading, so adverts
							// whose URLs end in the same file name share one cached file. The
							// download goes to a ".part" file that takes the name only when complete,
							// so a broken download is fetched again.
							if (!fi.exists()) {
								URL url = new URL(jsonAdvert
										.getString("BusinessImageURL"));
								InputStream in = new BufferedInputStream(url
										.openStream());
								OutputStream out = new BufferedOutputStream(
										new FileOutputStream(getFilesDir()
												+ image + ".part"));
								// Copies one byte at a time; the buffered streams keep this from
								// becoming one system call per byte.
								for (int i; (i = in.read()) != -1;) {
									out.write(i);
								}
								in.close();
								out.close();
								new File(getFilesDir() + image + ".part").renameTo(fi);
								// The cached file is decoded on the UI thread by posting to
								// mHandler, in both the fresh and the cached case.
								mHandler.post(mUpdateImage);
							} else
								mHandler.post(mUpdateImage);
						} catch (Exception e) {

							// On any failure nothing is posted, so the image view keeps whatever
							// the layout gave it.
							e.printStackTrace();

						}
					}
				};
				ts.start();
			} else
				mHandler.post(mUpdateImage);

			icon = jsonAdvert.getString("BusinessIconURL").substring(
					jsonAdvert.getString("BusinessIconURL").lastIndexOf("/"));

			if (icon != "") {
				// Uses the same cache and ".part" rename scheme as the image, keyed on the icon's
				// own file name.
				Thread ti = new Thread() {
					public void run() {
						try {

							File fi = new File(getFilesDir() + icon);
							if (!fi.exists()) {
								URL url = new URL(jsonAdvert
										.getString("BusinessIconURL"));
								InputStream in = new BufferedInputStream(url
										.openStream());
								OutputStream out = new BufferedOutputStream(
										new FileOutputStream(getFilesDir()
												+ icon + ".part"));
								for (int i; (i = in.read()) != -1;) {
									out.write(i);
								}
								in.close();
								out.close();
								new File(getFilesDir() + icon + ".part").renameTo(fi);

								mHandler.post(mUpdateIcon);
							} else
								mHandler.post(mUpdateIcon);

						} catch (Exception e) {

							e.printStackTrace();

						}
					}
				};
				ti.start();
			} else
				mHandler.post(mUpdateIcon);

		} catch (Exception e) {
			e.printStackTrace();
		}

		/** header */
		TextView advert_header_close = (TextView) findViewById(R.id.advert_header_close);
		advert_header_close.setTypeface(typeFace);

		advert_header_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing passedAdvertJson before finishing means Traffic_flow receives no advert
				// when the popup is closed.
				Traffic_flow.passedAdvertJson = null;
				finish();
			}
		});

		/** header koniec */
		ImageView icone_header = (ImageView) findViewById(R.id.advert_header_icone);

		video = (VideoView) findViewById(R.id.advert_spiner);

		// The countdown clip is read from the app's own resources through an android.resource URI.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.countdown);
		video.setVideoURI(uri);

		this.video.setZOrderOnTop(true);

		RelativeLayout advert_confirm = (RelativeLayout) findViewById(R.id.advert_confirm);
		advert_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Traffic_flow.NET = new LatLng(lastIntent.getDoubleExtra(
						"jsonLat", 0), lastIntent.getDoubleExtra("jsonLon", 0));

				Traffic_flow.passedAdvertJson = jsonAdvert.toString();

				finish();

			}
		});

		this.video.start();

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				// When the countdown ends untouched, it acts like the close button; after a tap,
				// the cover stays visible and the activity stays open.
				if (closeView) {
					try {
						Traffic_flow.passedAdvertJson = null;

						finish();

					} catch (Exception e) {

						e.printStackTrace();

					}
				} else {
					advert_spiner_cover.setVisibility(View.VISIBLE);
				}
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {

				// If the content was tapped before the video was ready, the cover stays visible
				// and the video is not made visible here.
				if (closeView) {
					advert_spiner_cover.setVisibility(View.INVISIBLE);
					video.setVisibility(View.VISIBLE);
				} else
					advert_spiner_cover.setVisibility(View.VISIBLE);

			}

			
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	Runnable mUpdateImage = new Runnable() {
		public void run() {
			// decodeFile returns null for a missing or unreadable file, and setImageBitmap(null)
			// then leaves the view empty.
			advert_image.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()
					+ image));
		}
	};

	Runnable mUpdateIcon = new Runnable() {
		public void run() {
			advert_icon.setImageBitmap(BitmapFactory
					.decodeFile(getFilesDir() + icon));
		}
	};

}
