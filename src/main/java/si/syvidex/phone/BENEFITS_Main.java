/*
 * Shows the benefits screen: three buttons open BENEFITS_Group for a chosen group, and a tab host
 * shows the Basic and/or Plus benefit activities. The tabs depend on the "userData" JSON saved in
 * the "AmzsSettings" preferences. A categoryId of 8 gives only the Plus tab, any other category
 * gives only the Basic tab, and no saved data gives both. A clock receiver keeps mCalendar
 * current: onStart creates it, setHeader builds the filter and registers it, and onStop
 * unregisters it, so onStart must run before setHeader or onResume use it.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class BENEFITS_Main extends TabActivity
{
	private Button btnAMZSBenefits;
	private Button btnSYCBenefits;
	private Button btnPartnerBenefits;
	
	/**
	 * Built in setHeader; onResume reuses it, so it is null until onStart has run.
	 */
	private IntentFilter filter;
	private Handler mHandler;
    private Calendar mCalendar;
    private String mFormat;
    /**
     * When true, updateTime resets mCalendar to the current time before formatting.
     */
    private boolean mLive = true;
    /**
     * Created anew in each onStart; registering and unregistering must use this same instance.
     */
    public BroadcastReceiver mIntentReceiver;

    /**
     * Prepares the clock state and registers mIntentReceiver, which must already exist; onStart
     * creates it just before calling this. Reads the time pattern from the header_time_format
     * string and calls updateTime once, so the calendar is current at once rather than at the next
     * minute tick.
     */
    protected void setHeader()
	{
		mHandler = new Handler();
		mFormat = getApplicationContext().getString(R.string.header_time_format);
        mCalendar = Calendar.getInstance();
        
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DOCK_EVENT);

        registerReceiver(mIntentReceiver, filter);

        updateTime();
    }   
    
    /**
     * Sets mCalendar to now while mLive holds, then formats it with the pattern from setHeader;
     * called once at setup and on each tick or clock change.
     */
    private void updateTime() 
    {
        if (mLive) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        DateFormat.format(mFormat, mCalendar);
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();

        // Register for Intent broadcasts about the clock.
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A new Calendar picks up the new default time zone; the time itself is refreshed
                // on the next tick or clock change, since this action does not call updateTime.
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    mCalendar = Calendar.getInstance();
                }
                
                if (Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action))
                {
                	// Runs updateTime through the handler created in setHeader rather than
                	// directly inside onReceive.
                	mHandler.post(new Runnable() { public void run() {
                        updateTime();
                    }});
                }
            }
        };

        // Must follow the receiver creation above, because setHeader registers mIntentReceiver.
        setHeader();
    }

	@Override
	protected void onResume()
	{
		super.onResume();

		// Relies on onStart, which precedes onResume in the lifecycle, having created
		// mIntentReceiver and filter.
		registerReceiver(mIntentReceiver, filter);
	}

	
	@Override
	protected void onPause()
	{		
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Unregisters the instance created in this cycle's onStart; the next onStart builds a new
		// one.
		unregisterReceiver(mIntentReceiver);
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.benefits);
        
        // On API 21 and up, the translucent flag is cleared and system bar drawing enabled so that
        // setStatusBarColor takes effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            
            window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
        
        Resources res = getResources(); // Resource object to get Drawables
		
		TabHost tabHost = getTabHost();
        
		StateListDrawable[] stateListDrawable = new StateListDrawable[2];
	
		int[] state_selected = { android.R.attr.state_selected };
		int[] state_not_selected = { -android.R.attr.state_selected };
		
		btnPartnerBenefits = (Button)findViewById(R.id.btn_partner_benefits);
		// Each of the three buttons sets the static BENEFITS_Group.GroupType and GroupName before
		// starting it, so BENEFITS_Group gets them as shared state rather than intent extras; the
		// type is a one-letter code and the name is the button's own label.
		btnPartnerBenefits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {   
            	Intent mainIntent;
            	
            	mainIntent = new Intent(BENEFITS_Main.this, BENEFITS_Group.class);
            	BENEFITS_Group.GroupType = "P";
            	BENEFITS_Group.GroupName = btnPartnerBenefits.getText().toString();
            	BENEFITS_Main.this.startActivity(mainIntent);
            }
            });
		btnAMZSBenefits = (Button)findViewById(R.id.btn_AMZS_benefits);
		btnAMZSBenefits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {   
            	Intent mainIntent;
            	
            	mainIntent = new Intent(BENEFITS_Main.this, BENEFITS_Group.class);
            	BENEFITS_Group.GroupType = "A";
            	BENEFITS_Group.GroupName = btnAMZSBenefits.getText().toString();
            	BENEFITS_Main.this.startActivity(mainIntent);
            }
            });
		btnSYCBenefits = (Button)findViewById(R.id.btn_SYC_benefits);
		btnSYCBenefits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {   
            	Intent mainIntent;
            	
            	mainIntent = new Intent(BENEFITS_Main.this, BENEFITS_Group.class);
            	BENEFITS_Group.GroupType = "S";
            	BENEFITS_Group.GroupName = btnSYCBenefits.getText().toString();
            	BENEFITS_Main.this.startActivity(mainIntent);
            }
            });
		
		// Text color for the tab labels; if the XML cannot be parsed, the stack trace is printed
		// and myColorStateList stays null.
		XmlResourceParser parser = res.getXml(R.color.locations_tab_color);
		ColorStateList myColorStateList = null;
		try {
			myColorStateList = ColorStateList.createFromXml(getResources(), parser);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		/* Create stateListDrawable array for selected tab background */
		stateListDrawable[0] = new StateListDrawable();
		// Each tab label gets its own StateListDrawable instance, so the two label views do not
		// share one drawable's state.
		stateListDrawable[0].addState(state_selected, res.getDrawable(R.drawable.all_tab_unselected));
		stateListDrawable[0].addState(state_not_selected, res.getDrawable(R.drawable.all_tab_selected));
		stateListDrawable[1] = new StateListDrawable();
		stateListDrawable[1].addState(state_selected, res.getDrawable(R.drawable.all_tab_unselected));
		stateListDrawable[1].addState(state_not_selected, res.getDrawable(R.drawable.all_tab_selected));
	    
		Intent intent;
		TabSpec tabSpec;
		int defaultTab = 0;

		// Basic-tab content used when no user data is saved; the branches below replace it as
		// needed.
		intent = new Intent().setClass(this, BENEFITS_Basic.class);
		
		SharedPreferences settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		// userData is null when the key is absent, which selects the two-tab layout below.
		String jsonString = settings.getString("userData", null);
		
		if(jsonString != null)
		{
			try 
			{
	            JSONObject jsonObject = new JSONObject(jsonString);
	            JSONObject member = jsonObject.getJSONObject("member");
	            // getJSONObject and getInt throw JSONException when member or categoryId is
	            // missing or categoryId cannot be read as a number; that goes to the toast below
	            // and no tab is added.
	            if(member.getInt("categoryId") == 8)
	            {
	            	intent = new Intent().setClass(this, BENEFITS_Plus.class);
	            		
			    	tabSpec = tabHost.newTabSpec("tab2");
			    	TextView tab2_tv = new TextView(this);
			    	tab2_tv.setText(R.string.benefits_membership_plus);
			    	tab2_tv.setGravity(Gravity.CENTER);
			    	tab2_tv.setTextSize(12);
			    	tab2_tv.setTextColor(myColorStateList);
			    	tab2_tv.setTypeface(null, Typeface.BOLD);
			    	tab2_tv.setPadding(0, 10, 0, 10);
			    	// The indicator is the custom TextView styled above, and the tab's content is
			    	// the Plus activity launched by intent.
			    	tabSpec.setIndicator(tab2_tv);
		        	tabSpec.setContent(intent);
		    		tabHost.addTab(tabSpec); 
		    		tab2_tv.setBackgroundDrawable(stateListDrawable[0]);
	            }
	            else
	            {
	            	intent = new Intent().setClass(this, BENEFITS_Basic.class);
	            		
			    	tabSpec = tabHost.newTabSpec("tab1");
			    	TextView tab1_tv = new TextView(this);
			    	tab1_tv.setText(R.string.benefits_membership_basic);
			    	tab1_tv.setGravity(Gravity.CENTER);
			    	tab1_tv.setTextSize(12);
			    	tab1_tv.setTextColor(myColorStateList);
			    	tab1_tv.setTypeface(null, Typeface.BOLD);
			    	tab1_tv.setPadding(0, 10, 0, 10);
			    	tabSpec.setIndicator(tab1_tv);
		        	tabSpec.setContent(intent);
		    		tabHost.addTab(tabSpec); 
		    		tab1_tv.setBackgroundDrawable(stateListDrawable[0]);
	            }
	        } catch (JSONException e){
	            // Shows the exception text to the user; setup then continues to setCurrentTab.
	            Toast.makeText(this, "Exception: " + e.toString(), Toast.LENGTH_LONG).show();
	        }
		}
		else
		{
	    	// No saved user data: both tabs are added, Basic first using the default intent from
	    	// above, then Plus; unlike the single-tab branches, these labels are not set bold.
	    	tabSpec = tabHost.newTabSpec("tab1");
	    	TextView tab1_tv = new TextView(this);
	    	tab1_tv.setText(R.string.benefits_membership_basic);
	    	tab1_tv.setGravity(Gravity.CENTER);
	    	tab1_tv.setTextSize(12);
	    	tab1_tv.setTextColor(myColorStateList);
	    	tab1_tv.setPadding(0, 10, 0, 10);
	    	tabSpec.setIndicator(tab1_tv);
	    	tabSpec.setContent(intent);	
	    	
	    	tabHost.addTab(tabSpec);

			intent = new Intent().setClass(this, BENEFITS_Plus.class);
	    	tabSpec = tabHost.newTabSpec("tab2");
	    	TextView tab2_tv = new TextView(this);
	    	tab2_tv.setText(R.string.benefits_membership_plus);
	    	tab2_tv.setGravity(Gravity.CENTER);
	    	tab2_tv.setTextSize(12);
	    	tab2_tv.setTextColor(myColorStateList);
	    	tab2_tv.setPadding(0, 10, 0, 10);
	    	tabSpec.setIndicator(tab2_tv);
	    	tabSpec.setContent(intent);
	    	
	    	tabHost.addTab(tabSpec); 
	    	
	    	tab1_tv.setBackgroundDrawable(stateListDrawable[0]);
	    	tab2_tv.setBackgroundDrawable(stateListDrawable[1]);
		}
    	
		// defaultTab is 0, so the first tab added in whichever branch ran is selected.
		tabHost.setCurrentTab(defaultTab);
    }
}
