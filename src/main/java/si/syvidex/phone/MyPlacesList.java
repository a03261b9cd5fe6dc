/*
 * Shows the user's saved places, which are read as JSON strings from private preferences, as a
 * list sorted either by the whole stored string or by rounded distance in km from a position
 * passed in the intent. onResume, both sort tabs and deletePlace call showPlaces, which rebuilds
 * every row from scratch; the tabs respond only after one full build has finished. Tapping a row
 * slides its text aside to reveal delete, share and show-on-map buttons. Delete shifts the later
 * stored slots down by one and rebuilds the list, while show-on-map hands the place to
 * Traffic_flow through its static fields and finishes.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlacesList extends Activity{
	Context con;
	
	/**
	 * Saved places live under the keys savedPlaces0, savedPlaces1 and onward, and the list is the
	 * run of keys from 0 up to the first missing one, capped at 100.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;
	
	@SuppressWarnings("unused")
	InputMethodManager imm;
	
	@SuppressWarnings("unused")
	View focusedView;
	
	int phoneNumber = 0, countryCode = 386, countryCodeNumbers = 5;
	ArrayList<EditText> editList = null;
	ArrayList<MYDATA_Car> listMyCar = null;
	
	Typeface typeFace;

	@SuppressWarnings("unused")
	int titleNr = 0, allPlaces = 0;
	/**
	 * One value shared by all rows: it is set when a row slides open and is used by whichever row
	 * is closed next.
	 */
	float originalX;
	int screenWidth, screenHeight;
	
	/**
	 * Raw JSON strings in display order after sorting; a row index, and every button id derived
	 * from it, points into this list, not into the stored slots.
	 */
	ArrayList<String> listAllPlaces = new ArrayList<String>();
	
	boolean sortListAz = false;
	/**
	 * False while a rebuild is pending, so the sort tabs ignore taps until showPlaces has finished
	 * at least once.
	 */
	boolean canUpdate = false;
	
	Double latitude = 0.0,
			longitude = 0.0,
			myLat = 0.0,
			myLon = 0.0;
	
	String somePlace, nameLocation = null, address = null, infoText = null;
	
	Handler mHandler = new Handler();
	/**
	 * Posted by the sort tabs so the rebuild runs on the main thread after the click handler
	 * returns.
	 */
	Runnable mUpdateList = new Runnable() {
	    public void run() {
	    	showPlaces();
	    }
	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amzs_list);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				Window window = getWindow();
		        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        window.setStatusBarColor(getResources().getColor(R.color.gold));
		}
		
		Display display = getWindowManager().getDefaultDisplay(); 					// get device size
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		con = this.getBaseContext();
		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		editor = mPrefs.edit();
		
		// getIntent
		Intent i = getIntent();
		// Coordinates arrive as integer microdegrees, e.g. 46056946 becomes 46.056946; a missing
		// extra gives 0.
		myLat = (double) i.getIntExtra("myLat", 0) / 1000000;
		myLon = (double) i.getIntExtra("myLon", 0) / 1000000;
		
		// HEADER LAYOUT
		// header layout onclick - back
		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the handoff field means Traffic_flow receives no place when the user
				// simply goes back.
				Traffic_flow.passedAdvertJson = null;
				finish();
			}
		});
		
		// button cancel
		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		Intent in = new Intent(getApplicationContext(), Traffic_flow.class);
        		// CLEAR_TOP brings the existing Traffic_flow to the front and drops the activities
        		// above it, including this one.
        		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(in);
        	}
        });
		
		// change fonts
	    TextView icone_header = (TextView) findViewById(R.id.icone_header);
	    icone_header.setVisibility(View.VISIBLE);
	    typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
	    icone_header.setTypeface(typeFace);
	    icone_header.setText("K");

		// add text in header
	    TextView text_header = (TextView) findViewById(R.id.text_header);
	    text_header.setVisibility(View.VISIBLE);
	    text_header.setText(getResources().getString(R.string.profile_my_locations));
	    
	    // list_distance_static
	    RelativeLayout list_distance_static = (RelativeLayout) findViewById(R.id.list_distance_static);
	    list_distance_static.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
	        public void onClick(View v) {
				// Recolours the tabs, marks the distance tab as active, then requests a rebuild
				// sorted by distance.
				if (canUpdate) {
					TextView list_distance_static_text = (TextView) findViewById(R.id.list_distance_static_text);
					list_distance_static_text.setTextColor(getResources().getColor(R.color.blue));
					TextView list_distance_static_line = (TextView) findViewById(R.id.list_distance_static_line);
					TextView list_az_text = (TextView) findViewById(R.id.list_az_text);
					list_az_text.setTextColor(getResources().getColor(R.color.gray_text));
					TextView list_az_line = (TextView) findViewById(R.id.list_az_line);
					list_az_line.setTextColor(getResources().getColor(R.color.gray_text));
					list_az_line.setVisibility(View.GONE);
					list_distance_static_line.setVisibility(View.VISIBLE);
					sortListAz = false;
					mHandler.post(mUpdateList);
				}
			}
	    });
	    
	    // list_az
	    RelativeLayout list_az = (RelativeLayout) findViewById(R.id.list_az);
	    list_az.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
	        public void onClick(View v) {
				if (canUpdate) {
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
					sortListAz = true;
					mHandler.post(mUpdateList);
				}
			}
	    });
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The sort tabs ignore taps until showPlaces has built the list once.
		canUpdate = false;
		showPlaces();
	}
	
	// also sorts the list
	@SuppressLint("NewApi")
	private void showPlaces() {
		// parse list from preference manager

		// places list
		ViewGroup listView = (ViewGroup) findViewById(R.id.amzs_list_layout);
		listView.removeAllViews();
		
		listAllPlaces.clear();
		
		// Finds the count as the first empty slot; entries after a gap are never read.
		for(int i = 0; i < 100; i++) {
			if(mPrefs.getString("savedPlaces"+i, null) == null) {
				allPlaces = i;
				break;
			}
		}
		
		for(int i = 0; i < allPlaces; i++) {
			listAllPlaces.add(mPrefs.getString("savedPlaces"+i, ""));
		}
		
		if(sortListAz) {
			// A-Z compares the whole JSON strings, so the order follows their text from the first
			// character, not one chosen field.
			Collections.sort(listAllPlaces, new Comparator<String>(){
			     public int compare(String a, String b){
			        return a.compareTo(b);
			     }
			});
		}
		else {
			Collections.sort(listAllPlaces, new Comparator<String>(){
			     public int compare(String a, String b){
			    	 // If either string fails to parse, both keys stay 0 and the pair compares as
			    	 // equal.
			    	 int A = 0, B = 0;
			    		try {
			    			JSONObject placeJsonA = new JSONObject(a);
				    		JSONObject placeJsonB = new JSONObject(b);
				    		double aLat = placeJsonA.optDouble("latitude");
				    		double aLon = placeJsonA.optDouble("longitude");
				    		double bLat = placeJsonB.optDouble("latitude");
				    		double bLon = placeJsonB.optDouble("longitude");
				    		
					   		// Distances are rounded to whole km before comparing, so places 2.6
					   		// and 3.4 km away both become 3 and tie.
					   		A = (int) Math.round(distance(aLat, aLon, myLat, myLon));
					   		B = (int) Math.round(distance(bLat, bLon, myLat, myLon));
			    		}
			    		catch(Exception e) {
			    			e.printStackTrace();
			    		}
					   
					   return Integer.compare(A, B);
			     }
			});
		}
		
		for(int i = 0; i < allPlaces; i++) {
			// add new item
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Each row is inflated from the same template, so every row starts with identical
			// child ids.
			View childLayout = layoutInflater.inflate(R.layout.my_places_list_item, null);
			listView.addView(childLayout, i);

			// Reset so a row whose JSON fails to parse cannot show the previous row's values.
			nameLocation = null;
			address = null;
			infoText = null;
			latitude = 0.0;
			longitude = 0.0;

			// new item
			somePlace = listAllPlaces.get(i);
			if(somePlace == null) break;
			try {
				// getString throws on a missing key, which leaves that field and every later one
				// at the reset values; the row is then skipped and the loop stops.
				JSONObject placeJson = new JSONObject(somePlace);
				nameLocation = placeJson.getString("nameLocation");
				address = placeJson.getString("address");
				infoText = placeJson.getString("infoText");
				latitude = placeJson.optDouble("latitude");
				longitude = placeJson.optDouble("longitude");
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
			}
									
			if(nameLocation != null && address != null && infoText != null) {
				// findViewById returns the first match in the tree; earlier rows have already had
				// their ids renumbered, so this lookup finds the new row's view. The new id also
				// encodes the row index, e.g. row 2's name becomes 5002.
				TextView list_name = (TextView) findViewById(R.id.list_name);
				list_name.setId(5000+i);
				list_name.setText(nameLocation);
				
				TextView list_address = (TextView) findViewById(R.id.list_address);
				list_address.setId(6000+i);
				list_address.setText(address);
				
				TextView list_info = (TextView) findViewById(R.id.list_info);
				list_info.setId(7000+i);
				list_info.setText(infoText);
				
				// Entries whose address or info contain this text show the parkingspot string
				// instead of the address and hide the info line.
				if(address.contains("Prosta mesta") || infoText.contains("Prosta mesta")) {
					list_address.setText(getResources().getString(R.string.parkingspot));
					list_info.setVisibility(View.GONE);
				}
				
				final TextView list_delete = (TextView) findViewById(R.id.list_delete);
				list_delete.setId(2000+i);
				list_delete.setVisibility(View.GONE);
				list_delete.setTypeface(typeFace);
				
				list_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// the shown list may be sorted, so find where the clicked place is stored
						String place = listAllPlaces.get(list_delete.getId()-2000);
						int storedIndex = list_delete.getId()-2000;
						// Maps the display index to a stored slot by finding the first identical
						// stored string; duplicates resolve to the first copy, and if no match is
						// found the display index is used as is.
						for(int k = 0; k < allPlaces; k++) {
							if(place.equals(mPrefs.getString("savedPlaces"+k, null))) {
								storedIndex = k;
								break;
							}
						}
						deletePlace(storedIndex);
					}
				});
				
				final TextView list_share = (TextView) findViewById(R.id.list_share);
				list_share.setId(1000+i);
				list_share.setVisibility(View.GONE);
				list_share.setTypeface(typeFace);
				
				// Copied into final locals because the latitude and longitude fields are
				// overwritten for each following row.
				final Double shareLat = latitude, shareLon = longitude;
				list_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent(con, Share.class);
						i.putExtra("latShare", shareLat);
						i.putExtra("lonShare", shareLon);
						startActivity(i);
					}
				});
				
				final TextView list_distance = (TextView) findViewById(R.id.list_distance);
				list_distance.setId(100000+i);
				// Shown as whole kilometres from the position passed in the intent.
				list_distance.setText(String.valueOf(Math.round(distance(latitude, longitude, myLat, myLon))) + "km");
				
				final TextView list_location = (TextView) findViewById(R.id.list_location);
				list_location.setId(3000+i);
				list_location.setVisibility(View.GONE);
				list_location.setTypeface(typeFace);
				
				list_location.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						JSONObject advertJson = new JSONObject();
						
						try {
							// Re-reads the place through the row index encoded in the id and
							// overwrites the shared activity fields with its values.
							somePlace = listAllPlaces.get(list_location.getId()-3000);
							nameLocation = null;
							address = null;
							infoText = null;
							latitude = 0.0;
							longitude = 0.0;
							
							if(somePlace != null) {
								try {
									JSONObject placeJson = new JSONObject(somePlace);
									nameLocation = placeJson.getString("nameLocation");
									address = placeJson.getString("address");
									infoText = placeJson.getString("infoText");
									latitude = placeJson.optDouble("latitude");
									longitude = placeJson.optDouble("longitude");
				    			} 
				    			catch (JSONException e1) {
				    				e1.printStackTrace();
				    			}
							}
							
							advertJson.put("BusinessTitle", nameLocation);
				            advertJson.put("BusinessSubtitle", address);
				            advertJson.put("OneLineAddress", address);
				            advertJson.put("BusinessPhone", infoText);
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
						
			    		// Traffic_flow picks up the position and the JSON from these static fields
			    		// once this activity finishes.
			    		Traffic_flow.NET = new LatLng(latitude, longitude);
			    		Traffic_flow.passedAdvertJson = advertJson.toString();
						
			    		finish();
					}
				});
				
				final LinearLayout amzs_layout_text = (LinearLayout) findViewById(R.id.amzs_layout_text);
				amzs_layout_text.setId(9000+i);
				
				// buttons + text click 
				childLayout.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View view) {
						// A row whose text sits left of 20% of the screen width counts as closed;
						// on a 1080px screen that is below 216, and it opens to 648.
						if(amzs_layout_text.getX() < screenWidth*0.2) {
							originalX = amzs_layout_text.getX();
							
							amzs_layout_text.setX((float) (screenWidth*0.6));
							
							list_delete.setVisibility(View.VISIBLE);
							list_share.setVisibility(View.VISIBLE);
							list_location.setVisibility(View.VISIBLE);
						}
						else {
							amzs_layout_text.setX(originalX);
							list_delete.setVisibility(View.GONE);
							list_share.setVisibility(View.GONE);
							list_location.setVisibility(View.GONE);
						}
					}
				});
			}
			else break;
		}
		
		// Only now do the sort tabs accept taps.
		canUpdate = true;
	}
	
	/**
	 * Shifts every stored slot after index down by one, committing each write so the next read
	 * sees it; passing null removes the key. For example, deleting index 1 of [A,B,C] copies C
	 * into slot 1, copies the empty slot 3 into slot 2, then stops at the empty slot 3, leaving
	 * [A,C].
	 */
	private void deletePlace(int index) {
		if(index == 0 && mPrefs.getString("savedPlaces"+1, null) == null) {
			editor.putString("savedPlaces"+0, null);
			editor.commit();
		}
		else {
			for(int i = 0; i < 100; i++) {
				if(i > index) {
					if(mPrefs.getString("savedPlaces"+String.valueOf(i-1), null) == null) break;
					
					editor.putString("savedPlaces"+String.valueOf(i-1), mPrefs.getString("savedPlaces"+(i), null));
					editor.commit();
				}
			}
		}
		showPlaces();
	}
	
	/**
	 * Spherical law of cosines: the central angle in degrees, times 60, gives nautical miles,
	 * times 1.1515 gives statute miles, and times 1.609344 gives km. One degree of latitude at the
	 * same longitude gives 60 × 1.1515 × 1.609344, which is about 111.19 km.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
	    double theta = lon1 - lon2;
	    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	    dist = Math.acos(dist);
	    dist = rad2deg(dist);
	    dist = dist * 60 * 1.1515 * 1.609344;
	    return (dist);
	}
	private double deg2rad(double deg) {
	    return (deg * Math.PI / 180.0);
	
	}
	private double rad2deg(double rad) {
	    return (rad * 180.0 / Math.PI);
	}
}
