package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;
import com.google.android.maps.OverlayItem;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale"})
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse
{		
	// extends com.google.android.maps.MapActivity
	
	public static LatLng NET;
	public static HashMap<Integer, AutoCamp> autoCampsData;
	static SharedPreferences.Editor edit;
	public static GoogleMap map;
	public static HashMap<Integer, ParkingLot> parkingLotData;
	public static ArrayList<MAP_CheckableItem> mapItems = new ArrayList<MAP_CheckableItem>();
	public static double locationLat = 0.0;
	public static double locationLng = 0.0;

	int accGlobal;
	int idx;
	private MAP_CheckableItemAdapter itemAdapter;
	private MAP_MapOverlay itemizedOverlayA1;
	private MAP_MapOverlay itemizedOverlayA2;
	private MAP_MapOverlay itemizedOverlayA3;

	// Google MAP variables
	private ClusterManager<Place> mClusterManager;
	SharedPreferences mPrefs;
	private Drawable nullDraw;
	boolean zoomtolocation = false;
	boolean tracking = false;
	LatLng myCurrentView = null;
	int overlayStatus = 0;
	private boolean bFirstLoad = true;
	private SOAP_Garage mGarageSoapClient = new SOAP_Garage(this);
	private int MyLocationLat = 0;
	private int MyLocationLng = 0;

	JSONArray advertArray = new JSONArray();
	JSONObject displayedAdvertsJson = new JSONObject();

	RelativeLayout main_layout;
	RelativeLayout profile_layout = null, roadhelp_layout = null, layers_layout = null, call_layout = null;
	LinearLayout advert_layout = null;

	Button clicker = null;
	boolean visible_profile_layout = false, visible_roadhelp_layout = false, visible_layers_layout = false, 
			visible_call_layout = false, visible_advert_layout = false;

	boolean mIsGettingData = false;

	// Cluster item whose position is fixed at construction. idSelector names the layer, and
	// idMarker carries the per-layer offset ID.
	public class Place implements ClusterItem {
		private final LatLng mPosition;
		public int idMarker = 0;
		String idSelector = "";
		String json = "";
		public String bitmapPath;

		public Place(double lat, double lng, String idS, int idM, String string, String pathToFile) { 
			mPosition = new LatLng(lat, lng);
			idSelector = idS;
			idMarker = idM;
			json = string;
			bitmapPath = pathToFile;
		}

		@Override
		public LatLng getPosition() { return mPosition; }
	};
	
	@Override
	public void onLocationChanged(Location location) {

		// Stored in microdegrees (degrees × 1e6, truncated toward zero), e.g. 46.0569471 becomes
		// 46056947. Precision below 1e-6 degree is lost.
		MyLocationLat = (int)(location.getLatitude()*1000000);
		MyLocationLng = (int)(location.getLongitude()*1000000);

		locationLat = (double)location.getLatitude();
		locationLng = (double)location.getLongitude();

		accGlobal = (int)location.getAccuracy();

		// Centers the map only on the first fix after start. Later fixes move the camera only
		// while tracking is on.
		if(!zoomtolocation && map != null) {
			LatLng point = new LatLng(locationLat, locationLng);
			map.animateCamera(CameraUpdateFactory.newLatLng(point), 2000, null);	
			zoomtolocation=true;
		}
		
		try {
			for(int i=0; i < advertArray.length(); i++) {
				JSONObject tmp = (JSONObject) advertArray.getJSONObject(i);
				double distance = distance(Double.parseDouble(tmp.get("Lat").toString()),
						Double.parseDouble(tmp.get("Lon").toString()), 
						MyLocationLat/1E06,
						MyLocationLng/1E06);
				// Only adverts within 1 km of the current fix are considered, since distance()
				// returns kilometres.
				if(distance <= 1) {
					JSONObject tmpJson = (JSONObject) advertArray.get(i);
					// Reloaded from preferences on every match, so an ID stored by another path is
					// seen. If the stored string is missing, parsing the empty default throws, and
					// the outer catch ends the loop for all remaining adverts.
					displayedAdvertsJson = new JSONObject(mPrefs.getString("displayedAdverts", ""));
					if(displayedAdvertsJson.length() > 0) {
						// Value "1" means the popup was already shown. displayAdverts() seeds
						// unseen IDs with 0, so only those pass.
						if("1".equals(displayedAdvertsJson.optString(String.valueOf(tmpJson.getInt("ID")), "-1")))
							continue;
						else
						{
							// Marked as shown and committed before the popup starts, so each
							// advert opens at most once, even across restarts.
							displayedAdvertsJson.put(String.valueOf(tmpJson.getInt("ID")), 1);
							SharedPreferences.Editor edit = mPrefs.edit();
						    edit.putString("displayedAdverts", displayedAdvertsJson.toString());
						    edit.commit();
							Intent adIntent = new Intent(Traffic_flow.this, AdvertPopup.class);
							adIntent.putExtra("jsonLat", Double.parseDouble(tmp.get("Lat").toString()));
				    		adIntent.putExtra("jsonLon", Double.parseDouble(tmp.get("Lon").toString()));
				    		adIntent.putExtra("jsonAdvert", tmpJson.toString());
							startActivityForResult(adIntent, 3);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if (tracking) {
	        // Use the map controller to animate the map
	        // centered at the user's current location.
			LatLng point = new LatLng(locationLat, locationLng);
            map.animateCamera(CameraUpdateFactory.newLatLng(point), 1000, null);
        }
	}

	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		// Spherical law of cosines on degree inputs. The result is the cosine of the angle between
		// the two points and must stay within [-1, 1] for acos.
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// Converts the central angle to kilometres: degrees × 60 × 1.1515 gives statute miles, and
		// × 1.609344 gives km. One degree comes to about 111.2 km, so callers compare the result
		// in km.
		dist = dist * 60 * 1.1515 * 1.609344;
		return (dist);
	  }
	
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	  }

	private double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}	
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Also true while the network is still connecting, so a request may still fail.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onBackPressed() {
		
		// Closes only the first visible panel in this priority order, one per back press. With
		// none open, the activity finishes.
		if(visible_profile_layout) {
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// After the slide-out, the animation is cleared and the margins are reset to
					// 0. With fill disabled, the final animated position is not kept.
					profile_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(profile_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        profile_layout.setLayoutParams(layoutParams);
				}
			});
			profile_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
			main_layout.startAnimation(anima);
			visible_profile_layout = false;
		} 
		else if(visible_roadhelp_layout) {
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					roadhelp_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(roadhelp_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        roadhelp_layout.setLayoutParams(layoutParams);
				}
			});
			roadhelp_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
			main_layout.startAnimation(anima);
			visible_roadhelp_layout = false;
		} 
		else if(visible_call_layout) {
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					call_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        call_layout.setLayoutParams(layoutParams);
				}
			});
			// The call and advert panels shift main_layout by its margins, so those are reset at
			// once rather than animated back.
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
	        marginParams.setMargins(0, 0, 0, 0);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	        main_layout.setLayoutParams(layoutParams);
			call_layout.startAnimation(ani);
			visible_call_layout = false;
		} 
		else if(visible_layers_layout) {
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layers_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        layers_layout.setLayoutParams(layoutParams);
				}
			});
			layers_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
			main_layout.startAnimation(anima);
			visible_layers_layout = false;
		} else if(visible_advert_layout) {
			
			NET = null;
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					advert_layout.clearAnimation();
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(advert_layout.getLayoutParams());
			        marginParams.setMargins(0, 0, 0, 0);
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			        advert_layout.setLayoutParams(layoutParams);
				}
			});
			
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
	        marginParams.setMargins(0, 0, 0, 0);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	        main_layout.setLayoutParams(layoutParams);
			advert_layout.startAnimation(ani);
			
			// Returns the camera to the view saved when the advert panel opened, then forgets it.
			// This assumes myCurrentView was set before the panel became visible.
			map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
			myCurrentView = null;
			visible_advert_layout = false;
			
		} else
			this.finish();
	}

	HashMap<Integer, String> mMarkers;

	private void displayAdverts() {
		// Runs on a worker thread because icons are downloaded over the network. Marker changes
		// are handed back to the main thread through updateMarker().
		final Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					mMarkers = new HashMap<Integer, String>();
					for(int i=0; i < advertArray.length(); i++) {
						JSONObject tmp = (JSONObject) advertArray.getJSONObject(i);
						// Keeps the last path segment with its leading '/', so it can be appended
						// directly to getFilesDir().
						String image = tmp.getString("BusinessIconURL").substring(tmp.getString("BusinessIconURL").lastIndexOf('/'));
				    	File f = new File(getFilesDir()+image);
				    	// Each icon is downloaded only once. A file already present under that
				    	// name is reused, whatever its content.
				    	if(!f.exists() && !f.isDirectory()) {
				    		try
				    		{
				    			URL url = new URL(tmp.getString("BusinessIconURL"));
				    			InputStream in = new BufferedInputStream(url.openStream());
				    			OutputStream out = new BufferedOutputStream(new FileOutputStream(getFilesDir()+image));
	
				    			for ( int j; (j = in.read()) != -1; ) {
				    				out.write(j);
				    			}
				    			in.close();
				    			out.close();
				    		} catch(Exception e) {
				    			e.printStackTrace();
				    		}
				    	}
				    
				    	// adverts not seen before are stored as not yet displayed
						if(displayedAdvertsJson.optString(String.valueOf(tmp.getInt("ID")), "-1") == "-1") {
							displayedAdvertsJson.put(String.valueOf(tmp.getInt("ID")), 0);
						}
						final int idx = i;
						final float latitude = Float.parseFloat((String) tmp.get("Lat"));
						final float longitude = Float.parseFloat((String) tmp.get("Lon"));
						 
						final String pathToFile = getFilesDir() + image;
						updateMarker(tmp, pathToFile, latitude, longitude, idx);
					}
					
					// Saves the seeded 0 entries so onLocationChanged() can tell known but unshown
					// adverts from shown ones.
					SharedPreferences.Editor edit = mPrefs.edit();
				    edit.putString("displayedAdverts", displayedAdvertsJson.toString());
				    edit.commit();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void updateMarker(final JSONObject tmp, final String pathToFile, final float latitude, final float longitude, final int i) {
		// Posted to the main looper so the cluster manager is only changed on the UI thread, not
		// on the download thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {

					mMarkers.put(i, String.valueOf(tmp.toString())); 

					// Advert markers use IDs from 2000 + index. Other layers use 3000, 4000, 5000
					// and 40000 offsets, so IDs stay distinct only while each list has fewer than
					// 1000 entries.
					mClusterManager.addItem(new Place(latitude, longitude, "advert", i + 2000, tmp.toString(), pathToFile));
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showAutoCamps() {
		if (autoCampsData != null) {
			// Reads keys 0..size-1, so the map's keys must be exactly that contiguous range. A
			// missing key gives null and the dereference throws.
			for (int i=0; i < autoCampsData.size();i++) {
				mClusterManager.addItem(new Place(
						autoCampsData.get(i).Lat,
						autoCampsData.get(i).Lon, "autocamps", 40000 + i, null, String.valueOf(R.drawable.camp)));
			}
		}
		return;
	}
	
	public void showParkingLots() {
		if(parkingLotData != null) {
			for(int i=0; i < parkingLotData.size(); i++) {
				// KoordinataY_wgs is used as latitude and KoordinataX_wgs as longitude.
				mClusterManager.addItem(new Place(
						parkingLotData.get(i).KoordinataY_wgs,
						parkingLotData.get(i).KoordinataX_wgs, "parkinglots", 5000 + i, null, String.valueOf(R.drawable.icon_parking_small)));
			}
		}
		return;
	}
		
	public void setOverlayA1() {
	    itemizedOverlayA1 = new MAP_MapOverlay(nullDraw,this);
	    itemizedOverlayA2 = new MAP_MapOverlay(nullDraw,this);

	    	for (int i=0;i < mapItems.size();i++)
	      	{
		     	if(mapItems.get(i).getGroupId().equals("1"))
		     	{
		     		OverlayItem overlayItem = new OverlayItem(mapItems.get(i).getPoint(),mapItems.get(i).getName(),mapItems.get(i).getGroupId());                    
			        // Items with latitude 0 are left out of the legacy overlay but still go into
			        // the cluster manager.
			        if (overlayItem.getPoint().getLatitudeE6()!=0) itemizedOverlayA1.addOverlay(overlayItem);
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 4000 + i, null, String.valueOf(R.drawable.icon_amzs)));
		     	}
		     	if(mapItems.get(i).getGroupId().equals("2"))
		     	{
			        OverlayItem overlayItem = new OverlayItem(mapItems.get(i).getPoint(), mapItems.get(i).getName(), mapItems.get(i).getGroupId());                    
			        if (overlayItem.getPoint().getLatitudeE6()!=0) itemizedOverlayA2.addOverlay(overlayItem);
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 4000 + i, null, String.valueOf(R.drawable.icon_cvv)));
		     	}
	      	}
	}

	public void setOverlayA3() {
	    itemizedOverlayA3 = new MAP_MapOverlay(nullDraw,this);
	    	for (int i=0;i < mapItems.size();i++)
	      	{
		     	if(mapItems.get(i).getGroupId().equals("3"))
		     	{
		             OverlayItem overlayItem = new OverlayItem(mapItems.get(i).getPoint(),mapItems.get(i).getName(),mapItems.get(i).getGroupId());                    
		             if (overlayItem.getPoint().getLatitudeE6()!=0) itemizedOverlayA3.addOverlay(overlayItem);
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 4000 + i, null, String.valueOf(R.drawable.icon_drustva)));
		     	}
	      	}

	}
	
	@SuppressLint("NewApi")
	public void setOverlayD(long showActivity) 
	{
		itemAdapter = new MAP_CheckableItemAdapter(getApplicationContext(), R.layout.locations_list_item, mapItems);
		
		try {
			// Rebuilds mapItems from cached garage data first. Any failure here is ignored, and
			// the loop below uses whatever mapItems holds.
			updateGarageDataWithJson(mGarageSoapClient.getCachedGarageData());
		} catch(Exception e) { }
				
		for (int i=0; i < mapItems.size(); i++)
		{
		    if(mapItems.get(i).hasActivity(showActivity)) 
		    {
		    	try
		    	{
		    		// The icon comes from the numeric group ID. Filters 2 and 8 override it with
		    		// icons 4 and 6. A non-numeric group gives 0, and values outside 1–6 add no
		    		// marker.
		    		idx = Integer.parseInt(mapItems.get(i).getGroupId().toString());
		    		if(showActivity == 2)
		    			idx = 4;
		    		if(showActivity == 8)
		    			idx = 6;
		    	} catch(Exception e) { idx = 0; }

		    	 @SuppressWarnings("unused")
				OverlayItem overlayItem =  new OverlayItem(mapItems.get(i).getPoint(),mapItems.get(i).getName(), mapItems.get(i).getGroupId());
  		    	switch(idx)
		    	{
		    	case 1:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_amzs)));
		    		break;
	    		case 2:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_cvv)));
		    		break;
	    		case 3:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_drustva)));
		    		break;
	    		case 4:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_servis)));
		    		break;
	    		case 5:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_sola)));
		    		break;
	    		case 6:
					mClusterManager.addItem(new Place(mapItems.get(i).getLatitude(), mapItems.get(i).getLongitude(), "amzs", 3000 + i, null, String.valueOf(R.drawable.icon_tehnicni)));
		    		break;
		    	}
	         }
	    }	
	    overlayStatus = 32;		       
	}	
	
	private void updateGarageDataWithJson(JSONObject jsonObject) {
		
		// Reset first, so the flag is cleared even when parsing fails.
		mIsGettingData = false;
		try {
			
			// Cleared before parsing. A missing field in a later entry throws, leaving only the
			// entries parsed before it.
			mapItems.clear();
			
			JSONArray jsonArray = jsonObject.getJSONArray("garages");
						
			for(int x = 0; x < jsonArray.length(); x++) {
		        JSONObject jObj = (JSONObject)jsonArray.get(x);
		        
				// MyLocationLat/Lng are passed in microdegrees, not degrees.
				mapItems.add(new MAP_CheckableItem(jObj.getString("title"), jObj.getString("address1"), 
		                jObj.getString("address2"), true, jObj.getDouble("gpsX"), jObj.getDouble("gpsY"), 
		                MyLocationLat, MyLocationLng, jObj.getString("groupName"), jObj.getString("garageID"), jObj.getString("sDejavnost"), jObj.getString("groupID"), Long.valueOf(jObj.getLong("activity"))));

			}
			
			if(bFirstLoad) { 
				bFirstLoad = false;
			}
        
			RefreshMyLatLng(mapItems);
			runOnUiThread(refresh);			
			
		} catch (JSONException e) {
			Log.w("updateGarageDataWithJSON.JSONException", e);
		} catch (Exception e) {
			Log.w("updateGarageDataWithJSON.Exception", e);
		}

	}

}
