package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that slides panels (profile, road help, call, advert) over the main layout and
 * receives parking, traffic event and auto camp results.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse {
	
	LatLng myCurrentView = null;
	// Google Map
	public static GoogleMap map;
	RelativeLayout main_layout;
	RelativeLayout profile_layout = null;
	RelativeLayout roadhelp_layout = null;
	RelativeLayout call_layout = null;
	LinearLayout advert_layout = null;
	Button clicker = null;
	boolean visible_profile_layout = false;
	boolean visible_roadhelp_layout = false;
	boolean visible_call_layout = false;
	boolean visible_advert_layout = false;
	String selectedCar = "";
	int checkedViechle = 0;
    Context con;
    float density;
    SharedPreferences mPrefs; 


	// Slides the view out when its x is left of 30% of widht; otherwise slides it in. For example,
	// with widht 1080, any x below 324 slides out.
	private void showLayoutHorizontal(LinearLayout main_layout2, int widht) {
		if (main_layout2.getX() <  widht*0.3) {
            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out_main);

        	main_layout2.startAnimation(ani);
    		
        } else {
        	
        	Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_car_in);

        	ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
        	

        	
        	main_layout2.startAnimation(ani);
        	
        }
	}
	int widthe = 0;
	
	// Closes any other open panel, slides in the road help panel and fills it with the saved vehicles
	private void roadHelpClicked() {
			
		if (visible_profile_layout) {
			
			// The overlay that closes the road help panel is hidden while the profile panel slides
			// away.
			clicker.setVisibility(View.GONE);
			
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
		
			
			ani.setFillEnabled(false);
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The finished animation is cleared before the margins are reset, so the new
					// layout position is not combined with the animation's transform.
					profile_layout.clearAnimation();
					
	                MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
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
		
		if (visible_advert_layout) {
			
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			

			ani.setFillEnabled(false);
			
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					advert_layout.clearAnimation();
	                MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
	                marginParams.setMargins(0, 0, 0, 0);
	                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	                advert_layout.setLayoutParams(layoutParams);
				}
			});
			
            // main_layout is put back at zero margins before the advert panel slides out.
            MarginLayoutParams marginParams1 = new MarginLayoutParams(main_layout.getLayoutParams());
            marginParams1.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
            main_layout.setLayoutParams(layoutParams1);
            
            advert_layout.startAnimation(ani);
			
			visible_advert_layout = false;
			
			 // This moves the camera back to myCurrentView, then forgets it.
			 map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null); 
			myCurrentView = null;
		
		}
		
		if (visible_call_layout) {
			
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
				
			
			ani.setFillEnabled(false);
			
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					call_layout.clearAnimation();
	                MarginLayoutParams marginParams = new MarginLayoutParams(call_layout.getLayoutParams());
	                marginParams.setMargins(0, 0, 0, 0);
	                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	                call_layout.setLayoutParams(layoutParams);
				}
			});
			
            MarginLayoutParams marginParams1 = new MarginLayoutParams(main_layout.getLayoutParams());
            marginParams1.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
            main_layout.setLayoutParams(layoutParams1);
            
            call_layout.startAnimation(ani);
			
			visible_call_layout = false;
		
		}
		
		// The flag is set before the slide-in starts, so the panel counts as open during its
		// animation.
		visible_roadhelp_layout = true;
		
		  Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);

		  ani.setFillEnabled(false);
		  
		  ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					roadhelp_layout.clearAnimation();
			    	
		             MarginLayoutParams marginParams = new MarginLayoutParams(roadhelp_layout.getLayoutParams());
		             // Fill is off, so the view returns to its layout position when the animation
		             // ends. The final offset is applied as margins, shifting the panel left by
		             // widthe.
		             marginParams.setMargins(-widthe, 0, widthe, 0);
		             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		             roadhelp_layout.setLayoutParams(layoutParams);
				}
			});
		  
		  roadhelp_layout.startAnimation(ani);
		  
		  Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out_main);
		  main_layout.startAnimation(anima);
		  
		  // The listener is set again on every open, replacing the previous one, so a tap runs
		  // only one close handler.
		  clicker = (Button)findViewById(R.id.clicker);
			clicker.setVisibility(View.VISIBLE);
		  
		  clicker.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The overlay is hidden first so further taps cannot start a second close
					// animation.
					clicker.setVisibility(View.GONE);
					
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
					

					ani.setFillEnabled(false);
					
					ani.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							roadhelp_layout.clearAnimation();
					    	
				             MarginLayoutParams marginParams = new MarginLayoutParams(roadhelp_layout.getLayoutParams());
				             marginParams.setMargins(0, 0, 0, 0);
				             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				             roadhelp_layout.setLayoutParams(layoutParams);
						}
					});
					roadhelp_layout.startAnimation(ani);
					
					
				    Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima); 
					
					// The flag is cleared as soon as the close starts, not when the animation
					// ends.
					visible_roadhelp_layout = false;
				    
				
				}
			});
		  
		  
		  

			
	      	int brojocek = 0;
	      	
	      	// The list is final because the row click listeners read its size.
	      	final ArrayList<String> viechles = new ArrayList<String>();
	      	
	        		// Vehicles are stored under consecutive keys; the first missing key ends the list
	        		for (int x = 0; x < 20; x++) {
	        			// Vehicles are read only up to the first missing key, so an entry stored
	        			// after a gap is never shown.
	        			if (mPrefs.getString("viechles_json" + x, null) == null) {
	        				brojocek = x;
	        				
	        				break;
	        			} 
	        			
	        		}
	        		for (int x = 0; x < brojocek; x++) {
	        			
	        			try {
	        				// An entry that fails to parse, or has no myCar.model, is logged and
	        				// skipped. Later vehicles then shift up a position, so list positions
	        				// can differ from the "viechles_json" key numbers.
	        				JSONObject jsonRootObject = new JSONObject(mPrefs.getString("viechles_json" + x, ""));
							JSONObject object = jsonRootObject.getJSONObject("myCar");

	        			 	viechles.add(object.getString("model"));
	        			} catch (JSONException e) {
							e.printStackTrace();
						} 
	        		
	        		}
	        		
	        		  
	     	        	
	    ViewGroup myList = (ViewGroup)findViewById(R.id.roadhelp_list);
   	 	// The list is rebuilt on every open, so old rows are removed first to avoid duplicates and
   	 	// clashing ids.
   	 	myList.removeAllViews();
	         	int dpAsPixels = 0;
	
	         	
		        for (int i = 0; i < viechles.size(); i++) {
		        	LinearLayout vrsta = new LinearLayout(con);
		        	vrsta.setOrientation(LinearLayout.HORIZONTAL);
		        	vrsta.setId(1000 + i);
		        	vrsta.setGravity(Gravity.CENTER_VERTICAL);
		        	vrsta.setBackgroundResource(R.drawable.button_blue_blue);
		        	// The label is final so the row click listener can read the vehicle name from
		        	// it.
		        	final TextView carText = new TextView(con);
					carText.setText(viechles.get(i));
				  LayoutParams smallestParam = new LayoutParams(
			            LinearLayout.LayoutParams.WRAP_CONTENT,
			            LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);
				 
					  carText.setLayoutParams(smallestParam);
					  // setTextSize takes scaled units, so the pixel dimension is divided by
					  // density. For example, 48 px at density 3.0 gives 16.
					  carText.setTextSize(con.getResources().getDimensionPixelSize(R.dimen.text_size) / getResources().getDisplayMetrics().density);   
					  carText.setTextColor(0xffffffff);
					  float scale = getResources().getDisplayMetrics().density;
		              // This converts dp to pixels, rounded to the nearest pixel. For example, 15
		              // dp at density 1.5 gives (int) 23.0 = 23.
		              dpAsPixels = (int) (15 * scale + 0.5f);
					  int dpAsPixels1 = (int) (10 * scale + 0.5f);
					  carText.setPadding(dpAsPixels, dpAsPixels1, 0, dpAsPixels1);
									
					
					// Row ids are 1000 + i and checkbox ids are 2000 + i
					vrsta.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {

						 	// Every checkbox is cleared before the clicked one is marked, so
						 	// exactly one row shows as checked.
						 	for (int j=0; j < viechles.size(); j++) {
								 ImageView check = (ImageView)findViewById(2000 + j);
								   check.setImageResource(R.drawable.checkempty);
							 }
							  // Row ids are 1000 + i and checkbox ids are 2000 + i, so adding 1000
							  // finds this row's checkbox. For example, row 1003 maps to checkbox
							  // 2003.
							  ImageView check = (ImageView)findViewById(v.getId() + 1000);
							   check.setImageResource(R.drawable.checkchecked);
							   selectedCar = carText.getText().toString();
							   
							   // This is the position in the displayed list, not the preference
							   // key index. For example, row 1003 gives 3.
							   checkedViechle = v.getId() - 1000;
						   }
				   });
				
					LinearLayout space = new LinearLayout(con);			   
					LayoutParams par = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                      LinearLayout.LayoutParams.WRAP_CONTENT, 20);
					space.setLayoutParams(par);	
					
					ImageView check = new ImageView(con);
					check.setId(2000 + i);
					
				  LayoutParams small = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				            LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);
					 check.setLayoutParams(small);

					// The first vehicle starts preselected, so selectedCar has a value as soon as
					// the list is non-empty. With no vehicles, selectedCar keeps whatever it held
					// before.
					if (i == 0) {
						 check.setImageResource(R.drawable.checkchecked);
						 selectedCar = carText.getText().toString();
					} else {
						  check.setImageResource(R.drawable.checkempty);
					}
					
					vrsta.addView(carText);
					vrsta.addView(space);
					vrsta.addView(check);
	             	
	             	myList.addView(vrsta);
	
	                 
		        }
	        	
	        	LinearLayout roadhelp_header = (LinearLayout)findViewById(R.id.roadhelp_header);
			   
	        	// The empty listener makes the header consume taps, so they do not fall through to
	        	// views behind it.
	        	roadhelp_header.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
	        	
	        	LinearLayout roadhelp_accident = (LinearLayout)findViewById(R.id.roadhelp_accident);
	        	roadhelp_accident.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Each help option opens the call panel with its own label text.
						callClicked(getString(R.string.roadhelp_accident));
					}
				});
	        	
	        	LinearLayout roadhelp_engine = (LinearLayout)findViewById(R.id.roadhelp_engine);
	        	roadhelp_engine.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_engine));
					}
				});
	        	
	        	LinearLayout roadhelp_acumulator = (LinearLayout)findViewById(R.id.roadhelp_acumulator);
	        	roadhelp_acumulator.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_acumulator));
					}
				});
	        	
	        	LinearLayout roadhelp_fuel = (LinearLayout)findViewById(R.id.roadhelp_fuel);
	        	roadhelp_fuel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_fuel));
					}
				});
	        	
	        	LinearLayout roadhelp_keys = (LinearLayout)findViewById(R.id.roadhelp_keys);
	        	roadhelp_keys.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_keys));
					}
				});

	        	LinearLayout roadhelp_rest = (LinearLayout)findViewById(R.id.roadhelp_rest);
	        	roadhelp_rest.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callClicked(getString(R.string.roadhelp_rest));
					}
				});
		      
       
	}
}
