/*
 * Shows one benefit in a popup: header text, member advantages and description, all taken as HTML
 * from the static benefitStaticItem set by the launching screen, with a close icon that finishes
 * the activity. There is also a traffic-loading path. startUpdateDataProcess starts a thread that
 * calls the SOAP client and posts mUpdateResults. When errorCode is 0, that step fills the traffic
 * date and text views on the main thread. onCreate starts it only when
 * mAutoRefreshOnInternetOnline is true and mIsGettingData is false.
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

public class BenefitsPopup extends Activity
{
	VideoView video;
	String image, icon;
	TextView advert_icon, advert_spiner_cover;
	TextView advert_header_text, advert_header_text_small;
	TextView advert_time;
	Intent lastIntent;
	
	public final static String PREFS_NAME = "AmzsSettings";
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	Typeface typeFace;
	TimePicker timePicker;
	Context con;
	
	JSONObject jsonAdvert;
	
	// static Benefit item.
	public static BENEFITS_Item benefitStaticItem;
	
	Handler mHandler;
	{
		mHandler = new Handler();
	}
	
	boolean closeView = true;
	
	
	/**
	 * Set when a traffic load starts and cleared when its JSON is applied, so onCreate does not
	 * start a second load in between.
	 */
	private boolean mIsGettingData = false;
	private boolean mAutoRefreshOnInternetOnline = false;
	
	private SOAP_Traffic mTrafficSoapClient;
	private boolean mEnableCache;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.benefits_popup);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }
		
		mEnableCache = true;
		
		// Text views
		TextView advert_header_text = (TextView) findViewById(R.id.advert_header_text);
		TextView advert_time = (TextView) findViewById(R.id.advert_time);
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		TextView advert_header_close = (TextView) findViewById(R.id.advert_header_close);
		advert_header_close.setTypeface(typeFace);
		advert_header_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView advert_header_icone = (TextView) findViewById(R.id.advert_header_icone);
		advert_header_icone.setTypeface(typeFace);
		
		// Data process
		// benefitStaticItem must be set before this activity starts, because onCreate reads it
		// directly. A new process after the system ended the app has none: the popup closes.
		if(benefitStaticItem == null) {
			finish();
			return;
		}
		advert_header_text.setText(Html.fromHtml(benefitStaticItem.getHeaderText()));
		// Each part is converted from HTML and joined, with a blank line between advantages and
		// description.
		advert_time.setText(Html.fromHtml(benefitStaticItem.getMemberAdvantages()) + "\n\n" + Html.fromHtml(benefitStaticItem.getDescriptionText()));
		
		if(!mIsGettingData && mAutoRefreshOnInternetOnline)
		{
			// Disables the cache for this one load; startUpdateDataProcess reads the flag before
			// returning, so restoring it afterwards does not affect that load.
			mEnableCache = false;
			startUpdateDataProcess();
			mEnableCache = true;
		}
	}
	
	private void startUpdateDataProcess()
    {
		mIsGettingData = true;
		
		if (mEnableCache == true) {
			mTrafficSoapClient.enableCache();
		} else {
			mTrafficSoapClient.disableCache();
		}
		
		startLoadingOperation();
    }
	
    protected void startLoadingOperation() {
        Thread t = new Thread() {
            public void run() {
                // If getTrafficInfo throws, nothing is posted and the views keep their current
                // text.
                try
                {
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
    
    private void updateTrafficDataWithJson(JSONObject jsonObject) 
    {
    	mIsGettingData = false;
    	TextView infoTextView = (TextView) findViewById(R.id.text_traffic_content);
    	
			try
			{
				JSONObject traffic = jsonObject.getJSONObject("traffic");
				TextView datumTextView = (TextView) findViewById(R.id.text_traffic_date);
								
				// 'T' and 'Z' are literal characters, so the timestamp is read in the device's
				// default time zone with no offset applied; it is then shown as day.month.year
				// hours:minutes.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				String sDate = traffic.getString("datum");
				
				try{
					Date date = formatter.parse(sDate.trim());
					SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
					datumTextView.setText(getString(R.string.traffic_date) + " " + sdf2.format(date));
				}
				catch(Exception e)
				{
					// On a parse failure the label is kept and a fixed fallback text replaces the
					// date.
					datumTextView.setText(getString(R.string.traffic_date) + " ni podatka");
				}		
				// Set data
				infoTextView.setText(Html.fromHtml(traffic.getString("textSLO") + "<small>" + getString(R.string.traffic_source)  + "</small>"));
				infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			catch (JSONException e)
			{
				// The leading asterisk tells a JSON error apart from other failures, which show
				// the same text without it.
				infoTextView.setText("*Prišlo je do napake pri branju podatkov!");
			}
	    	catch (Exception e)
			{      		
				infoTextView.setText("Prišlo je do napake pri branju podatkov!");
			}
    }
    
    private void updateTrafficData()
    {
    	// A non-zero errorCode leaves the views as they are.
    	if(mTrafficSoapClient.errorCode == 0)
		{	
			updateTrafficDataWithJson(mTrafficSoapClient.jsonObject);
		}
    }
    
    @Override
    protected void onPause() 
    {   
    	super.onPause();
    }
    
}
