/*
 * Shows the user's membership card. The stored member fields are read from the "AmzsSettings"
 * preferences, with built-in defaults for any missing key. The membership number is drawn as a
 * Code 128 barcode, using CODE128CodeBuilder and a barcode font, and the other fields fill the
 * card's text views. A background thread then posts the membership number as JSON to the user-data
 * service. If that request produces no response, the thread opens the Notification screen with a
 * no-internet warning.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MEMBER_Card extends Activity {
    SharedPreferences.Editor    editor;
    SharedPreferences           mPrefs;
    SharedPreferences           settings;
    public BroadcastReceiver mIntentReceiver; 

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.member_card);
        // The card fields below are read from this preferences file, which mPrefs also opens.
        settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	Window window = getWindow();
        	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	window.setStatusBarColor(getResources().getColor(R.color.gold));
        }
        
                
        mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
        editor = mPrefs.edit();
        
        /* back */
        RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
        back_header_layout.setVisibility(View.VISIBLE);
      
        back_header_layout.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View arg0) {
        		finish();
        	}  
        });
        
        /* cancel */
        ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
        cancel_header.setVisibility(View.VISIBLE);
        cancel_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP returns to an existing Traffic_flow and closes the screens above it,
                // instead of stacking a new copy on top.
                Intent i = new Intent(MEMBER_Card.this.getApplicationContext(),Traffic_flow.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                startActivity(i);
            }
        });
        
        TextView icone_header = (TextView) findViewById(R.id.icone_header);
        icone_header.setVisibility(View.VISIBLE);
        // The header icon is the letter "l" drawn in this icon font, so the font has to be set for
        // the right glyph to appear.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
        icone_header.setTypeface(typeFace);
        icone_header.setText("l");
        
        TextView text_header = (TextView) findViewById(R.id.text_header);
        text_header.setVisibility(View.VISIBLE);
        text_header.setText(getString(R.string.profile_my_membership_card));
        
        final TextView tv_barcode 		= (TextView) findViewById(R.id.barcode);
        TextView member_type 			= (TextView) findViewById(R.id.member_type);
    	TextView tv_barcode_number 		= (TextView) findViewById(R.id.barcode_text);
        TextView tv_member_name 		= (TextView) findViewById(R.id.member_name);
        TextView tv_category 			= (TextView) findViewById(R.id.member_category);
        TextView tv_valid_to 			= (TextView) findViewById(R.id.member_data_valid_to);
        TextView tv_AMD 				= (TextView) findViewById(R.id.member_AMD_name);
        TextView member_safe 			= (TextView) findViewById(R.id.member_safe);
    
        
        // Each read has a default, so the card shows values even before any member data has been
        // stored.
        final String paramName 			= settings.getString("name", "Varni voznik");
        final String membershipNumber	= settings.getString("memberId", "50000000000");
        final String paramCat			= settings.getString("DrustvoID", "633");
    	final String paramValid			= settings.getString("validTo", "12-16");
    	final String paramAMD			= settings.getString("AMDNaziv", "Autoklub");
    	final String categoryTitle		= settings.getString("categoryTitle", "OSNOVNO \u010cLANSTVO");
            
        if (membershipNumber != null) {
        	 // The barcode font draws the encoded string from getCode as bars. Without it the view
        	 // would show plain characters that cannot be scanned.
        	 Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Code128bWin.ttf");
             tv_barcode.setTypeface(font);

        	CODE128CodeBuilder bc = new CODE128CodeBuilder(membershipNumber);

            tv_barcode.setText(String.format("%s", bc.getCode()));
            member_type.setText(categoryTitle);
            tv_barcode_number.setText(membershipNumber);
            tv_member_name.setText(membershipNumber); 
            tv_category.setText(paramCat);
            tv_valid_to.setText(paramValid);
            tv_AMD.setText(paramAMD);
            member_safe.setText(paramName);
        }

        
        // The network request runs on its own thread, because Android does not allow network calls
        // on the main thread.
        Thread t = new Thread() {
        	public void run() {
        		// A worker thread has no Looper by default. Preparing one lets code here that
        		// needs it run without throwing. Looper.loop() below then processes what that
        		// queue holds and returns, so the thread ends.
        		Looper.prepare(); 

                HttpClient httpclient = new DefaultHttpClient();
    	     	HttpPost httpPost = new HttpPost("https://mobile.autoklub.example/wsWWW/AutoklubService.svc/postGetUserDataByMembershipNumber");
    	     	String jsonUser   = "";
    	     	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
    	     	telephonyManager.getDeviceId();
    	     	String response = null;
    	     			
    	     	try {
    	     		// The request body is a single field, {"membershipNumber": "<number>"}; on a
    	     		// fresh object, accumulate works like put.
    	     		JSONObject holder = new JSONObject();
    	     		holder.accumulate("membershipNumber", membershipNumber);

    	     		// convert JSONObject to JSON to String
    	     		jsonUser = holder.toString();

    	     		// set json to StringEntity
    	     		StringEntity se = new StringEntity(jsonUser);

    	     		// set httpPost Entity
    	     		httpPost.setEntity(se);

    	     		// Set some headers to inform server about the type of the content   
    	     		httpPost.setHeader("Content-type", "application/json");
    	     		httpPost.setHeader("Authorization","Basic <BASIC_AUTH_CREDENTIALS>");
     		
    	     		// Execute POST request to the given URL
    	     		try {
    	     			// Any failure to execute the request or to read its body leaves response
    	     			// as null, which leads to the warning below.
    	     			HttpResponse httpResponse = httpclient.execute(httpPost);
    	     			response = EntityUtils.toString(httpResponse.getEntity());
    	     		} catch (Exception ex) {
	     				response = null;
	     			}
    	     		
    	     		// Only a missing response counts as a failure. A body returned with an HTTP
    	     		// error status is still a response, so it opens no warning.
    	     		if (response == null) {
    	     			Intent i = new Intent(getApplicationContext(), Notification.class);
    	     			i.putExtra("headerIcone", "l");
	            		i.putExtra("headerText", getResources().getString(R.string.warning));
	            		i.putExtra("mainText", getResources().getString(R.string.no_internet_warning));
	            		startActivity(i);
    	     	 	}
    	     	} catch (Exception e) { e.printStackTrace(); }

    	     	// Reached after both success and caught exceptions, so the client's connections
    	     	// are released either way.
    	     	httpclient.getConnectionManager().shutdown();
    	     	Looper.myLooper().quitSafely();
    	     	Looper.loop();
            }
        };
        t.start();
    }
}
