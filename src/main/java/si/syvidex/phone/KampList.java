/*
 * Shows the autocamp list as one row per camp, sortable by distance from a location passed in the
 * intent or by name. onCreate starts GetAutoCamps, and both its add_events callback and onResume
 * call showCamps. showCamps copies Traffic_flow.autoCampsData into MAP_CheckableItem objects on a
 * worker thread, then posts them to mHandler to become listCamps. mUpdateList and mUpdateListAz
 * sort listCamps in place, redraw every row on the main thread, and then set canUpdate so the sort
 * tabs respond. Each row's hidden buttons share a camp's coordinates, save the camp through
 * saveLocation, or hand it back to Traffic_flow through static fields before finishing.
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetAutoCamps.AsyncResponse so a finished camp task can call add_events on this
 * activity.
 */
public class KampList extends Activity implements GetAutoCamps.AsyncResponse {

	InputMethodManager imm;
	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;
	SharedPreferences.Editor mPrefsEditor;
	ViewGroup listView;
	View focusedView;
	Context con;
	/**
	 * Taken from Traffic_flow.autoCampsData on each showCamps and read by keys 0 to size-1.
	 */
	HashMap<Integer, AutoCamp> autoCampsDataList;
	Typeface typeFace;
	/**
	 * One value for all rows: the x that the last opened row's text had before it slid, restored
	 * onto whichever open row is tapped next.
	 */
	float originalX;
	JSONObject saveLocation;
	int phoneNumber = 0, countryCode = 386, countryCodeNumbers = 5, screenWidth, screenHeight;
	/**
	 * Slot last chosen by saveLocation; it is kept between calls, which matters when no free slot
	 * is found.
	 */
	int allPlaces=0;
	ArrayList<EditText> editList = null;
	ArrayList<MYDATA_Car> listMyCar = null;
	/**
	 * Not assigned anywhere in this class; showCamps switches on it, and every value falls to
	 * default.
	 */
	int titleNr = 0;
	/**
	 * Replaced whole by showCamps on the main thread and sorted in place by the two update
	 * runnables; null until the first build is posted, which is why sort taps wait for canUpdate.
	 */
	ArrayList<MAP_CheckableItem> listCamps;
	String titleArray[];
	SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);

    //Getting current location
    double myLat = 0, myLon = 0;
    
	//Handler for listView update
    Handler mHandler = new Handler();
    /**
     * False until a list has been drawn; onResume clears it again before rebuilding, so the sort
     * tabs do nothing mid-build.
     */
    boolean canUpdate = false;
    boolean update = true;
    
    
    @SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amzs_list);
        // setStatusBarColor exists from Lollipop on and needs the translucent flag cleared and the
        // bar-background flag set to take effect; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }
        RelativeLayout list_distance_static = (RelativeLayout) findViewById(R.id.list_distance_static);
        
        list_distance_static.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sort taps are ignored until a list build has finished and set canUpdate, so
				// listCamps is filled before it is sorted.
				if(canUpdate) {
					TextView list_distance_static_text = (TextView) findViewById(R.id.list_distance_static_text);
					list_distance_static_text.setTextColor(getResources().getColor(R.color.blue));
					TextView list_distance_static_line = (TextView) findViewById(R.id.list_distance_static_line);
					TextView list_az_text = (TextView) findViewById(R.id.list_az_text);
					list_az_text.setTextColor(getResources().getColor(R.color.gray_text));
					TextView list_az_line = (TextView) findViewById(R.id.list_az_line);
					list_az_line.setTextColor(getResources().getColor(R.color.gray_text));
					list_az_line.setVisibility(View.GONE);
					list_distance_static_line.setVisibility(View.VISIBLE);
					// Posted rather than run inline, so the redraw happens after this click
					// handler returns.
					mHandler.post(mUpdateList);
				}
			}
        });
        
        RelativeLayout list_az = (RelativeLayout) findViewById(R.id.list_az);
        // Mirrors the distance tab with the colours swapped, but redraws through mUpdateListAz.
        list_az.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(canUpdate) {
					TextView list_distance_static_text = (TextView) findViewById(R.id.list_distance_static_text);
					list_distance_static_text.setTextColor(getResources().getColor(R.color.gray_text));
					TextView list_distance_static_line = (TextView) findViewById(R.id.list_distance_static_line);
					list_distance_static_line.setTextColor(getResources().getColor(R.color.gray_text));
					TextView list_az_text = (TextView) findViewById(R.id.list_az_text);
					list_az_text.setTextColor(getResources().getColor(R.color.blue));
					TextView list_az_line = (TextView) findViewById(R.id.list_az_line);
					list_az_line.setTextColor(getResources().getColor(R.color.blue));
					list_az_line.setVisibility(View.VISIBLE);
					list_distance_static_line.setVisibility(View.GONE);
					mHandler.post(mUpdateListAz);
				}
			}
        });
        


		Display display = getWindowManager().getDefaultDisplay(); 
		// screenWidth sets the thresholds at which a tapped row's text slides and where it slides
		// to.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		
		// Kept as con and used to build the Share intent.
		con = getBaseContext();
		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE); 
		editor = mPrefs.edit();
		
		RelativeLayout back_header_layout= (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing passedAdvertJson before finish leaves Traffic_flow no camp to show,
				// unlike the location button, which sets it.
				Traffic_flow.passedAdvertJson = null;
				finish();
			}
		});
		
		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				// CLEAR_TOP returns to an existing Traffic_flow in the task and closes the
				// activities above it, this one included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		// The same Typeface object is reused for the share, like and location buttons in every
		// row.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("I");

        //Getting current location
        Intent i = getIntent();
        // Extras are whole microdegrees: 46056946 becomes 46.056946. The cast to double comes
        // before the division, so the fraction is kept.
        myLat = (double)i.getIntExtra("myLat",0)/1000000;
        myLon = (double)i.getIntExtra("myLon",0)/1000000;

		
		
		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getResources().getString(R.string.autocamps));
		
	 	// When the camp task finishes, its callback reaches add_events, which rebuilds the
	 	// list.
	 	GetAutoCamps task = new GetAutoCamps(KampList.this);
	    task.delegate = this;
	    task.execute();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is built once here and again when
        // the task's callback arrives.
        canUpdate = false;
        update = true;
        showCamps();
    }

    @Override
	protected void onPause() {
        super.onPause();
        update = false;
    }

    @SuppressLint("NewApi") private void showCamps() {
    	// Reads the static map as it is at this moment; if it is still null, size() throws inside
    	// the worker's try and nothing is drawn on that pass.
    	autoCampsDataList = Traffic_flow.autoCampsData;
    	listView = (ViewGroup) findViewById(R.id.amzs_list_layout);
    	
    	// Old rows vanish at once on the main thread; the new ones appear only when the worker
    	// posts its list.
    	listView.removeAllViews();
		Thread thread = new Thread() {
			
			public void run() {
				
				try {
					// Built into a list of its own, which replaces listCamps on the main thread.
					final ArrayList<MAP_CheckableItem> camps = new ArrayList<MAP_CheckableItem>();
					// A missing key gives null, the field read then throws, and the catch below
					// drops the whole pass, so no partial list is posted.
					for(int i = 0; i < autoCampsDataList.size(); i++) {
						
						MAP_CheckableItem camp = new MAP_CheckableItem(autoCampsDataList.get(i).CampName, autoCampsDataList.get(i).Address,
								autoCampsDataList.get(i).LongDescription,true, autoCampsDataList.get(i).Lat,
								autoCampsDataList.get(i).Lon, myLat, myLon, autoCampsDataList.get(i).PostAndCode,String.valueOf(autoCampsDataList.get(i).Lat),autoCampsDataList.get(i).Email, 
								String.valueOf(autoCampsDataList.get(i).Lon), 0L);
						
						switch(titleNr) {
						default :
							camps.add(camp);
							break;
						}
				 	}
					
					// The list is built off the UI thread. mHandler was created on the main
					// thread, so the list is replaced and the rows are drawn there.
					mHandler.post(new Runnable() {
						public void run() {
							listCamps = camps;
							mUpdateList.run();
						}
					});

				
			 	} catch (Exception e) {
			 		e.printStackTrace();
			 	}	
				
			}
		};
		thread.start();
    }
    
    @Override
	public void add_events() {
    	showCamps();
    }
    
    //runnable that rebuilds the list sorted by distance
    
	@SuppressLint("NewApi")
Runnable mUpdateList = new Runnable() {
	       public void run() {
	    	   // Runs on the main thread: it touches views and reads listCamps without locking.
	    	   listView.removeAllViews();
	
		   // Compares whole kilometres, so camps that round to the same km tie, and
		   // Collections.sort is stable, so tied camps keep their current order. Example: 3.4 and
		   // 2.6 km both round to 3.
		   Collections.sort(listCamps, new Comparator<MAP_CheckableItem>() {
			   public int compare(MAP_CheckableItem v1, MAP_CheckableItem v2) {
					int dist1 = (int) Math.round(distance(v1.getLatitude(),v1.getLongitude(),myLat,myLon));
					int dist2 = (int) Math.round(distance(v2.getLatitude(),v2.getLongitude(),myLat,myLon));
					return Integer.compare(dist1, dist2);
		       }
		   });
		   
		   
	 	   for(int i = 0; i < listCamps.size(); i++) {
			try {
	        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	// Inflated with no parent and added at position i, so row order on screen matches
	        	// listCamps order.
	        	@SuppressLint("InflateParams") View childLayout = inflater.inflate(R.layout.parking_list_item, null);
	        	listView.addView(childLayout, i);
	        	final double lat = listCamps.get(i).getLatitude();
	        	final double lon = listCamps.get(i).getLongitude();
	        	
	        	// findViewById searches the whole window and returns the first match. Each row's
	        	// views are renamed right after lookup, so the only view still carrying the layout
	        	// id is in the row just added; without the setId calls every lookup would return
	        	// the first row again.
	        	final TextView list_name = (TextView) findViewById(R.id.list_name);
	        	// Row i's ids: name 4000+i, address 5000+i, places 6000+i, share 1000+i, like
	        	// 2000+i, location 3000+i, text block 9000+i, distance 100000+i. Clicks find a
	        	// row's views by these ids, and the ranges stay apart only for fewer than 1000
	        	// rows.
	        	list_name.setId(4000+i);
	        	list_name.setText(listCamps.get(i).getName());
	        	
	        	final TextView list_address = (TextView) findViewById(R.id.list_address_amzs);
	        	list_address.setId(5000+i);
	        	list_address.setText(listCamps.get(i).getAddress1());
	
	        	final TextView list_places = (TextView) findViewById(R.id.list_places);
	        	list_places.setId(6000+i);
	        	list_places.setText(listCamps.get(i).getAddress2());

	        	final TextView list_distance = (TextView) findViewById(R.id.list_distance);
	        	list_distance.setId(100000+i);
				// Example: 12.6 km rounds to 13 and shows "13km"; at 1000 km or more the text is
				// left empty.
				long distance = Math.round(distance(lat,lon,myLat,myLon));
				if(distance < 1000) list_distance.setText(String.valueOf(distance) + "km");
				else list_distance.setText("");
				
	        	final TextView list_share = (TextView) findViewById(R.id.list_share);
	        	list_share.setId(i+1000);
	        	list_share.setVisibility(View.GONE);
	        	list_share.setTypeface(typeFace);
	        	// lat and lon are captured per row, so each button shares its own camp.
	        	list_share.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(con, Share.class);
						i.putExtra("latShare", lat);
						i.putExtra("lonShare", lon);
						startActivity(i);
					}
	        	});
	        	
	        	final TextView list_like = (TextView) findViewById(R.id.list_like);
	        	list_like.setId(i+2000);
	        	list_like.setVisibility(View.GONE);
	        	list_like.setTypeface(typeFace);
	        	list_like.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						// The row index comes back from the button's own id, 2000+i.
						saveLocation(list_like.getId()-2000,lat,lon);
					}
	        	});
	        	
	        	final TextView list_location = (TextView) findViewById(R.id.list_location);
	        	list_location.setId(i+3000);
	        	list_location.setVisibility(View.GONE);
	        	list_location.setTypeface(typeFace);
	        	list_location.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						// The index is read from the id at click time and used for both the text
						// views and listCamps; this holds because every sort redraws all rows in
						// listCamps order.
						int index = list_location.getId()-3000;
						TextView list_name = (TextView) findViewById(index+4000);
			        	TextView list_address = (TextView) findViewById(index+5000);
			        	TextView list_office_number = (TextView) findViewById(index+6000);
			        	
			        	JSONObject advertJson = new JSONObject();
			        	try {
			        		String title = list_name.getText().toString();
			        		
			        		advertJson.put("BusinessTitle", title);
							// BusinessSubtitle takes the places text (6000+i) and OneLineAddress
							// the address text (5000+i).
							advertJson.put("BusinessSubtitle", list_office_number.getText().toString());
			    			advertJson.put("OneLineAddress", list_address.getText().toString());
			    			advertJson.put("BusinessPhone", "");
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    		}
			        	double lat = listCamps.get(index).getLatitude();
						double lon = listCamps.get(index).getLongitude();
						// Traffic_flow reads these static fields; all three are set before finish
						// returns control.
						Traffic_flow.NET  = new LatLng(lat, lon);						
			        	Traffic_flow.trafficEventImage = R.drawable.icon_parking;
			        	Traffic_flow.passedAdvertJson = advertJson.toString();
			        	finish();
					}
	        	});
	        	
	        	final LinearLayout amzs_layout_text = (LinearLayout)findViewById(R.id.amzs_layout_text);
	        	amzs_layout_text.setId(i + 9000);
	        	childLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// A text block left of 30% of the width counts as closed. Example with
						// screenWidth 1080: below 324 px it slides to 648 px and the three buttons
						// show; otherwise it returns to originalX and they hide.
						if(amzs_layout_text.getX() < screenWidth*0.3) {
							originalX = amzs_layout_text.getX();
							amzs_layout_text.setX((float) (screenWidth*0.6));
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
			} catch (Exception e) {
				e.printStackTrace();
			}
	 	  }
	 	   	// Set only after every row is built, so sort taps can start the next redraw.
	 	   	canUpdate = true;
	       }
	    };
	    
		@SuppressLint("NewApi")
	Runnable mUpdateListAz = new Runnable() {
		       public void run() {
		    	   // Row building is the same as in mUpdateList; only the comparator differs, so
		    	   // any change to row layout or id offsets must be made in both.
		    	   listView.removeAllViews();
		
			   Collections.sort(listCamps, new Comparator<MAP_CheckableItem>() {
				   public int compare(MAP_CheckableItem v1, MAP_CheckableItem v2) {
					   	// String.compareTo compares UTF-16 code units, so it is case-sensitive:
					   	// "Zeta" sorts before "alpha", and accented letters such as č come after
					   	// z.
					   	return v1.getName().compareTo(v2.getName());
			        }
			    });
			   
			   
		 	   for(int i = 0; i < listCamps.size(); i++) {
				try {
		        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        	@SuppressLint("InflateParams") View childLayout = inflater.inflate(R.layout.parking_list_item, null);
		        	listView.addView(childLayout, i);
		        	final double lat = listCamps.get(i).getLatitude();
		        	final double lon = listCamps.get(i).getLongitude();
		        	
		        	final TextView list_name = (TextView) findViewById(R.id.list_name);
		        	list_name.setId(4000+i);
		        	list_name.setText(listCamps.get(i).getName());
		        	
		        	final TextView list_address = (TextView) findViewById(R.id.list_address_amzs);
		        	list_address.setId(5000+i);
		        	list_address.setText(listCamps.get(i).getAddress1());
		
		        	final TextView list_places = (TextView) findViewById(R.id.list_places);
		        	list_places.setId(6000+i);
		        	list_places.setText(listCamps.get(i).getAddress2());

		        	final TextView list_distance = (TextView) findViewById(R.id.list_distance);
		        	list_distance.setId(100000+i);
					long distance = Math.round(distance(lat,lon,myLat,myLon));
					if(distance < 1000) list_distance.setText(String.valueOf(distance) + "km");
					else list_distance.setText("");
					
		        	final TextView list_share = (TextView) findViewById(R.id.list_share);
		        	list_share.setId(i+1000);
		        	list_share.setVisibility(View.GONE);
		        	list_share.setTypeface(typeFace);
		        	list_share.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(con, Share.class);
							i.putExtra("latShare", lat);
							i.putExtra("lonShare", lon);
							startActivity(i);
						}
		        	});
		        	
		        	final TextView list_like = (TextView) findViewById(R.id.list_like);
		        	list_like.setId(i+2000);
		        	list_like.setVisibility(View.GONE);
		        	list_like.setTypeface(typeFace);
		        	list_like.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View v) {
							saveLocation(list_like.getId()-2000,lat,lon);
						}
		        	});
		        	
		        	final TextView list_location = (TextView) findViewById(R.id.list_location);
		        	list_location.setId(i+3000);
		        	list_location.setVisibility(View.GONE);
		        	list_location.setTypeface(typeFace);
		        	list_location.setOnClickListener(new View.OnClickListener(){
						
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							int index = list_location.getId()-3000;
							TextView list_name = (TextView) findViewById(index+4000);
				        	TextView list_address = (TextView) findViewById(index+5000);
				        	TextView list_office_number = (TextView) findViewById(index+6000);
				        	
				        	JSONObject advertJson = new JSONObject();
				        	try {
				        		String title = list_name.getText().toString();
				        		
				        		advertJson.put("BusinessTitle", title);
								advertJson.put("BusinessSubtitle", list_office_number.getText().toString());
				    			advertJson.put("OneLineAddress", list_address.getText().toString());
				    			advertJson.put("BusinessPhone", "");
				    		} catch (JSONException e) {
				    			e.printStackTrace();
				    		}
				        	double lat = listCamps.get(index).getLatitude();
							double lon = listCamps.get(index).getLongitude();
							Traffic_flow.NET  = new LatLng(lat, lon);						
				        	Traffic_flow.trafficEventImage = R.drawable.icon_parking;
				        	Traffic_flow.passedAdvertJson = advertJson.toString();
				        	finish();
						}
		        	});
		        	
		        	final LinearLayout amzs_layout_text = (LinearLayout)findViewById(R.id.amzs_layout_text);
		        	amzs_layout_text.setId(i + 9000);
		        	childLayout.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View arg0) {
							if(amzs_layout_text.getX() < screenWidth*0.3) {
								originalX = amzs_layout_text.getX();
								amzs_layout_text.setX((float) (screenWidth*0.6));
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
				} catch (Exception e) {
					e.printStackTrace();
				}
		 	  }
		 	   	canUpdate = true;
		       }
		    };

	/**
	 * Reads the texts of row index through its id offsets and stores them with lat and lon as JSON
	 * under a savedPlaces key.
	 */
	private void saveLocation(int index, double lat, double lon) {
    	TextView list_name = (TextView) findViewById(index+4000);
    	TextView list_address = (TextView) findViewById(index+5000);
    	TextView list_office_number = (TextView) findViewById(index+6000);
    	// A slot is free when no string is stored under it. If all 100 are taken the loop never
    	// assigns, so allPlaces keeps its previous value and that slot is overwritten.
    	for(int i = 0; i < 100; i++) {
    		if(mPrefs.getString("savedPlaces"+i, null) == null) {
    			allPlaces = i;
    			break;
    		}
    	}
    	
    	saveLocation = new JSONObject();
		try {
			saveLocation.put("nameLocation", list_name.getText().toString());
			// address gets the places text and infoText the address text, the same pairing as in
			// the JSON built by the location button.
			saveLocation.put("address", list_office_number.getText().toString());
			saveLocation.put("infoText", list_address.getText().toString());
			saveLocation.put("latitude", lat);
			saveLocation.put("longitude", lon);
		} catch (JSONException e) {
			e. printStackTrace( );
		}			
		mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putString("savedPlaces"+allPlaces, saveLocation.toString());
		// commit writes to storage before returning, so a later saveLocation sees this slot as
		// taken.
		mPrefsEditor.commit();
	}
	
	/**
	 * Spherical law of cosines: the central angle in degrees times 60 gives nautical miles, times
	 * 1.1515 statute miles, and times 1.609344 kilometres. Example: points 1° apart on one
	 * meridian give cos 1°, acos returns 1°, and 60 × 1.1515 × 1.609344 ≈ 111.19 km.
	 */
	private double distance (double lat1, double lon1, double lat2, double lon2) {     
        double theta = lon1 - lon2;      
        double dist = Math.sin( deg2rad(lat1) ) * Math.sin( deg2rad(lat2) ) + Math.cos( deg2rad(lat1) ) * Math.cos( deg2rad(lat2) ) * Math.cos( deg2rad(theta) );      
        // For equal points, rounding can leave dist a hair above 1; acos then returns NaN, and
        // Math.round maps NaN to 0, so such a camp shows as 0km.
        dist = Math.acos(dist);      
        dist = rad2deg(dist);      
        dist = dist * 60 * 1.1515 * 1.609344;  
        
         
        return dist;    
	}   
	
	/**
	 * 180 degrees equal π radians; rad2deg below is the inverse.
	 */
	private double deg2rad (double deg) {      
		return (deg * Math.PI / 180.0);    
	}
	
	private double rad2deg (double rad) {      
		return (rad * 180.0 / Math.PI);    
	}
}
