/*
 * Shows a sortable list of service locations fetched from a SOAP service, filtered by the header
 * category index passed in the launching intent. onCreate wires the header buttons and the two
 * sort tabs, and reads the category index and the user's position. onResume calls showGarages,
 * which fetches and filters on a background thread, then posts mUpdateList to the main-thread
 * handler. mUpdateList and mUpdateListAz rebuild every row from the shared listGarages, sorted by
 * distance or by name, and set canUpdate so the tabs may re-sort. Tapping a row slides its text
 * aside to reveal share, save and show-on-map actions.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmzsList extends Activity {

	Context con;
	
	//Shared prefs
	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;
	
	//For contact
	int phoneNumber = 0; 
	
	//Add CountryCode here
	int countryCode = 386; // 386 for Slo
	int countryCodeNumbers = 5;
	
	//Array for storing various EditTexts
	ArrayList<EditText> editList = null;
	ArrayList<MYDATA_Car> listMyCar = null;

	//Header titles and icon font
	String[] titleArray;
	String[] iconeArray;
	Typeface typeFace;
	int titleNr = 0;
	
	//Index of the next free saved place slot
	int allPlaces = 0;
	 
	 //Soap
	 SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);
	 
	 /**
	  * Filtered locations built by the fetch thread, then reordered in place by whichever render
	  * runnable runs.
	  */
	 ArrayList<MAP_CheckableItem> listGarages;
	 ViewGroup listView;
	 
	 //My location
	 double myLat = 0;
	 double myLon = 0;

	View focusedView;
	InputMethodManager imm;
	//JSON for saving location
	JSONObject saveLocation;
	SharedPreferences.Editor mPrefsEditor;

	/**
	 * Horizontal position a row's text had before it was slid aside; one field serves all rows, so
	 * it holds the value from the row opened most recently.
	 */
	float originalX;
	/**
	 * Display width in pixels read in onCreate; row clicks compare the text's X against fractions
	 * of this width.
	 */
	int screenWidth;
	int screenHeight;
	
         @Override
         @SuppressLint("NewApi")
         public void onCreate(Bundle savedInstanceState) {
        	 
         super.onCreate(savedInstanceState);
         setContentView(R.layout.amzs_list);
     	
 	      // On API 21 and above, setStatusBarColor only shows if the translucent-status flag is
 	      // cleared and system-bar backgrounds are enabled.
 	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //TINTING
 	    	  Window window = getWindow();
 	    	  window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
 	    	  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
 	    	  window.setStatusBarColor(getResources().getColor(R.color.gold));
           } 	
 	        
 	      RelativeLayout list_distance_static = (RelativeLayout)findViewById(R.id.list_distance_static);
 	      list_distance_static.setOnClickListener(new OnClickListener() {

	  			@Override
	  			public void onClick(View arg0) {
	  				// canUpdate stays false until a list has been drawn, so tapping the tab before
	  				// the fetch completes does nothing instead of sorting a listGarages that is
	  				// still null.
	  				if(canUpdate){
	  					
	  				
	  				// Highlights the distance tab, grays the A–Z tab, swaps which underline is
	  				// visible, then re-renders sorted by distance.
	  				TextView list_distance_static_text = (TextView)findViewById(R.id.list_distance_static_text);
	  				list_distance_static_text.setTextColor(getResources().getColor(R.color.blue));
	  				TextView list_distance_static_line = (TextView)findViewById(R.id.list_distance_static_line);
	  				
	  				TextView list_az_text = (TextView)findViewById(R.id.list_az_text);
	  				list_az_text.setTextColor(getResources().getColor(R.color.gray_text));
	  				TextView list_az_line = (TextView)findViewById(R.id.list_az_line);
	  				list_az_line.setTextColor(getResources().getColor(R.color.gray_text));
	  				list_az_line.setVisibility(View.GONE);
	  				list_distance_static_line.setVisibility(View.VISIBLE);
	  				mHandler.post(mUpdateList);
	  				}
	  			}
	      	  
	        });
 	      
 	      RelativeLayout list_az = (RelativeLayout)findViewById(R.id.list_az);
 	      list_az.setOnClickListener(new OnClickListener() {

 	  			@Override
 	  			public void onClick(View arg0) {

 	  				// Mirror of the distance tab: highlights A–Z, grays the distance tab and its
 	  				// line, and re-renders through mUpdateListAz, which sorts by name.
 	  				if(canUpdate){
 	  					
 	  				
 	  				TextView list_distance_static_text = (TextView)findViewById(R.id.list_distance_static_text);
 	  				list_distance_static_text.setTextColor(getResources().getColor(R.color.gray_text));
 	  				TextView list_distance_static_line = (TextView)findViewById(R.id.list_distance_static_line);
 	  				list_distance_static_line.setTextColor(getResources().getColor(R.color.gray_text));
 	  				
 	  				TextView list_az_text = (TextView)findViewById(R.id.list_az_text);
 	  				list_az_text.setTextColor(getResources().getColor(R.color.blue));
 	  				TextView list_az_line = (TextView)findViewById(R.id.list_az_line);
 	  				list_az_line.setTextColor(getResources().getColor(R.color.blue));
 	  				list_az_line.setVisibility(View.VISIBLE);
 	  				list_distance_static_line.setVisibility(View.GONE);
 	  				
 	  				mHandler.post(mUpdateListAz);
 	  				}
 	  			}
 	      	  
 	        });
         	Display display = getWindowManager().getDefaultDisplay();
         	screenWidth = display.getWidth();
             screenHeight = display.getHeight();
              
             con = getBaseContext();
             // Saved places are stored in this file under the keys
             // savedPlaces0 to savedPlaces99.
             mPrefs =getSharedPreferences("AmzsSettings", MODE_PRIVATE);
             editor = mPrefs.edit();
             
         	//Show back menu
         	RelativeLayout back_header_layout = (RelativeLayout)findViewById(R.id.back_header_layout);
         	back_header_layout.setVisibility(View.VISIBLE);
         	back_header_layout.setOnClickListener(new OnClickListener() {

 				@Override
 				public void onClick(View v) {
 					// Clearing the static advert JSON before finishing means the map screen
 					// receives no place from this list when the user goes back.
 					Traffic_flow.passedAdvertJson = null;

 					finish();
 				}
         		
	        });
         	
         	
         	ImageView cancel_header = (ImageView)findViewById(R.id.cancel_header);
         	cancel_header.setVisibility(View.VISIBLE);
         	cancel_header.setOnClickListener(new OnClickListener() {

 				@Override
 				public void onClick(View v) {
 				      Intent i = new Intent(getApplicationContext(), Traffic_flow.class);
 				      // CLEAR_TOP brings an existing Traffic_flow instance to the front and
 				      // removes the activities above it in the task, this list included.
 				      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				      startActivity(i);
 				}
         		
	        });
         	
         	TextView icone_header = (TextView)findViewById(R.id.icone_header);
         	icone_header.setVisibility(View.VISIBLE);
 			// Icon font shared by the header glyph and every row's share, like and location
 			// buttons.
 			typeFace=Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");
 			icone_header.setTypeface(typeFace);
 			icone_header.setText("X");
 			
 			// One icon-font glyph per header index, parallel to titleArray; both hold seven
 			// entries, so titleNr must be 0 to 6 or the lookups below throw.
 			iconeArray = new String[] {"K", "A", "U", "g", "W", "X", "X"};
 		
 		Intent i = getIntent();
 		// Selects the header title, the header glyph and the activity filter in showGarages;
 		// defaults to 0 when the extra is missing.
 		titleNr = i.getIntExtra("headerTitle",0);
 		
 		//Location is passed in microdegrees
 		myLat= (double)i.getIntExtra("myLat", 0)/1000000;
 		myLon= (double)i.getIntExtra("myLon", 0)/1000000;
 		
 		titleArray = new String[] {getResources().getString(R.string.overlay_locations), 
 								   getResources().getString(R.string.overlay_amzs),
 								   getResources().getString(R.string.overlay_servis),
 								   getResources().getString(R.string.overlay_courses),
 								   getResources().getString(R.string.overlay_school),
 								   getResources().getString(R.string.overlay_registration),
 								   getResources().getString(R.string.overlay_benefits1)};
 		
 	        TextView text_header = (TextView)findViewById(R.id.text_header);
 			text_header.setVisibility(View.VISIBLE);
 	        text_header.setText(titleArray[titleNr]);
 	        icone_header.setText(iconeArray[titleNr]);
 		    
         }
         
         @Override
         protected void onResume() {
         super.onResume();
         
         // Sorting stays disabled until showGarages has posted and drawn the new list.
         canUpdate = false;
         
         // Runs on every resume, so coming back from Share or another screen clears the list and
         // fetches it again.
         showGarages();
         }
             
         /**
          * Created during activity construction on the main thread, so runnables posted from the
          * fetch thread run on the UI thread, where views may be touched.
          */
         Handler mHandler = new Handler();
         boolean canUpdate = false;
         
         @SuppressLint("NewApi")
     	private void showGarages() {
     		listView = (ViewGroup)findViewById(R.id.amzs_list_layout);
     		// Old rows disappear at once while the fetch runs, so the list stays empty until
     		// mUpdateList is posted.
     		listView.removeAllViews();
     		
             // The SOAP call is network I/O, which Android refuses on the main thread, so fetching
             // and filtering run on a plain thread.
             Thread tr = new Thread() {
                 @Override
                 public void run() {
                     try{
                     	
                    	    //GET DATA FROM SOAP AND POPULATE ARRAYLIST
                     	JSONObject locationsJson = mGarageSoapClient.getGarages();
                     	
                     	// A missing "garages" array throws JSONException, which lands in the catch
                     	// below; nothing is posted and canUpdate stays false.
                     	JSONArray locationsJsonArray = locationsJson.getJSONArray("garages");         			
             			
             			listGarages = new ArrayList<MAP_CheckableItem>();
             			for (int i=0; i<locationsJsonArray.length(); i++) {
             				
             				JSONObject curr = (JSONObject) locationsJsonArray.get(i);
             				// The opt getters return defaults (empty string, false, NaN, 0) for
             				// missing fields instead of throwing, so one incomplete entry does not
             				// abort the loop; the user's position is passed in with each item.
             				MAP_CheckableItem garage = new MAP_CheckableItem(curr.optString("title"), curr.optString("address1"), curr.optString("address2"), curr.optBoolean("checked"), curr.optDouble("gpsX"), curr.optDouble("gpsY"), 
             																myLat, myLon,
             							 									curr.optString("groupName"), curr.optString("locationId"), curr.optString("sDejavnost"), 
             																curr.optString("groupID"), curr.optLong("activity"));
             				// act stays 0 for header indices 0 and 6, which have no case; for 1 to
             				// 5 it is a single power-of-two value handed to hasActivity.
             				int act = 0;
         					
         					//Activity flag for the selected header
         					switch(titleNr){
 				    	   	case(1):{
 				    	   		act = 1;
 				    	   		break;
 				    	   	}
 				    	   	case(2):{
 				    	   		act = 2;
 				    	   		break;
 				    	   	}
 				    	   	case(3):{
 				    	   		act = 32;
 				    	   		break;
 				    	   	}
 				    	   	case(4):{
 				    	   		act = 64;
 				    	   		break;
 				    	   	}
 				    	   	case(5):{
 				    	   		act = 8;
 				    	   		break;
 				    	   	}
         					}	
         					
         					if(garage.hasActivity(act)){
         					// A group id that is not a decimal integer makes parseInt throw, which
         					// leaves the loop through the outer catch, so no rows are posted for
         					// that fetch.
         					Integer.parseInt(garage.getGroupId().toString()); 
         					listGarages.add(garage);
         					}
             			}
             			
             			// The finished list is handed to the main thread; the first render after a
             			// fetch is always the distance order.
             			mHandler.post(mUpdateList);
                     }catch(Exception e){e.printStackTrace();}
                 }
             };
             tr.start();
         }	
     	
            @SuppressLint("NewApi")
         	Runnable mUpdateList = new Runnable() {
                 public void run() {
                 	
                 		listView.removeAllViews();
             			 
             			// Distances are rounded to whole kilometres before comparing, so 2.4 km
             			// and 1.6 km both become 2 and tie; Collections.sort is stable, so tied
             			// places keep their previous order.
             			Collections.sort(listGarages, new Comparator<MAP_CheckableItem>() {
             				public int compare(MAP_CheckableItem v1, MAP_CheckableItem v2) {
             					int dist1 = (int)Math.round(distance(v1.getLatitude(), v1.getLongitude(), myLat, myLon));
             					int dist2 = (int)Math.round(distance(v2.getLatitude(), v2.getLongitude(), myLat, myLon));
             					return Integer.compare(dist1, dist2);
             					}
             				});  
             		
             			
                 	for (int i=0; i<listGarages.size(); i++) {
             			try {
             				final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             				
                 			// Inflated without a parent and attached by addView at index i, so the
                 			// view order matches the sorted list.
                 			final View childLayout = inflater.inflate(R.layout.amzs_list_item, null);
                 			listView.addView(childLayout,i);
                 			
                 			final double lat = listGarages.get(i).getLatitude();
                 			final double lon = listGarages.get(i).getLongitude();

                         //Row views get ids offset by the row index so they can be found later
                         //NAME
                         TextView list_name = (TextView)findViewById(R.id.list_name);
                         // findViewById searches the whole window, and earlier rows have already
                         // had their ids replaced, so only the row just added still carries
                         // R.id.list_name; replacing it with 4000+i frees the layout id for the
                         // next row.
                         list_name.setId(i+4000);
                         list_name.setText(listGarages.get(i).getName());
                         
                       //ADDRESS
                         TextView list_address = (TextView)findViewById(R.id.list_address_amzs);
                         list_address.setId(i+5000);
                         list_address.setText(listGarages.get(i).getAddress1());
                         
                       //office
                         TextView list_office_number = (TextView)findViewById(R.id.list_office_number);
                         list_office_number.setId(i+6000);
                         
                       //distance
                         TextView list_distance = (TextView)findViewById(R.id.list_distance);
                         list_distance.setId(i+100000);
                         // Straight-line distance from the user's position rounded to whole
                         // kilometres, e.g. 12.6 is shown as "13km".
                         list_distance.setText(String.valueOf(Math.round(distance(lat, lon, myLat, myLon)))+"km");
                        
                       //share
                         final TextView list_share = (TextView)findViewById(R.id.list_share);
                         // Action ids are 1000, 2000 or 3000 plus the row index; row 3 gets 1003,
                         // 2003 and 3003, and each handler subtracts its offset to get 3 back.
                         list_share.setId(i+1000);
                         // Actions start hidden and appear only while the row is slid open by the
                         // row click handler.
                         list_share.setVisibility(View.GONE);
                         list_share.setTypeface(typeFace);
                         list_share.setOnClickListener(new OnClickListener() {

          	    			@Override
          	    			public void onClick(View v) {
          	    				
          	    				Intent i = new Intent(con, Share.class);
        	    				// Share gets the coordinates captured when this row was built, as
        	    				// double extras.
        	    				i.putExtra("latShare", lat);
        	    				i.putExtra("lonShare", lon);
        	    				startActivity(i);
          	    				
          	    				
          	    			}
          	    		 	  
          	    	 	  });
                         
                       //like
                         final TextView list_like = (TextView)findViewById(R.id.list_like);
                         list_like.setId(i+2000);
                         list_like.setVisibility(View.GONE);
                         list_like.setTypeface(typeFace);
                         list_like.setOnClickListener(new OnClickListener() {

          	    			@Override
          	    			public void onClick(View v) {
          		    			
          	    				// The recovered row index lets saveLocation find this row's name,
          	    				// address and office views at 4000, 5000 and 6000 plus the index.
          	    				saveLocation(list_like.getId()-2000, lat, lon);
          	    				
          	    			}
          	    		 	  
          	    	 	  });
                         
                       //location
                         final TextView list_location = (TextView)findViewById(R.id.list_location);
                         list_location.setId(i+3000);
                         list_location.setVisibility(View.GONE);
                         list_location.setTypeface(typeFace);
                         list_location.setOnClickListener(new OnClickListener() {

          	    			@Override
          	    			public void onClick(View v) {
          		      			
          	    				// Same index recovery as the like button, here feeding
          	    				// showLocation.
          	    				showLocation(list_location.getId()-3000, lat, lon);
          	            	 	
          	    			}
          	    		 	  
          	    	 	  });
                         
                         LinearLayout amzs_layout_text = (LinearLayout)findViewById(R.id.amzs_layout_text);
                         amzs_layout_text.setId(i+9000);
                         childLayout.setOnClickListener(new OnClickListener(){

             			@Override
             			public void onClick(View arg0) {
             				
             				// A row counts as closed while its text sits in the left 30% of the
             				// screen; opening saves the X and moves the text to 60%, e.g. width
             				// 1080 gives threshold 324 and open position 648. Closing restores
             				// originalX, the position saved by whichever row was opened last.
             				if(amzs_layout_text.getX()<(screenWidth*0.3)){
             					originalX = amzs_layout_text.getX();
             					amzs_layout_text.setX((float)(screenWidth*0.6));
             					
                                 list_share.setVisibility(View.VISIBLE);
                                 list_like.setVisibility(View.VISIBLE);
                                 list_location.setVisibility(View.VISIBLE);
                                
                                 
             				} else {
             					amzs_layout_text.setX(originalX);
             					
             					list_share.setVisibility(View.GONE);
                                list_like.setVisibility(View.GONE);
                                list_location.setVisibility(View.GONE);
                                
             					
             				}
             				
             				
             			}      
             			
                 	 });

         			    } catch(Exception e){e.printStackTrace();}
                 		}
                 	
                 	// Set only after every row is built, which re-enables the sort tabs until the
                 	// next resume resets it.
                 	canUpdate = true;
                 }
            };
            
            @SuppressLint("NewApi")
         	Runnable mUpdateListAz = new Runnable() {
                 public void run() {
                 	
                 		listView.removeAllViews();
             			 
             			// String.compareTo orders by UTF-16 code units, so uppercase sorts before
             			// lowercase ("Z" before "a") and accented letters after unaccented ones.
             			Collections.sort(listGarages, new Comparator<MAP_CheckableItem>() {
             				public int compare(MAP_CheckableItem v1, MAP_CheckableItem v2) {
             					
             					return v1.getName().compareTo(v2.getName());
             					}
             				});  
             		
             			
                 	// Row building is identical to mUpdateList, including the id offsets and the
                 	// slide toggle; only the order of listGarages differs.
                 	for (int i=0; i<listGarages.size(); i++) {
             			try {
             				final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             				
                 			final View childLayout = inflater.inflate(R.layout.amzs_list_item, null);
                 			listView.addView(childLayout,i);
                 			
             				final double lat = listGarages.get(i).getLatitude();
                 			final double lon = listGarages.get(i).getLongitude();
                 			
                         //NAME
                         TextView list_name = (TextView)findViewById(R.id.list_name);
                         list_name.setId(i+4000);
                         list_name.setText(listGarages.get(i).getName());
                         
                       //ADDRESS
                         TextView list_address = (TextView)findViewById(R.id.list_address_amzs);
                         list_address.setId(i+5000);
                         list_address.setText(listGarages.get(i).getAddress1());
                         
                       //office
                         TextView list_office_number = (TextView)findViewById(R.id.list_office_number);
                         list_office_number.setId(i+6000);
                         
                       //distance
                         TextView list_distance = (TextView)findViewById(R.id.list_distance);
                         list_distance.setId(i+100000);
                         list_distance.setText(String.valueOf(Math.round(distance(lat, lon, myLat, myLon)))+"km");
                
                       //share
                         final TextView list_share = (TextView)findViewById(R.id.list_share);
                         list_share.setId(i+1000);
                         list_share.setVisibility(View.GONE);
                         list_share.setTypeface(typeFace);
                         list_share.setOnClickListener(new OnClickListener() {

          	    			@Override
          	    			public void onClick(View v) {
          	    				
          	    				Intent i = new Intent(con, Share.class);
        	    				i.putExtra("latShare", lat);
        	    				i.putExtra("lonShare", lon);
        	    				startActivity(i);
          	    				
          	    				
          	    			}
          	    		 	  
          	    	 	  });
                         
                       //like
                         final TextView list_like = (TextView)findViewById(R.id.list_like);
                         list_like.setId(i+2000);
                         list_like.setVisibility(View.GONE);
                         list_like.setTypeface(typeFace);
                         list_like.setOnClickListener(new OnClickListener() {

          	    			@Override
          	    			public void onClick(View v) {
          		    			
          	    				saveLocation(list_like.getId()-2000, lat, lon);
          	    				
          	    				
          	    			}
          	    		 	  
          	    	 	  });
                         
                       //location
                         final TextView list_location = (TextView)findViewById(R.id.list_location);
                         list_location.setId(i+3000);
                         list_location.setVisibility(View.GONE);
                         list_location.setTypeface(typeFace);
                         list_location.setOnClickListener(new OnClickListener() {

          	    			@Override
          	    			public void onClick(View v) {
          		      			
          	    				showLocation(list_location.getId()-3000, lat, lon);
          	    			}
          	    		 	  
          	    	 	  });
                         
                         LinearLayout amzs_layout_text = (LinearLayout)findViewById(R.id.amzs_layout_text);
                         amzs_layout_text.setId(i+9000);
                         childLayout.setOnClickListener(new OnClickListener(){

             			@Override
             			public void onClick(View arg0) {
             				
             				if(amzs_layout_text.getX()<(screenWidth*0.3)){
             					originalX = amzs_layout_text.getX();
             					amzs_layout_text.setX((float)(screenWidth*0.6));
            					
                                 list_share.setVisibility(View.VISIBLE);
                                 list_like.setVisibility(View.VISIBLE);
                                 list_location.setVisibility(View.VISIBLE);
                                
                                 
             				} else {
             					amzs_layout_text.setX(originalX);
             					
             					list_share.setVisibility(View.GONE);
                                list_like.setVisibility(View.GONE);
                                list_location.setVisibility(View.GONE);
                                
             					
             				}
             				
             				
             			}      
             			
                 	 });

         			    } catch(Exception e){e.printStackTrace();}
                 		}
                 	
                 	// Re-enables the tabs; onResume sets canUpdate back to false before the next
                 	// fetch.
                 	canUpdate = true;
                 }
            };
            
    /**
     * Hands the row's place back to Traffic_flow (its static fields) and returns to the map.
     */
    private void showLocation(int id, double lat, double lon){
          	    				// The row index is offset to the name, address and office ids of the same row.
          	    				TextView list_name = (TextView)findViewById(id+4000);
          	    				TextView list_address = (TextView)findViewById(id+5000);
          	                    TextView list_office_number = (TextView)findViewById(id+6000);
          	                    // 0 means no icon; it stays 0 when none of the keywords below
          	                    // match.
          	                    int superImage = 0;
          	                    
          	                    JSONObject advertJson = new JSONObject();
          	                    String title = null;
          	                    
          	                    try{
          	                    	title = list_name.getText().toString();
          	                    	
	          	                    // Subtitle and one-line address both take the address text; a
	          	                    // JSONException skips only the remaining puts, and the partial
	          	                    // object is still handed on.
	          	                    advertJson.put("BusinessTitle",list_name.getText().toString());
	          	                    advertJson.put("BusinessSubtitle",list_address.getText().toString());
	          	                    advertJson.put("OneLineAddress",list_address.getText().toString());
	          	                    advertJson.put("BusinessPhone",list_office_number.getText().toString());
          	                    } catch(JSONException e){e.printStackTrace();}
          	                    
          	                    if(title!=null){
          	                    // Checks run in order on the lowercased title and a later match
          	                    // overrides an earlier one, e.g. a title containing both "amzs"
          	                    // and "center" gets icon_cvv.
          	                    if(title.toLowerCase().contains("amzs"))
          	                    	superImage = R.drawable.icon_amzs;
          	                    if(title.toLowerCase().contains("center"))
          	                    	superImage = R.drawable.icon_cvv;
          	                    if(title.toLowerCase().contains("amd"))
          	                    	superImage = R.drawable.icon_drustva;
          	                    if(title.toLowerCase().contains("pe "))
          	                    	superImage = R.drawable.icon_servis;
          	                    if(title.toLowerCase().contains("šola"))
          	                    	superImage = R.drawable.icon_sola;
          	                    }
          	                    
          	                    // The place reaches Traffic_flow only through these static fields,
          	                    // not an activity result; finish() then returns to the screen
          	                    // below.
          	                    Traffic_flow.NET = new LatLng(lat, lon);
          	            	   	Traffic_flow.trafficEventImage = superImage;
          	            	   	
          	            	   	Traffic_flow.passedAdvertJson = advertJson.toString();
       
          	            	   	finish();	
    }

    /**
     * Stores this row's name, address, office text and coordinates as one JSON string under the
     * first free savedPlaces key; with savedPlaces0 and savedPlaces1 present, the entry goes to
     * savedPlaces2.
     */
    private void saveLocation(int id, double lat, double lon){
    	     
                 TextView list_name = (TextView)findViewById(id+4000);
         	    				TextView list_address = (TextView)findViewById(id+5000);
         	                    TextView list_office_number = (TextView)findViewById(id+6000);
                               

   	    				JSONObject myJson = new JSONObject();
   	                    //Find the first free saved place slot
   	                    for(int i=0; i<100; i++){
   	                    	
   	                    // If all 100 keys are taken, the loop ends without assigning, allPlaces
   	                    // keeps its previous value and that key is overwritten.
   	                    if(mPrefs.getString("savedPlaces"+i, null)==null){
   	                    	allPlaces = i;
   	                    	break;
   	                    }
   	                    }
   	                    
   	    			try {
         	                    		myJson.put("nameLocation",list_name.getText().toString());
         	                    		myJson.put("address",list_address.getText().toString());
         	                            myJson.put("infoText",list_office_number.getText().toString());
   	                                    myJson.put("latitude",lat);
         	                            myJson.put("longitude", lon);
         	                    	}catch (JSONException e) {
         	                    		e.printStackTrace();

         	                    	}
   	                
         	         saveLocation = myJson;
         	         mPrefsEditor = mPrefs.edit();
                     mPrefsEditor.putString("savedPlaces"+allPlaces, saveLocation.toString());
                       // commit() writes to storage before returning, so the save finishes on the
                       // UI thread before the click handler returns.
                       mPrefsEditor.commit();  
    
    }
    
    
    /**
     * Great-circle distance in kilometres by the spherical law of cosines: acos gives the central
     * angle in radians, converted to degrees; times 60 gives nautical miles (one per arc minute),
     * times 1.1515 statute miles, times 1.609344 kilometres. Points one degree of latitude apart
     * give 60, 69.09 and about 111.2 km.
     */
    private double distance (double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) 
		* Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) 
		* Math.cos(deg2rad(lat2)) 
		* Math.cos(deg2rad(theta));
		// For identical or nearly identical points, rounding can put the cosine just above 1,
		// where acos returns NaN; callers pass the result to Math.round, which turns NaN into 0.
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		return (dist);
		}
	/**
	 * Math.sin and Math.cos take radians; rad2deg below reverses this conversion.
	 */
	private double deg2rad (double deg) {
		return (deg * Math.PI / 180.0);
		}
	private double rad2deg (double rad) {
		return (rad * 180 / Math.PI);
		}
     }
