/*
 * Shows the details of one location picked by name. onCreate uses the "param1" extra to find the
 * matching entry in MAP_TabbedListMapActivity.mapItems, then fills in the title and address. It
 * then loads garage data, either on a background thread when a network is available or from the
 * SOAP client's cache otherwise. Both paths end in updateGarageDataWithJson, which spreads the
 * garage's activities over seven fixed slots keyed by sort order and appends opening-hours rows
 * under each. The background path hands its result back through mHandler, so views are only
 * changed on the thread that created the activity.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Shows a description of selected location
 */
public class MAP_MapAbout extends Activity {
    
    Context mContext;
    
    /**
     * Slot widgets are grouped by number: slot N uses tvHeaderN, tvPhoneN and tvDescN inside layN,
     * and N is the sortOrderID that the JSON gives an activity. lay0 is scratch, pointed at
     * whichever slot is currently receiving opening-hours rows.
     */
    TextView tvHeader1, tvHeader2, tvHeader3, tvHeader4, tvHeader5, tvHeader6, tvHeader7, tvDesc1, tvDesc2, tvDesc3, tvDesc4, tvDesc5, tvDesc6, tvDesc7, tvPhone1, tvPhone2, tvPhone3, tvPhone4, tvPhone5, tvPhone6, tvPhone7;
    LinearLayout lay1,lay2,lay3,lay4,lay5,lay6,lay7,lay0;
    
    ImageView im1;
    
    /**
     * This is replaced by the "param1" extra when present, and the lookup below compares names
     * ignoring case.
     */
    String searchName = "xy";
    
    private SOAP_GarageTime mGarageTimeSoapClient;
    
    /**
     * This stays null when no list entry matches. In that case nothing is bound, the image keeps
     * its layout state and no garage data is loaded.
     */
    MAP_CheckableItem locItem;
    
    String sGarageId = "";
    String sGroupId = "";
	/**
	 * Set by the activity switch and read again by the opening-hours switch in the same pass of
	 * the activity loop, so it must be assigned before the inner loop runs.
	 */
	int sortOrderID;
    
    private Handler mHandler;
	/**
	 * Posted to mHandler by the loader thread, so updateGarageData runs on the UI thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateGarageData();
		}
	};
    
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_map_about);
        
    	// On API 21 and later the translucent-status flag is cleared and system-bar backgrounds
    	// are enabled, which setStatusBarColor needs in order to take effect.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	Window window = this.getWindow();
		    
		    // clear FLAG_TRANSLUCENT_STATUS flag:
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		    // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		
		    // finally change the color
		    window.setStatusBarColor(getResources().getColor(R.color.blue));            	
    	}        
        
        // Referencing
        mContext = this;

       	// The handler is created here on the UI thread and must exist before
       	// startUpdateDataProcess runs, because the loader thread posts to it.
       	mHandler = new Handler();
       	 	
        TextView locTitle = (TextView) findViewById(R.id.locTitle);
        TextView locAddress1 = (TextView) findViewById(R.id.locAddress1);
        TextView locAddress2 = (TextView) findViewById(R.id.locAddress2);
        
        im1 = (ImageView) findViewById (R.id.image);
        
        lay1 = (LinearLayout) findViewById (R.id.parentLayout1);
        tvHeader1 = (TextView) findViewById (R.id.infoHeader1);
        tvPhone1 = (TextView) findViewById (R.id.infoPhone1);
        tvDesc1 = (TextView) findViewById (R.id.infoDesc1); 
 
        lay2 = (LinearLayout) findViewById (R.id.parentLayout2);
        tvHeader2 = (TextView) findViewById (R.id.infoHeader2);
        tvPhone2 = (TextView) findViewById (R.id.infoPhone2);
        tvDesc2 = (TextView) findViewById (R.id.infoDesc2); 

        lay3 = (LinearLayout) findViewById (R.id.parentLayout3);
        tvHeader3 = (TextView) findViewById (R.id.infoHeader3);
        tvPhone3 = (TextView) findViewById (R.id.infoPhone3);
        tvDesc3 = (TextView) findViewById (R.id.infoDesc3); 
        
        lay4 = (LinearLayout) findViewById (R.id.parentLayout4);
        tvHeader4 = (TextView) findViewById (R.id.infoHeader4);
        tvPhone4 = (TextView) findViewById (R.id.infoPhone4);
        tvDesc4 = (TextView) findViewById (R.id.infoDesc4); 
        
        lay5 = (LinearLayout) findViewById (R.id.parentLayout5);
        tvHeader5 = (TextView) findViewById (R.id.infoHeader5);
        tvPhone5 = (TextView) findViewById (R.id.infoPhone5);
        tvDesc5 = (TextView) findViewById (R.id.infoDesc5);
        
        lay6 = (LinearLayout) findViewById (R.id.parentLayout6);
        tvHeader6 = (TextView) findViewById (R.id.infoHeader6);
        tvPhone6 = (TextView) findViewById (R.id.infoPhone6);
        tvDesc6 = (TextView) findViewById (R.id.infoDesc6);
        
        lay7 = (LinearLayout) findViewById (R.id.parentLayout7);
        tvHeader7 = (TextView) findViewById (R.id.infoHeader7);
        tvPhone7 = (TextView) findViewById (R.id.infoPhone7);
        tvDesc7 = (TextView) findViewById (R.id.infoDesc7);
        
        // All seven slots start hidden. A slot is shown only when an activity with that sort order
        // is bound.
        lay1.setVisibility(View.GONE);
        lay2.setVisibility(View.GONE);
        lay3.setVisibility(View.GONE);
        lay4.setVisibility(View.GONE);
        lay5.setVisibility(View.GONE);
        lay6.setVisibility(View.GONE);
        lay7.setVisibility(View.GONE);
          
        // Search for selected location
        String param1 = getIntent().getExtras().getString("param1");
        if (param1 != null) {
        	searchName = param1;
        	// Search item
        	locItem = null;
        	// A linear scan that keeps the first entry whose name matches ignoring case.
        	for (int i = 0; i < MAP_TabbedListMapActivity.mapItems.size(); i++)	        	
        	{
        		if (MAP_TabbedListMapActivity.mapItems.get(i).getName().equalsIgnoreCase(searchName))
        		{
        			locItem = MAP_TabbedListMapActivity.mapItems.get(i);
        			break;
        		}
        	}
        }
        
        // Bind selected location to screen
        if (locItem != null)
        {
            // The title uses the requested name rather than the entry's own, so it keeps the
            // caller's casing. All three fields are parsed as HTML.
            locTitle.setText(Html.fromHtml(param1));
            locAddress1.setText(Html.fromHtml(locItem.getAddress1()));
            locAddress2.setText(Html.fromHtml(locItem.getAddress2()));
        	
        	// Garage details only:
            sGarageId = locItem.getLocationID();
            sGroupId = locItem.getGroupId();
            
            // The image is shown only for group id "1", and every other group hides it.
            if (sGroupId.equals("1")) {
            	// zobraz sliko za KROZ
            	im1.setVisibility(View.VISIBLE);
            } else {
            	im1.setVisibility(View.GONE);
            }
            
         	// Arrays of garages
            mGarageTimeSoapClient = new SOAP_GarageTime(this);
                        
            // When online, a fresh load starts in the background. When offline, whatever the
            // client has cached is rendered, and an exception escaping that call is ignored,
            // leaving the slots hidden.
            if (isOnline())
            {
            	startUpdateDataProcess();
            }
            else
            {
            	try
    	     	 {
            		updateGarageDataWithJson(mGarageTimeSoapClient.getCachedGarageData(), sGarageId);
    	     	 }
    	     	 catch (Exception e)
    	     	 {
    	     		
    	     	 }
            }     
        }

        // Set click handler for "Close" button
     	LinearLayout mCloseBtn = (LinearLayout) findViewById(R.id.close);
     	mCloseBtn.setOnClickListener(new View.OnClickListener() {

	 		@Override
	 		public void onClick(View v) {
	 			finish();
	 		}
	 	});
     	
     	// Unlike the other six slots, slot 1 does not dial its number; tapping it opens CALL_Main.
     	tvPhone1.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
				Intent mainIntent = new Intent(MAP_MapAbout.this, CALL_Main.class);
				MAP_MapAbout.this.startActivity(mainIntent);  
         }
        });
    	     	
     	tvPhone2.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
        	 	// ACTION_DIAL opens the dialer with the number shown at tap time filled in, so it
        	 	// reflects whatever updateGarageDataWithJson last wrote. It does not place the
        	 	// call itself.
        	 	Intent mDialIntent = new Intent(android.content.Intent.ACTION_DIAL,  
                 Uri.parse("tel:" + MAP_MapAbout.this.tvPhone2.getText().toString())); 
				MAP_MapAbout.this.startActivity(mDialIntent); 
         }
        });
     	
     	tvPhone3.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
        	 	Intent mDialIntent = new Intent(android.content.Intent.ACTION_DIAL,  
                 Uri.parse("tel:" + MAP_MapAbout.this.tvPhone3.getText().toString())); 
				MAP_MapAbout.this.startActivity(mDialIntent); 
         }
        });
     	
     	tvPhone4.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
        	 	Intent mDialIntent = new Intent(android.content.Intent.ACTION_DIAL,  
                 Uri.parse("tel:" + MAP_MapAbout.this.tvPhone4.getText().toString())); 
				MAP_MapAbout.this.startActivity(mDialIntent); 
         }
        });

     	tvPhone5.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
        	 	Intent mDialIntent = new Intent(android.content.Intent.ACTION_DIAL,  
                 Uri.parse("tel:" + MAP_MapAbout.this.tvPhone5.getText().toString())); 
				MAP_MapAbout.this.startActivity(mDialIntent); 
         }
        });
     	
     	
     	tvPhone6.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
        	 	Intent mDialIntent = new Intent(android.content.Intent.ACTION_DIAL,  
                 Uri.parse("tel:" + MAP_MapAbout.this.tvPhone6.getText().toString())); 
				MAP_MapAbout.this.startActivity(mDialIntent); 
         }
        });
     	

     	tvPhone7.setOnClickListener(new View.OnClickListener()
        {

         public void onClick(View v) {
        	 	Intent mDialIntent = new Intent(android.content.Intent.ACTION_DIAL,  
                 Uri.parse("tel:" + MAP_MapAbout.this.tvPhone7.getText().toString())); 
				MAP_MapAbout.this.startActivity(mDialIntent); 
         }
        });
     	
    }
    
    /**
     * disableCache is called on the client before the fresh load starts.
     */
    private void startUpdateDataProcess() {
    	mGarageTimeSoapClient.disableCache();
	    startLoadingOperation();
	 }
    
    protected void startLoadingOperation() {
		// Runs getGarages off the UI thread, then posts mUpdateResults so the result is read and
		// drawn on the UI thread. The client's errorCode and jsonObject fields carry the result
		// across.
		Thread t = new Thread() {
			public void run() {
				// Get saved preferences
				getSharedPreferences("AmzsSettings", MODE_PRIVATE);
				
			    ////////////////////////////////////////////////////
			    // Get Garage data
			    ////////////////////////////////////////////////////
			    
			    mGarageTimeSoapClient.getGarages(sGarageId);
				
				// Tell the UI thread to update the display
				mHandler.post(mUpdateResults);
			}
		};

		t.start();
	}
    
    /*
	 * Shows a list of activities and opening times based on JSON node
	**/
	private void updateGarageDataWithJson(JSONObject jsonObject, String garageId) {
		 try {
	    	  
	    	  // Both arrays are required. If either is missing, the outer catch shows a toast and
	    	  // nothing is bound.
	    	  JSONArray acts = jsonObject.getJSONArray("activitiesDej");
	    	  JSONArray optimes = jsonObject.getJSONArray("openings");
	    	  
	    	  for (int x = 0; x < acts.length(); x++) {
	      		JSONObject act = (JSONObject)acts.get(x);
	      		
	      		// Only this garage's activities are bound, and the id match ignores case.
	      		if (act.getString("garageID").equalsIgnoreCase(garageId)) {
	      			
	      			// A non-numeric sortOrderID throws, and the outer catch then ends the whole
	      			// loop with a toast.
	      			sortOrderID = Integer.valueOf(act.getString("sortOrderID").toString());
	      			
	      			// Values 1 to 7 pick a slot. Any other value binds nothing here, and below it
	      			// leaves lay0 null so its opening hours are skipped. Two activities with the
	      			// same value share a slot: the later one overwrites the text, and both add
	      			// their hour rows.
	      			switch (sortOrderID) {
	      	        case 1:
	      	        	tvHeader1.setText(act.getString("activityName"));
	      	        	tvPhone1.setText(act.getString("phone"));
	      	        	tvDesc1.setText(act.getString("activityDesc"));
	      	        	// Descriptions shorter than two characters, such as an empty string, hide
	      	        	// the description line.
	      	        	if (tvDesc1.getText().length() < 2) {
	      	        		tvDesc1.setVisibility(View.GONE);
	      	        	}
	      	        	lay1.setVisibility(View.VISIBLE);
	      	            break;
	      	        case 2:
	      	        	tvHeader2.setText(act.getString("activityName"));
	      	        	tvPhone2.setText(act.getString("phone"));
	      	        	tvDesc2.setText(act.getString("activityDesc"));
	      	        	if (tvDesc2.getText().length() < 2) {
	      	        		tvDesc2.setVisibility(View.GONE);
	      	        	}
	      	        	lay2.setVisibility(View.VISIBLE);
	      	            break;
	      	        case 3:
	      	        	tvHeader3.setText(act.getString("activityName"));
	      	        	tvPhone3.setText(act.getString("phone"));
	      	        	tvDesc3.setText(act.getString("activityDesc"));
	      	        	if (tvDesc3.getText().length() < 2) {
	      	        		tvDesc3.setVisibility(View.GONE);
	      	        	}
	      	        	lay3.setVisibility(View.VISIBLE);
	      	            break;
	      	        case 4:
	      	        	tvHeader4.setText(act.getString("activityName"));
	      	        	tvPhone4.setText(act.getString("phone"));
	      	        	tvDesc4.setText(act.getString("activityDesc"));
	      	        	if (tvDesc4.getText().length() < 2) {
	      	        		tvDesc4.setVisibility(View.GONE);
	      	        	}
	      	        	lay4.setVisibility(View.VISIBLE);
	      	            break;
	      	        case 5:
	      	        	tvHeader5.setText(act.getString("activityName"));
	      	        	tvPhone5.setText(act.getString("phone"));
	      	        	tvDesc5.setText(act.getString("activityDesc"));
	      	        	if (tvDesc5.getText().length() < 2) {
	      	        		tvDesc5.setVisibility(View.GONE);
	      	        	}
	      	        	lay5.setVisibility(View.VISIBLE);
            				break;
	      	        case 6:
	      	        	tvHeader6.setText(act.getString("activityName"));
	      	        	tvPhone6.setText(act.getString("phone"));
	      	        	tvDesc6.setText(act.getString("activityDesc"));
	      	        	if (tvDesc6.getText().length() < 2) {
	      	        		tvDesc6.setVisibility(View.GONE);
	      	        	}
	      	        	lay6.setVisibility(View.VISIBLE);
	      				break;
	      	        case 7:
	      	        	tvHeader7.setText(act.getString("activityName"));
	      	        	tvPhone7.setText(act.getString("phone"));
	      	        	tvDesc7.setText(act.getString("activityDesc"));
	      	        	if (tvDesc7.getText().length() < 2) {
	      	        		tvDesc7.setVisibility(View.GONE);
	      	        	}
	      	        	lay7.setVisibility(View.VISIBLE);
	      	        	break;
				}

	      			// Errors in the openings pass are caught for each activity separately, so a
	      			// bad opening stops only this activity's hours and the outer loop moves on.
	      			try
	      	    	  {
	      	    		  for (int y=0; y<optimes .length(); y++)
	      	    		  {
	      	    			  // Garage opening time
	      	    			  JSONObject optime = (JSONObject)optimes.get(y);
	      	    			  
	      	    			  // Openings are linked to the activity by actID, compared ignoring
	      	    			  // case. Each matching opening adds one row, in array order.
	      	    			  if (optime.getString("actID").equalsIgnoreCase(act.getString("actID")))
	      	    			  {
	      	    				// Maps the same sortOrderID to that slot's parent layout, matching
	      	    				// lay1 to lay7 above.
	      	    				switch (sortOrderID) {
	      	    		        case 1:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout1);
	      	    		            break;
	      	    		        case 2:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout2);
	      	    		            break;
	      	    		        case 3:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout3);
	      	    		            break;
	      	    		        case 4:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout4);
	      	    		            break;
	      	    		        case 5:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout5);
	      	    		            break;
	      	    		        case 6:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout6);
	      	    		            break;
	      	    		        case 7:
	      	    		        	lay0 = (LinearLayout) findViewById (R.id.parentLayout7);
	      	    		            break;
	      	    		        default:
	      	    		        	lay0 = null;
	      	    				}

	      	    				if (lay0 != null) {
		      	    			  	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      	    				  View itemView = inflater.inflate(R.layout.locations_map_about_item, null);
		      	    				  		      	    				  
		      	    				  // Day name
		      	    				  TextView t1 = (TextView) itemView.findViewById(R.id.day);
		      	    	              t1.setText(Html.fromHtml( optime.getString("dayName")));
		      	    	              
		      	    	              // Opening time
		      	    	              TextView t2 = (TextView) itemView.findViewById(R.id.hours);
		      	    	              // An empty opening time marks a closed day and shows
		      	    	              // "Zaprto". Otherwise the start and end are joined with
		      	    	              // non-breaking spaces, so 07:00 and 19:00 give "07:00 -
		      	    	              // 19:00" and the range is kept on one line.
		      	    	              if ("".equals(optime.getString("openingTime"))) {
		      	    	            	  t2.setText(Html.fromHtml( "Zaprto" ));
		      	    	              } else {
		      	    	            	  t2.setText(Html.fromHtml( optime.getString("openingTime") + "&nbsp;-&nbsp;" + optime.getString("closingTime") ));
		      	    	              }
		      	    	             		      	    	              	      	    	              		      	    	              
	  	    				    	  // Add result to screen
			      	    			  lay0.addView(itemView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		      	    				}
		      	    			  }
	  	    				}
	  	    		  }//for
	      	    		
	      	    		 
	      	    	  catch (JSONException e) {
	      	    	    	// The toast text names the openings pass, so it reads differently from
	      	    	    	// an error in the activity loop.
	      	    	    	Toast.makeText(this, "jsonexception.update.garageDayhours.json:" + e, Toast.LENGTH_LONG).show();
	      	    	  } 
	      	    	  catch (Exception e) {
	      	    	    	Toast.makeText(this, "exception.update.garageDayHours.json=" + e, Toast.LENGTH_LONG).show(); 
	      	    	  }
	      	  
	      		}
	      	   }
	      			      		
	      		
	    	  }	      	    	  
	      catch (JSONException e) {
	    	  // Reached for a missing array, a bad sortOrderID or any other failure in the
	    	  // activity loop. Slots that were already bound stay on screen.
	    	  Toast.makeText(this, "jsonexception.update.garage.json:" + e, Toast.LENGTH_LONG).show();
	      } 
	      catch (Exception e) {
	    	  Toast.makeText(this, "exception.update.garage.json=" + e, Toast.LENGTH_LONG).show(); 
	      }
	}
	
	 /**
	  * Runs on the UI thread after the loader finishes. Any non-zero errorCode skips rendering,
	  * leaving all slots hidden.
	  */
	 private void updateGarageData() {
	    	if (mGarageTimeSoapClient.errorCode == 0) {
	    		updateGarageDataWithJson(mGarageTimeSoapClient.jsonObject, sGarageId);
	    	} 
	 }
	 
	 /**
	  * Returns true only when an active network exists and reports itself both available and
	  * connected. Any exception, such as a null service, yields false.
	  */
	 public boolean isOnline() {
	        boolean online = false;
	        // Get a reference to the ConnectivityManager to check state of network connectivity
	        try {
	            ConnectivityManager connMgr = (ConnectivityManager)
	                    getSystemService(Context.CONNECTIVITY_SERVICE);
	            // Get details on the currently active default data network
	            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

	            // If there is a network connection, report online
	            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
	                online = true;
	            } 
	            
	        
	        }
	        catch (Exception e) 
	        {
	        }
	        
	        return online;
	    }
	
}
