/*
 * Shows the details of one garage chosen on the map: a header, a phone number and a description
 * for each of its activities, and that activity's opening hours, one row per day. onCreate finds
 * the garage in MAP_TabbedListMapActivity.mapItems by the title passed as "param1". When online it
 * starts a background fetch through SOAP_GarageTime; when offline it renders the client's cached
 * JSON at once. The fetch thread posts mUpdateResults to mHandler, so the client's jsonObject and
 * errorCode are read on the main thread by updateGarageData and updateGarageDataWithJson. Each
 * activity's sortOrderID, from 1 to 7, picks which of seven prepared layout slots it fills, and
 * its opening-hour rows are inflated into that same slot.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAP_MapAbout_new extends Activity {
    /**
     * Overwritten in onCreate with the "param1" extra, so this default is only seen if that code
     * is skipped.
     */
    String								searchName			= "xy";
    /**
     * Stays empty unless a map item matches. It is both the key passed to the fetch and the value
     * every activity's "garageID" is compared with.
     */
    String								sGarageId			= "";
    String								sGroupId			= "";
    
    private SOAP_GarageTime 			mGarageTimeSoapClient;
	
    /**
     * Each numbered triple, together with the LinearLayout of the same number, is the slot for the
     * activity whose sortOrderID has that number.
     */
    TextView							tvHeader1, tvDesc1, tvPhone1;
    TextView							tvHeader2, tvDesc2, tvPhone2;
    TextView							tvHeader3, tvDesc3, tvPhone3;
    TextView							tvHeader4, tvDesc4, tvPhone4;
    TextView							tvHeader5, tvDesc5, tvPhone5;
    TextView							tvHeader6, tvDesc6, tvPhone6;
    TextView							tvHeader7, tvDesc7, tvPhone7;
    /**
     * lay1 to lay7 are the slot containers; lay0 is a working reference, reset for every matching
     * opening, to the slot that receives its hours row.
     */
    LinearLayout						lay0, lay1, lay2, lay3, lay4, lay5, lay6, lay7;
	ImageView							im1;
	
	MAP_CheckableItem					locItem;
	Context 							mContext;
	/**
	 * Holds the slot number of the activity being rendered; the text switch and the opening-hours
	 * switch both read it.
	 */
	int									sortOrderID ;
	private Handler						mHandler;
    
    @SuppressLint("NewApi")
	@Override()
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.traffic_event_info);
        
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	Window window = getWindow();
        	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
                
        RelativeLayout close = (RelativeLayout) findViewById(R.id.close);
		
        close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });

        // The handler is created on the main thread, so the results posted to it are shown there.
        mHandler = new Handler();

        // All slot views are looked up before the garage search, because the offline branch below
        // renders into them immediately.
        lay1 = (LinearLayout) findViewById(R.id.parentLayout1);
        tvHeader1 = (TextView) findViewById(R.id.infoHeader1);
        tvPhone1 = (TextView) findViewById(R.id.infoPhone1);
        tvDesc1 = (TextView) findViewById(R.id.infoDesc1);
        lay2 = (LinearLayout) findViewById(R.id.parentLayout2);
        tvHeader2 = (TextView) findViewById(R.id.infoHeader2);
        tvPhone2 = (TextView) findViewById(R.id.infoPhone2);
        tvDesc2 = (TextView) findViewById(R.id.infoDesc2);
        lay3 = (LinearLayout) findViewById(R.id.parentLayout3);
        tvHeader3 = (TextView) findViewById(R.id.infoHeader3);
        tvPhone3 = (TextView) findViewById(R.id.infoPhone3);
        tvDesc3 = (TextView) findViewById(R.id.infoDesc3);
        lay4 = (LinearLayout) findViewById(R.id.parentLayout4);
        tvHeader4 = (TextView) findViewById(R.id.infoHeader4);
        tvPhone4 = (TextView) findViewById(R.id.infoPhone4);
        tvDesc4 = (TextView) findViewById(R.id.infoDesc4);
        lay5 = (LinearLayout) findViewById(R.id.parentLayout5);
        tvHeader5 = (TextView) findViewById(R.id.infoHeader5);
        tvPhone5 = (TextView) findViewById(R.id.infoPhone5);
        tvDesc5 = (TextView) findViewById(R.id.infoDesc5);
        lay6 = (LinearLayout) findViewById(R.id.parentLayout6);
        tvHeader6 = (TextView) findViewById(R.id.infoHeader6);
        tvPhone6 = (TextView) findViewById(R.id.infoPhone6);
        tvDesc6 = (TextView) findViewById(R.id.infoDesc6);
        lay7 = (LinearLayout) findViewById(R.id.parentLayout7);
        tvHeader7 = (TextView) findViewById(R.id.infoHeader7);
        tvPhone7 = (TextView) findViewById(R.id.infoPhone7);
        tvDesc7 = (TextView) findViewById(R.id.infoDesc7);

        // "param1" is the marker's title: the garage is the first item of that name in
        // MAP_TabbedListMapActivity.mapItems, ignoring case.
        searchName = getIntent().getStringExtra("param1");
        // The list is static and read directly, so it must already hold the map items. If no name
        // matches, nothing is fetched or rendered and the slots keep their layout state.
        for (int i = 0; i < MAP_TabbedListMapActivity.mapItems.size(); i++) {
        	if (MAP_TabbedListMapActivity.mapItems.get(i).getName().equalsIgnoreCase(searchName)) {
        		locItem = MAP_TabbedListMapActivity.mapItems.get(i);
        		sGarageId = locItem.getLocationID();
        		// The client is created only for a matching garage, with this activity as its
        		// context.
        		mGarageTimeSoapClient = new SOAP_GarageTime(this);
        		// Online the garage data is fetched afresh; offline the cached data is shown.
        		if (isOnline()) {
        			startUpdateDataProcess();
        		} else {
        			updateGarageDataWithJson(mGarageTimeSoapClient.getCachedGarageData(), sGarageId);
        		}
        		// Only the first item with a matching name is used.
        		break;
        	}
        }
    }
    
    /* Bypass the client cache and reload the GarageTime data. */
    private void startUpdateDataProcess() {
        // With the cache disabled, getGarages in the thread below requests the data instead of
        // reusing a stored copy.
        mGarageTimeSoapClient.disableCache();
        startLoadingOperation();
    }

    /* Fetch the garage data on a background thread, then post the UI update. */
    protected void startLoadingOperation() {
        // The SOAP call runs off the main thread. getGarages returns before mUpdateResults is
        // posted, so the client's jsonObject and errorCode are already set when the UI reads them.
        Thread t = new Thread() {
            public void run() {
                getSharedPreferences("AmzsSettings", MODE_PRIVATE);
                mGarageTimeSoapClient.getGarages(sGarageId);
                
                // Views may only be changed on the main thread, so the result is handed to the
                // Handler created in onCreate.
                mHandler.post(mUpdateResults);
            }
        };
        t.start();
    }
    
    /**
     * Renders every entry of "activitiesDej" whose garageID equals garageId, ignoring case. For
     * example, a matching activity with sortOrderID "3" fills tvHeader3, tvPhone3 and tvDesc3 and
     * shows lay3; then every "openings" entry with the same actID adds a day row to parentLayout3.
     * A missing key or a bad number is caught by the outer catch, which shows a toast and skips
     * all remaining activities.
     */
    private void updateGarageDataWithJson(JSONObject jsonObject, String garageId) {
        try {
        	JSONArray			acts		= jsonObject.getJSONArray("activitiesDej");
        	JSONArray			optimes		= jsonObject.getJSONArray("openings");
        	JSONObject			act, optime;
        	
            int i, j;
        	for (i = 0; i < acts.length(); i++) {
        		act = (JSONObject) acts.get(i);
        		if (act.getString("garageID").equalsIgnoreCase(garageId)) {
	                // The value is parsed from a string. A non-numeric value throws, and the outer
	                // catch handles it. A number outside 1 to 7 matches no case, so no text slot
	                // is filled.
	                sortOrderID = Integer.valueOf(act.getString("sortOrderID").toString());
                    switch (sortOrderID) {
	                    case 1:
		                    tvHeader1.setText(act.getString("activityName"));
		                    tvPhone1.setText(act.getString("phone"));
		                    tvDesc1.setText(act.getString("activityDesc"));
		                    // A description shorter than two characters, such as an empty one,
		                    // hides its view instead of leaving a blank line.
		                    if (tvDesc1.getText().length() < 2) tvDesc1.setVisibility(View.GONE);
		                    lay1.setVisibility(View.VISIBLE);
	                    	break;
	                    case 2:
	                    	tvHeader2.setText(act.getString("activityName"));
		                    tvPhone2.setText(act.getString("phone"));
		                    tvDesc2.setText(act.getString("activityDesc"));
		                    if (tvDesc2.getText().length() < 2) tvDesc2.setVisibility(View.GONE);
		                    lay2.setVisibility(View.VISIBLE);
	                    	break;
	                    case 3:
	                    	tvHeader3.setText(act.getString("activityName"));
		                    tvPhone3.setText(act.getString("phone"));
		                    tvDesc3.setText(act.getString("activityDesc"));
		                    if (tvDesc3.getText().length() < 2) tvDesc3.setVisibility(View.GONE);
		                    lay3.setVisibility(View.VISIBLE);
	                    	break;
	                    case 4:
	                    	tvHeader4.setText(act.getString("activityName"));
		                    tvPhone4.setText(act.getString("phone"));
		                    tvDesc4.setText(act.getString("activityDesc"));
		                    if (tvDesc4.getText().length() < 2) tvDesc4.setVisibility(View.GONE);
		                    lay4.setVisibility(View.VISIBLE);
	                    	break;
	                    case 5:
	                    	tvHeader5.setText(act.getString("activityName"));
		                    tvPhone5.setText(act.getString("phone"));
		                    tvDesc5.setText(act.getString("activityDesc"));
		                    if (tvDesc5.getText().length() < 2) tvDesc5.setVisibility(View.GONE);
		                    lay5.setVisibility(View.VISIBLE);
	                    	break;
	                    case 6:
	                    	tvHeader6.setText(act.getString("activityName"));
		                    tvPhone6.setText(act.getString("phone"));
		                    tvDesc6.setText(act.getString("activityDesc"));
		                    if (tvDesc6.getText().length() < 2) tvDesc6.setVisibility(View.GONE);
		                    lay6.setVisibility(View.VISIBLE);
	                    	break;
	                    case 7:
	                    	tvHeader7.setText(act.getString("activityName"));
		                    tvPhone7.setText(act.getString("phone"));
		                    tvDesc7.setText(act.getString("activityDesc"));
		                    if (tvDesc7.getText().length() < 2) tvDesc7.setVisibility(View.GONE);
		                    lay7.setVisibility(View.VISIBLE);
	                    	break;
	                    	
	                }
                    
			        // The inner try only stops this activity's hours on an error, so the outer
			        // loop goes on to later activities.
			        try {
			            // Every opening is scanned for every matching activity, so the work grows
			            // with activities times openings.
			            for (j = 0; j < optimes.length(); j++) {
			                optime = (JSONObject) optimes.get(j);
			                
			                if (optime.getString("actID").equalsIgnoreCase(act.getString("actID"))) {
						        // The slot is looked up again by id; it is the same view held in
						        // lay1 to lay7. The default of null makes an out-of-range
						        // sortOrderID add no rows.
						        switch (sortOrderID) {
			                    case 1:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout1);
			                    	break;
			                    case 2:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout2);
			                    	break;
			                    case 3:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout3);
			                    	break;
			                    case 4:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout4);
			                    	break;
			                    case 5:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout5);
			                    	break;
			                    case 6:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout6);
			                    	break;
			                    case 7:
			                    	lay0 = (LinearLayout) findViewById(R.id.parentLayout7);
			                    	break;
			                    default:
			                    	lay0 = null;
			                    	break;
						        }
						        if (lay0 != null) {
							        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
									// Inflated without a parent, so its layout parameters come
									// from the addView call below.
									View myView = inflater.inflate(R.layout.locations_map_about_item, null);
		
					                TextView t1 = (TextView) myView.findViewById(R.id.day);
					                t1.setText(Html.fromHtml(optime.getString("dayName")));
					                
					                TextView t2 = (TextView) myView.findViewById(R.id.hours);
					                // An empty openingTime shows the fixed text "Zaprto" in place
					                // of a range. Otherwise opening and closing are joined with
					                // non-breaking spaces, so for example "08:00" and "16:00"
					                // render as "08:00 - 16:00" on one line.
					                if (optime.getString("openingTime").equals("")) {
					                	t2.setText(Html.fromHtml("Zaprto"));
					                } else {
					            		t2.setText(Html.fromHtml(optime.getString("openingTime") + "&nbsp;-&nbsp;" + optime.getString("closingTime")));
					            	}
			
					            	// Rows are appended to whatever the slot already holds;
					            	// nothing in this method removes earlier rows.
					            	lay0.addView(myView, new LinearLayout.LayoutParams(
					            			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						        }
			                }
			            }
			        } catch (JSONException jex) {
			            // The toast text includes the exception's own message, which makes a
			            // parsing failure visible on the device.
			            Toast.makeText(this, "jsonexception.update.garageDayhours.json:" + jex, Toast.LENGTH_LONG).show();
			        } catch (Exception ex) {
			            Toast.makeText(this, "exception.update.garageDayHours.json=" + ex, Toast.LENGTH_LONG).show();
			        }
        		}
        	}
        } catch (JSONException jex) {
            Toast.makeText(this, "jsonexception.update.garage.json:" + jex, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(this, "exception.update.garage.json=" + ex, Toast.LENGTH_LONG).show();
        }

    }

    private void updateGarageData() {
        // An errorCode of 0 counts as success. Any other value leaves the screen as it is and
        // shows no message.
        if (mGarageTimeSoapClient.errorCode == 0) {
        	updateGarageDataWithJson(mGarageTimeSoapClient.jsonObject, sGarageId);
        }
    }
    
    /* Used to update the UI after loading or updating has happened. */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	updateGarageData();
        }
    };
    
    /**
     * Returns true only when there is an active network that is both available and connected. No
     * network, or any exception while asking, counts as offline, so onCreate falls back to the
     * cached data.
     */
    public boolean isOnline() {
    	try {
    	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	    if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
    	        return true;
    	    }
    	    else {
    	        return false;
    	    }
    	} catch (Exception e) {
            return false;
    	}
    }

}
