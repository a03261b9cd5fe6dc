package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;

/**
 * Map screen with sliding side panels (profile, road help, layers, call, advert). Each panel has a
 * visible_* flag that must match whether it is on screen, because layersClicked decides whether to
 * open or close from these flags alone.
 */
@SuppressLint({ "NewApi", "DefaultLocale" }) public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse 
{
	Context con;
	RelativeLayout main_layout;
    public static GoogleMap map;
	LocationManager locationManager;
	// Static, so other screens can read it. Every list launched from the layers panel sets it to
	// null first, so a stale value from an earlier pick is not read when the result comes back.
	public static LatLng	NET = null;
	Typeface				typeFace;
	LatLng					myCurrentView = null;
	// Position in microdegrees (degrees times 1e6, truncated to int). Zero means no position is
	// known yet, and zero is also what gets sent to the lists when GPS gives nothing.
	private int				MyLocationLat = 0, MyLocationLng = 0;
	RelativeLayout 			profile_layout = null, roadhelp_layout = null, layers_layout = null, call_layout = null;
	LinearLayout 			advert_layout = null;
	Button			 		clicker = null;
	boolean 				visible_profile_layout = false, visible_roadhelp_layout = false;
	boolean 				visible_layers_layout = false, visible_call_layout = false;
	boolean 				visible_advert_layout = false;
	// Distance in pixels that the layers panel ends up shifted left while it is open.
	int widthe = 0;
	
	
	//OVERLAY LAYOUT
	
	@SuppressLint("NewApi") private void layersClicked()
	{
		// Toggles the layers panel. If it is open, it is closed. If it is not, the call, profile,
		// road help and advert panels are closed first and then the layers panel is opened, so
		// only one panel shows at a time.
		if (visible_layers_layout)
		{
			//ZAPRI OVERLAYS
			clicker.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out );
			// With fill disabled, the view jumps back to its layout position when the animation
			// ends. The listener below then sets the final position through margins.
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() 
			{
			    public void onAnimationStart(Animation a) 
			    {
			    }

			    public void onAnimationRepeat(Animation a) 
			    {
			   
			    }

			    public void onAnimationEnd(Animation a) 
			    {
			    	// The animation is cleared before the margins change. Otherwise the view would
			    	// be drawn with the animation's transform on top of the new position.
			    	layers_layout.clearAnimation();
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
					params.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
					layers_layout.setLayoutParams(lp);
		        }
			});
			layers_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main );
			main_layout.startAnimation(anima);

			visible_layers_layout = false;
		}
		else
		{
			if (visible_call_layout)
			{
				//SKRIJ CALL LAYOUT
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	call_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						call_layout.setLayoutParams(lp);
			        }
				});
				// The call panel moves main_layout through its margins, not with a slide
				// animation, so the margins are reset to zero here directly.
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
				main_layout.setLayoutParams(lp);
				call_layout.startAnimation(ani);

				visible_call_layout = false;
			}
			if (visible_profile_layout)
			{
				//ZAPRI PROFILE LAYOUT
				clicker.setVisibility(View.GONE);
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	profile_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(profile_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						profile_layout.setLayoutParams(lp);
			        }
				});
				profile_layout.startAnimation(ani);
				
				Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main );
				main_layout.startAnimation(anima);

				visible_profile_layout = false;
			}
			if (visible_roadhelp_layout)
			{
				clicker.setVisibility(View.GONE);
				//ZAPRI ROADHELP LAYOUT
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	roadhelp_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(roadhelp_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						roadhelp_layout.setLayoutParams(lp);
			        }
				});
				roadhelp_layout.startAnimation(ani);
				
				Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main );
				main_layout.startAnimation(anima);

				visible_roadhelp_layout = false;
			}
			if (visible_advert_layout)
			{
				//SKRIJ ADVERT LAYOUT
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out );
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() 
				{
				    public void onAnimationStart(Animation a) 
				    {
				    }

				    public void onAnimationRepeat(Animation a) 
				    {
				   
				    }

				    public void onAnimationEnd(Animation a) 
				    {
				    	advert_layout.clearAnimation();
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(advert_layout.getLayoutParams());
						params.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
						advert_layout.setLayoutParams(lp);
			        }
				});
				// Same as for the call panel: main_layout margins go back to zero with no slide.
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
				main_layout.setLayoutParams(lp);
				advert_layout.startAnimation(ani);

				visible_advert_layout = false;
				
				// Moves the camera back over 1000 ms to the view saved in myCurrentView. This
				// relies on myCurrentView having been set while the advert was shown. It is
				// cleared afterwards so the next advert saves a fresh view.
				map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
				myCurrentView = null;
			}
			
			// ODPRI OVERLAYS
			visible_layers_layout = true;
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() 
			{
			    public void onAnimationStart(Animation a) 
			    {
			    }

			    public void onAnimationRepeat(Animation a) 
			    {
			    }

			    public void onAnimationEnd(Animation a) 
			    {
			    	layers_layout.clearAnimation();
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
					// A left margin of -widthe with a matching right margin shifts the panel left
					// and keeps its width. For example, widthe = 300 gives margins (-300, 0, 300,
					// 0). Closing sets them back to (0, 0, 0, 0).
					params.setMargins(-widthe, 0, widthe, 0);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
					layers_layout.setLayoutParams(lp);
		        }
			});
			layers_layout.startAnimation(ani);
			
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out_main );
			main_layout.startAnimation(anima);

			// The clicker is shown only while the panel is open. Tapping it closes the panel with
			// the same animations as the close branch at the top of this method.
			clicker = (Button) findViewById(R.id.clicker);
			clicker.setVisibility(View.VISIBLE);
			// These listeners are set again every time the panel opens, and each call replaces the
			// previous listener.
			clicker.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					clicker.setVisibility(View.GONE);
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out );
					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() 
					{
					    public void onAnimationStart(Animation a) 
					    {
					    }

					    public void onAnimationRepeat(Animation a) 
					    {
					   
					    }

					    public void onAnimationEnd(Animation a) 
					    {
					    	layers_layout.clearAnimation();
							ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layers_layout.getLayoutParams());
							params.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
							layers_layout.setLayoutParams(lp);
				        }
					});
					layers_layout.startAnimation(ani);
					
					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main );
					main_layout.startAnimation(anima);

					visible_layers_layout = false;
				}
			});
			
			
			LinearLayout overlay_locations= (LinearLayout) findViewById(R.id.overlay_locations);
			overlay_locations.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					NET = null;
					
					Intent adIntent = new Intent(con, MyPlacesList.class);
					// The location is read only when the GPS provider is on and the map has a fix.
					// Each coordinate is filled only while it is still 0, so the first fix stays
					// cached for the rest of the activity. Example: a latitude of 46.0569 becomes
					// 46056900.
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					
					adIntent.putExtra("myLat", MyLocationLat);
					adIntent.putExtra("myLon", MyLocationLng);
					// Request code 3 is shared by every list started from this panel, so all their
					// results come back under the same code.
					startActivityForResult(adIntent, 3);
				}
			});
			
			LinearLayout overlay_info = (LinearLayout) findViewById(R.id.overlay_info);
			overlay_info.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, TRAFFIC_Data.class);
					startActivity(i);
				}
			});
			
			LinearLayout overlay_amzs = (LinearLayout) findViewById(R.id.overlay_amzs);
			overlay_amzs.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					// headerTitle picks which list AmzsList shows: 1 here, then 2 to 6 for the
					// entries below.
					i.putExtra("headerTitle", 1);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_servis = (LinearLayout) findViewById(R.id.overlay_servis);
			overlay_servis.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 2);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_courses = (LinearLayout) findViewById(R.id.overlay_courses);
			overlay_courses.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Unlike the other entries, this one sends the cached position without first
					// trying to fill it from the map.
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 3);
					
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_school = (LinearLayout) findViewById(R.id.overlay_school);
			overlay_school.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 4);
					
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_registration = (LinearLayout) findViewById(R.id.overlay_registration);
			overlay_registration.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 5);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_benefits = (LinearLayout) findViewById(R.id.overlay_benefits);
			overlay_benefits.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, AmzsList.class);
					i.putExtra("headerTitle", 6);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			// The benefits entry gets a listener but is hidden straight away, so it cannot be
			// tapped while this stays GONE.
			overlay_benefits.setVisibility(View.GONE);
			
			LinearLayout overlay_parking = (LinearLayout) findViewById(R.id.overlay_parking);
			overlay_parking.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, ParkingList.class);
					// ParkingList and KampList receive the same headerTitle value, 5, as the
					// registration entry.
					i.putExtra("headerTitle", 5);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout overlay_kapm = (LinearLayout) findViewById(R.id.overlay_kapm);
			overlay_kapm.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, KampList.class);
					i.putExtra("headerTitle", 5);
					
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && map.getMyLocation() != null)
					{
						if (MyLocationLat == 0)
							MyLocationLat = (int) (map.getMyLocation().getLatitude() * 1e6);
				
						if (MyLocationLng == 0)
							MyLocationLng = (int) (map.getMyLocation().getLongitude() * 1e6);
					}
					i.putExtra("myLat", MyLocationLat);
					i.putExtra("myLon", MyLocationLng);
					NET = null;
					startActivityForResult(i, 3);
				}
			});
			
			LinearLayout layers_header = (LinearLayout) findViewById(R.id.layers_header);
			layers_header.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(con, Overlay.class);
					startActivity(i);
				}
			});
			
			// Icon labels are drawn in typeFace. Each *_check label is set to "w" in that font.
			TextView overlay_title_icone = (TextView) findViewById(R.id.overlay_title_icone);
			overlay_title_icone.setTypeface(typeFace);
			TextView overlay_title_settings = (TextView) findViewById(R.id.overlay_title_settings);
			overlay_title_settings.setTypeface(typeFace);
			TextView icone1 = (TextView) findViewById(R.id.icone1);
			icone1.setTypeface(typeFace);
			TextView overlay_locations_check = (TextView) findViewById(R.id.overlay_locations_check);
			overlay_locations_check.setTypeface(typeFace);
			overlay_locations_check.setText("w");
			TextView icone2 = (TextView) findViewById(R.id.icone2);
			icone2.setTypeface(typeFace);
			TextView icone3 = (TextView) findViewById(R.id.icone3);
			icone3.setTypeface(typeFace);
			TextView overlay_amzs_check = (TextView) findViewById(R.id.overlay_amzs_check);
			overlay_amzs_check.setTypeface(typeFace);
			overlay_amzs_check.setText("w");
			TextView icone6 = (TextView) findViewById(R.id.icone6);
			icone6.setTypeface(typeFace);
			TextView overlay_servis_check = (TextView) findViewById(R.id.overlay_servis_check);
			overlay_servis_check.setTypeface(typeFace);
			overlay_servis_check.setText("w");
			TextView icone7 = (TextView) findViewById(R.id.icone7);
			icone7.setTypeface(typeFace);
			TextView overlay_courses_check = (TextView) findViewById(R.id.overlay_courses_check);
			overlay_courses_check.setTypeface(typeFace);
			overlay_courses_check.setText("w");
			TextView icone8 = (TextView) findViewById(R.id.icone8);
			icone8.setTypeface(typeFace);
			TextView overlay_school_check = (TextView) findViewById(R.id.overlay_school_check);
			overlay_school_check.setTypeface(typeFace);
			overlay_school_check.setText("w");
			TextView icone9 = (TextView) findViewById(R.id.icone9);
			icone9.setTypeface(typeFace);
			TextView overlay_parking_check = (TextView) findViewById(R.id.overlay_parking_check);
			overlay_parking_check.setTypeface(typeFace);
			overlay_parking_check.setText("w");
			TextView icone10 = (TextView) findViewById(R.id.icone10);
			icone10.setTypeface(typeFace);
			TextView overlay_kapm_check = (TextView) findViewById(R.id.overlay_kapm_check);
			overlay_kapm_check.setTypeface(typeFace);
			overlay_kapm_check.setText("w");
			TextView icone11 = (TextView) findViewById(R.id.icone11);
			icone11.setTypeface(typeFace);
			TextView overlay_registration_check = (TextView) findViewById(R.id.overlay_registration_check);
			overlay_registration_check.setTypeface(typeFace);
			overlay_registration_check.setText("w");
			TextView overlay_benefits_check = (TextView) findViewById(R.id.overlay_benefits_check);
			overlay_benefits_check.setTypeface(typeFace);
			overlay_benefits_check.setText("w");
		}
	}

	
}
