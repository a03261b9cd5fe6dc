/*
 * Main menu activity. On first run it sends the user through a conditions screen and, when needed,
 * an email screen, stores each answer in the shared preferences file, and closes itself if either
 * is declined. Its buttons open the app's other sections, and a share button targets the Facebook
 * app or falls back to a browser sharer page. On resume it fetches an ad list in the background
 * and downloads up to three banner images. A handler-driven runnable then rotates the visible
 * banner every 3.5 seconds; it is stopped in onPause and onStop and posted again in onResume.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MENU_Main extends ALL_Activity {

	private Context mContext;
    private Handler mHandler1;
	
	/**
	 * Request codes for startActivityForResult: 1 is the conditions screen and 2 is the email
	 * screen; onActivityResult switches on them.
	 */
	static final int ACTIVITY1 = 1;
	static final int ACTIVITY2 = 2;
	/**
	 * Name of the private preferences file that holds the agreement flags and memberId; both this
	 * activity and the static getter below read it.
	 */
	public static final String PREFS_NAME = "AmzsSettings";
	SharedPreferences mPrefs;
	private boolean mHasAgreedWithConditions = false; 
	/**
	 * Starts as true, and the preference read below also defaults to true, so the email screen is
	 * requested only when the stored flag is explicitly false.
	 */
	private boolean mHasEnteredMail = true;
	ImageView imView1, imView2, imView3;
	Animation myFadeInAnimation;
	/**
	 * -1 means no banners have been downloaded yet, so the rotation runnable only reschedules
	 * itself; onPostExecute sets it to 1, and each tick then cycles it 2, 3, 1.
	 */
	int bannerQueue = -1;
	String FILENAME = "AndroidSSO_data";

	// globalne spremenljivke
	public static String android_id;
	public static final String dbAKC = "BAZASOA2";
	public static final String sUrl = "https://mobile.example/android";
	public static String soap_env = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
	public static String soap_url = "https://mobile.example/akcSOA2/akcDostop2.asmx";
	public static String ID_uporabnik = "0";
	public static String sender_ID="YOUR_GCM_SENDER_ID";
	/**
	 * These are preference key names, not values; condAgreementVersion and condEnteredMail hold
	 * the booleans written in onActivityResult.
	 */
	public static String condAgreementVersion = "hasAgreedWithConditions";
	public static String condEnteredMail = "hasAgreedWithMsgConditions";
	public static String locationSelector = "locationSelected";
	public static String eventSelector = "eventSelected";
	public static String trafficSelector = "trafficSelected";
	public static String amzsSelector = "amzsSelected";
	public static String passengerSelector = "passengerSelected";
	public static String societySelector = "societySelected";
	public static String servisSelector = "servisSelected";
	public static String coursesSelector = "coursesSelected";
	public static String schoolSelector = "schoolSelected";
	public static String registrationSelector = "registrationSelected";
	public static String advertsSelector = "advertsSelected";
	public static String benefitsSelector = "benefitsSelected";
	public static String userEmail = "none";
	public static String condCancelButton = "wasEverOn";
	public static String autocampSelector = "autocampSelected";
	public static String parkinglotSelector = "parkinglotSelected";
	public static String appID = "";
	public static String appSDK="";
	
	private Dialog mProgressDialog;

	
	/**
	 * Click targets for the three banners, parsed from the ad list; "N/A" means the banner has no
	 * link, and clicking it does nothing.
	 */
	private String uriLink1, uriLink2, uriLink3;
	
	
	// Call, aktivacija clenstva, iskanje lokacij in merjenje prometa
	private Button saveMemberDataButton;
	private Button membershipPros;
	private Button viewMyDetailsDataButton;
	private Button viewLocationsButton;
	private Button viewTrafficButton;
	private Button facebookButton;
	private Context cuContext;

	
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mProgressDialog = customProgressDialog();
		mHandler1 = new Handler();
		mContext = getApplicationContext();
		
		// ali je uporabnik sprejel pogoje uporabe?
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mHasAgreedWithConditions = mPrefs.getBoolean(condAgreementVersion, false);
		// A missing key reads as true, so a fresh install counts as having entered mail.
		mHasEnteredMail = mPrefs.getBoolean(condEnteredMail, true);

		// prikaz pogojev uporabe
		Intent i = new Intent(MENU_Main.this, ALL_ConditionsOfUse.class);
		// The conditions screen opens until the user has agreed to them. Its answer arrives in
		// onActivityResult under ACTIVITY1.
		if (!mHasAgreedWithConditions)
			startActivityForResult(i, ACTIVITY1);
 		
		// The layout is built even while the conditions screen is on top, so the views exist when
		// the user comes back.
		setContentView(R.layout.menu);
		
 		// On API 21 and later, the translucent flag is cleared and system bar backgrounds are
 		// drawn; otherwise setStatusBarColor has no effect.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 		    Window window = this.getWindow();
 		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
 		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
 		    window.setStatusBarColor(getResources().getColor(R.color.blue));
 		}
 		
 		
		// If reading the device id or installation id fails, the exception is swallowed and the
		// static fields keep their previous values.
		try {
			android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			// Using ALL_Installation to retrieve app id
			appID = ALL_Installation.id(getApplicationContext());
		}
		catch (Exception e) {}

		try {
			// Using ALL_Installation to retrieve app id
			appID = ALL_Installation.id(getApplicationContext());
		}
		catch (Exception e) {}

		
		Button callAmzs = (Button) findViewById(R.id.call_amzs);
		callAmzs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MENU_Main.this, CALL_Main.class);
				MENU_Main.this.startActivity(mainIntent);
			}
		});
		
		
		saveMemberDataButton = (Button) findViewById(R.id.save_member_data_button);
		saveMemberDataButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent mainIntent = null;
	            // An empty or absent memberId means not registered. The form opens only when
	            // online; otherwise the internet dialog shows, mainIntent stays null, and no
	            // screen starts.
	            if(mPrefs.getString("memberId", "").isEmpty()){
	                    if(isOnline())
	                        mainIntent = new Intent(MENU_Main.this, MEMBER_MainForm.class);
	                    else
	                        turnOnInternetDialog();
	            } else
	                mainIntent = new Intent(MENU_Main.this, MEMBER_MainData.class);
	            if (mainIntent != null)
	                MENU_Main.this.startActivity(mainIntent);
	        }
	    });
        
      
		membershipPros = (Button) findViewById(R.id.membership_info);
		membershipPros.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MENU_Main.this, BENEFITS_Main.class);
				MENU_Main.this.startActivity(mainIntent);
			}
		});

		viewMyDetailsDataButton = (Button) findViewById(R.id.view_mycar_data_button);
		viewMyDetailsDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MENU_Main.this, MYDATA_Main.class);
				MENU_Main.this.startActivity(mainIntent);
			}
		});
		
		viewLocationsButton = (Button) findViewById(R.id.locations_info);
		viewLocationsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MENU_Main.this, MAP_TabbedListMapActivity.class);
				MENU_Main.this.startActivity(mainIntent);
			}
		});
		
		viewTrafficButton = (Button) findViewById(R.id.traffic_data_button);
		viewTrafficButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MENU_Main.this, Traffic_flow.class);
				MENU_Main.this.startActivity(mainIntent);
			}
		});
		
		facebookButton = (Button) findViewById(R.id.postOnFacebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Generate a URL to share
				String urlToShare = getString(R.string.google_play_link);
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
				boolean facebookAppFound = false;
				// Searches the activities that accept plain-text sends for one whose package
				// starts with the Facebook app prefix, and if found, pins the intent to that
				// package.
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
					// Without the app, the same link is opened through the sharer web page in a
					// browser.
					String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
				}

				MENU_Main.this.startActivity(intent);
			}
		});
	
	
		imView1 = (ImageView) findViewById(R.id.imview1);
		imView2 = (ImageView) findViewById(R.id.imview2);
		imView3 = (ImageView) findViewById(R.id.imview3);
		
		imView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Banner clicks open the banner's link as a browsable view intent.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(uriLink1));
				// The link is "N/A" until ads.txt gives this banner one, and no screen opens it
				if (!uriLink1.equalsIgnoreCase("N/A"))
					startActivity(intent);
				}
		});
	
		imView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(uriLink2));
				if (!uriLink2.equalsIgnoreCase("N/A"))
					startActivity(intent);
				}
		});
		
		imView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(uriLink3));
				if (!uriLink3.equalsIgnoreCase("N/A"))
					startActivity(intent);
				}
		});
	
	
	
		// pripravimo animacijo, ki jo bomo uporabljali
		myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
		 
		// The first tick is scheduled here. Until a download finishes, bannerQueue stays -1 and
		// ticks only reschedule.
		bannerQueue = -1;
		mHandler1.postDelayed(updateBannerRun, 3500);
		
		// Links start as "N/A" so that clicks before the ad list arrives are ignored.
		uriLink1 = uriLink2 = uriLink3 = "N/A";
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mProgressDialog.isShowing()){
			mProgressDialog.hide();
		}
		
		// The ad list is fetched only while the first banner has no image. Once ad1's bitmap is
		// set, later resumes skip the fetch; if ad1 has no link, every resume fetches again.
		if (imView1.getDrawable() == null) {
			if (isOnline()) {
				// isOnSlowNetwork is true when ALL_NetworkStatus reports no network or its check
				// throws. So ads load only when it reports a network available.
				if (!isOnSlowNetwork()) {
					new DownloadFileAsync().execute("https://mobile.example/android/ads.txt");
				}
			}
		}
		
		// Posts the rotation again after onPause removed it.
		mHandler1.postDelayed(updateBannerRun, 3500);
	
		// A stored memberId relabels the button to show member data instead of the sign-up text.
		if(!mPrefs.getString("memberId", "").isEmpty()) {
			saveMemberDataButton.setText(getString(R.string.menu_header_member_data));
		}

	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// removeCallbacks drops every pending post of the runnable, so no tick touches the views
		// while the activity is in the background.
		mHandler1.removeCallbacks(updateBannerRun);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler1.removeCallbacks(updateBannerRun);
	}
	
	
	/**
	 * Any stored memberId, even an empty one, counts as a member here and hides the sign-up and
	 * benefits buttons; the locations button is shown either way.
	 */
	private void showHideButtons() {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String memberId = preferences.getString("memberId", null);
        
		if (memberId != null) {
			saveMemberDataButton.setVisibility(View.GONE);
			membershipPros.setVisibility(View.GONE);
		}
		else {
			membershipPros.setVisibility(View.VISIBLE);
			saveMemberDataButton.setVisibility(View.VISIBLE);
		}

		// gumb za lokacije se prikaze v vsakem primeru
		viewLocationsButton.setVisibility(View.VISIBLE);
	}
	
	// menjava pasic na 3,5 s
	private Runnable updateBannerRun = new Runnable() {
        // Each tick advances the visible banner when banners are loaded, then posts itself again,
        // so it keeps running until removeCallbacks.
        public void run() {
                long start = System.currentTimeMillis();
                // Example: after onPostExecute sets 1, the next tick makes it 2 and shows imView2,
                // the next makes it 3, and the one after that wraps 3 back to 1.
                if (bannerQueue > 0) {
                	if (bannerQueue >= 3) bannerQueue = 1;
                	else 
                		bannerQueue++;
                	switch (bannerQueue) {
                		case 1:
                			imView1.setVisibility(View.VISIBLE);
                			imView2.setVisibility(View.GONE);
                			imView3.setVisibility(View.GONE);
                			break;
	                	case 2:
	                		imView1.setVisibility(View.GONE);
	                		imView2.setVisibility(View.VISIBLE);
	                		imView3.setVisibility(View.GONE);
	                		break;
	                	case 3:
	                		imView1.setVisibility(View.GONE);
	                		imView2.setVisibility(View.GONE);
	                		imView3.setVisibility(View.VISIBLE);
	                		break;
                	}
                }
                
                // The delay is 3500 ms minus the time this tick took, clamped at 0; a tick that
                // took 20 ms reposts with 3480 ms.
                long diff = 3500-(System.currentTimeMillis()-start);
                if (diff < 0)
                        diff = 0;
                mHandler1.postDelayed(this, diff);
                
              
        }
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY1:
			// RESULT_FIRST_USER from the conditions screen means accepted; any other code,
			// including backing out, counts as a rejection.
			if (resultCode == RESULT_FIRST_USER) {
				// uporabnik se je strinjal s pogoji
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(condAgreementVersion, true);
		    	// commit writes synchronously, so the flag is stored before the next screens
		    	// start.
		    	editor.commit();
		    	Intent i = new Intent(MENU_Main.this, WelcomeScreen.class);
				startActivity(i);
				
				// The email screen is requested only when the stored flag is false; its answer
				// comes back under ACTIVITY2.
				if(!mHasEnteredMail) {
					Intent in = new Intent(this, ALL_EnterEmail.class);
					startActivityForResult(in, ACTIVITY2);
				}
				
			}
			else {
				// uporabnik se ni strinjal s pogoji : zapri aplikacijo
		    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// A rejection stores false, so the conditions screen opens again on the next
				// launch; then the menu closes.
				editor.putBoolean(condAgreementVersion, false);
		    	editor.commit();

				
				Toast.makeText(this, R.string.all_conditionsofuse_reject_message, Toast.LENGTH_LONG).show();
				MENU_Main.this.finish();
			}																			
			break;
		case ACTIVITY2:
			// Accepting the email screen stores true and goes straight to the membership form;
			// rejecting it stores false and closes the menu.
			if (resultCode == RESULT_FIRST_USER) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(condEnteredMail, true);
		    	editor.commit();
		    	
		    	Intent mainIntent = new Intent(MENU_Main.this, MEMBER_MainForm.class);
		        MENU_Main.this.startActivity(mainIntent);
			}
			else{
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(condEnteredMail, false);
		    	editor.commit();
				Toast.makeText(this, R.string.all_enter_email_reject_message, Toast.LENGTH_LONG).show();
				MENU_Main.this.finish();
			}
				
				
			break;
		}
	}
	
	/**
	 * Opens the URL and decodes the response body as a bitmap. It runs on the task's worker thread
	 * and returns null if an IOException occurs or decoding fails.
	 */
	private Bitmap downloadFile(String fileUrl, int adNumber) {
	    Bitmap bmImg = null;          
	    try {
	        URL myFileUrl = new URL(fileUrl);
	        HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        InputStream is = conn.getInputStream();

	        bmImg = BitmapFactory.decodeStream(is);
	        is.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bmImg;
	}


	/**
	 * Reads the ad list on a worker thread and downloads an image for each ad that has a link.
	 * Back on the UI thread, it assigns the images and starts the rotation; i1 to i3 carry the
	 * bitmaps between the two threads.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		Bitmap i1 = null, i2 = null, i3 = null;
		
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	
	    @Override
	    protected String doInBackground(String... aurl) {
	    	URL myFileUrl =null;
	    	// Links are reset to "N/A" on every run, so an ad missing from the list becomes
	    	// unclickable.
	    	uriLink1 = "N/A";
			uriLink2 = "N/A";
			uriLink3 = "N/A";
	        try {
	            myFileUrl = new URL(aurl[0]);
	        } catch (MalformedURLException e) {
	        	return null;
			}
	        try {
	            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));        	

	
			    String str;
	            // Each line starting AD1:, AD2: or AD3: sets that banner's link to the line with
	            // the prefix removed, so "AD2:abc" gives "abc". A later line with the same prefix
	            // replaces an earlier one, and other lines are ignored.
	            while ((str = in.readLine()) != null) {
	            	
	                 if (str.startsWith("AD1:")) 
	                	uriLink1 =  str.replace("AD1:", "");

	                if (str.startsWith("AD2:")) 
       	                uriLink2 =  str.replace("AD2:", "");
	                
	                if (str.startsWith("AD3:"))
	                	uriLink3 =  str.replace("AD3:", "");
	             }
	             in.close();
				 
	             // pridobi vse slike...
	             if (!uriLink1.equalsIgnoreCase("N/A"))
	            	 i1 = downloadFile("https://mobile.example/android/ad1.png", 1);
	             if (!uriLink2.equalsIgnoreCase("N/A"))
	            	 i2 = downloadFile("https://mobile.example/android/ad2.png", 2);
	        	 if (!uriLink3.equalsIgnoreCase("N/A")) 
	            	 i3 = downloadFile("https://mobile.example/android/ad3.png", 3);
	            	
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
	         // The result is unused; onPostExecute reads the bitmap fields instead.
	         return null;
	    }

	
	    @Override
	    protected void onProgressUpdate(String... progress) {
	            Log.d("ANDRO_ASYNC",progress[0]);
	    }

	    @Override
	    protected void onPostExecute(String unused) {
	    	// A null bitmap leaves that banner's view unchanged. Rotation starts anyway, even
	    	// after a bad URL or a read failure.
	    	if (i1 != null) 
	    		imView1.setImageBitmap(i1);
        	
	    	if (i2 !=null)
        		imView2.setImageBitmap(i2);
        	
        	if (i3 != null)
        		imView3.setImageBitmap(i3);
        	
			// zacni z menjavo pasic
			bannerQueue = 1;
    	}
	    
	}

	
	protected boolean isOnSlowNetwork() {
		boolean slowNetwork = true;
		try {
			cuContext = getApplicationContext();
			ConnectivityManager conman = (ConnectivityManager) cuContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager tm = (TelephonyManager) cuContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			ALL_NetworkStatus ns = new ALL_NetworkStatus(conman, tm);
			slowNetwork = !ns.isNetWorkAvilable();
		} catch (Exception e) {
			Log.w(" error ", e.toString());
		}
		return slowNetwork;
	}

	/**
	 * Static, so callers pass a Context. It reads the stored ID_uporabnik into the static field,
	 * then overwrites it with a fixed value, which is what it returns. It returns "0", with the
	 * field left empty, only if reading the preferences throws.
	 */
	public static String getUporabnikData(Context mContext) {
		ID_uporabnik ="";
		String s = "0";
		// sharedPreferences
		try {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		     ID_uporabnik = preferences.getString("ID_uporabnik", "0");
		     
		     ID_uporabnik = "999999999";
		     s = ID_uporabnik;
			} catch (Exception e) {
			}
		return s;
	} 
	
	 // Shows and enables the menu items
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// All three items are made visible and enabled each time the menu is about to show;
    	// returning true lets it display.
    	super.onPrepareOptionsMenu(menu);
    	MenuItem item = menu.findItem(R.id.prefs);
    	item.setVisible(true);
    	item.setEnabled(true);
    	item = menu.findItem(R.id.about);
    	item.setVisible(true);
    	item.setEnabled(true);
    	item = menu.findItem(R.id.conditions);
    	item.setVisible(true);
    	item.setEnabled(true);
	    return true;
	}
	
}
