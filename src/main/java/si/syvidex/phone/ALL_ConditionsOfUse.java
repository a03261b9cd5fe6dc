/*
 * Shows the conditions of use from an HTML string resource. Tapping close records agreement in
 * shared preferences and opens one of two login screens. onCreate also stores the Android release
 * string in the static MENU_Main.appSDK. getNetworkType wraps ALL_NetworkStatus to describe the
 * active connection and falls back to an empty string on any exception.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ALL_ConditionsOfUse  extends Activity {

	
	@Override
  	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.all_conditions_of_use);
    	
    	// Gold status bar from Lollipop on; the flag order follows the same rule as on the about
    	// card.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
  	      Window window = getWindow();
  	      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  	      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
  	      window.setStatusBarColor(getResources().getColor(R.color.gold));
  	      }
    	
    	TextView conditions = (TextView) findViewById(R.id.conditions);
    	
    	GetSDKVersion();
    	   	
		try {
			getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
    	// Html.fromHtml turns the markup in the resource into styled text for the TextView.
    	conditions.setText(Html.fromHtml(getResources().getString(R.string.all_conditionsofuse_text)));
    	
    	TextView close = (TextView) findViewById(R.id.close);
    	close.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
	    		// RESULT_FIRST_USER tells a caller that started this for a result that the user
	    		// agreed; leaving by back keeps the default RESULT_CANCELED.
	    		setResult(RESULT_FIRST_USER);
	    		SharedPreferences userPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
	    		Editor edit = userPrefs.edit();
	    		edit.putBoolean("conditions_agree", true);
	    		// commit writes synchronously, so the agreement flag is saved before the login
	    		// screen starts and reads it.
	    		edit.commit();
	    		boolean logginStatus = userPrefs.getBoolean("logged_in", false);
	    		boolean logginSkipped = userPrefs.getBoolean("login_skipped", false);
	    		Intent mainIntent;
	    		// login_skipped set to true leads to LoginSec; otherwise, including when the key
	    		// is missing, the user goes to Login.
	    		if(logginSkipped)
	    			mainIntent = new Intent(ALL_ConditionsOfUse.this, LoginSec.class);
	    		else
	    			mainIntent = new Intent(ALL_ConditionsOfUse.this, Login.class);
	    		
	    		startActivity(mainIntent);
	    		// Finishing removes this screen, so back from the login screen does not return
	    		// here.
	    		finish();	
	    	  }
	    });
    	
    	ImageView overlay_header = (ImageView) findViewById(R.id.overlay_header);
    	overlay_header.setVisibility(View.GONE);
    	ImageView view = (ImageView) findViewById(R.id.options_header);
    	overlay_header.setVisibility(View.GONE);
    	
    }
	
	private void GetSDKVersion(){
		// get the Android release version
		try {
			// Kept in a static on MENU_Main so other screens can read it; "N/A" is written if the
			// read throws.
			MENU_Main.appSDK = android.os.Build.VERSION.RELEASE;
		} catch (Exception E) {
			MENU_Main.appSDK = "N/A";
		}
	}
	
	protected String getNetworkType(){
		String networkType="";
		try{
	    	ConnectivityManager connectivityManager
	    	  = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    	TelephonyManager telephonyManager
	    	    = ((TelephonyManager)this.getApplicationContext().getSystemService(
	    	        Context.TELEPHONY_SERVICE));
	    	
	    	ALL_NetworkStatus ns = new ALL_NetworkStatus(connectivityManager, telephonyManager);
	    	networkType = ns.getNetWorkType();
		}catch (Exception e){
		}
		// Gives "" when building ALL_NetworkStatus or the lookup throws, but "N/A" when there is
		// no active network, so callers see two different no-data values.
		return networkType;
	}
}
