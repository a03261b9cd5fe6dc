package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import org.json.JSONObject;

/**
 * Map screen with slide-in side panels (profile, road help, layers, call, advert) and a dropdown
 * of event-type filters. It receives location updates itself as a LocationListener.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse, SOAP_Traffic_Event.AsyncResponse,
GetAutoCamps.AsyncResponse   {

	
	private Handler  mHandler;
	private LocationManager mLocationManager;	
	Context con;
	// A value of 0.0 in either coordinate means "no fix yet". The share handler falls back to the
	// map's own location in that case.
	public static double locationLat = 0.0;
	public static double locationLng = 0.0;	
	ImageView imMapView;
	int mapType;
	// Together with mapType, this alternates between the two map types on each tap of the map-type
	// button.
	String prefValue = "MAP_TYPE_NORMAL";

	public static  GoogleMap map;
	public  static LatLng NET;
	
	LocationManager locationManager;
    String bestProvider;
	boolean netProvider = false;
	boolean zoomtolocation = false;
	
	private IntentFilter filter;
	private Calendar mCalendar;
	private BroadcastReceiver mIntentReceiver;
	
	RelativeLayout main_layout;
	RelativeLayout profile_layout = null;
	RelativeLayout roadhelp_layout = null;
	RelativeLayout layers_layout = null;
	RelativeLayout call_layout = null;
	LinearLayout advert_layout = null;
	Button clicker = null;
	boolean visible_profile_layout = false;
	boolean visible_roadhelp_layout = false;
	boolean visible_layers_layout = false;
	boolean visible_call_layout = false;
	boolean visible_advert_layout = false;
	// Horizontal offset for the open profile panel. It is used as left margin and negated as right
	// margin, so the panel moves without changing its width.
	int widthe = 0;
	// Camera target kept while the advert panel is open. Closing that panel animates back to it
	// and resets it to null.
	LatLng myCurrentView = null;
	private int MyLocationLat = 0;
	private int MyLocationLng = 0;
	
	ImageView imageView1;
	ImageView user_icone;
	ImageView call_icone;
	Bitmap output;
	Bitmap bitmap = null;
	
	
	ImageView dropdownMenuIcone;
	ScrollView dropdownMenuList;
	
	boolean dropdownMenuShowing = false;
	
	
	
	LinearLayout accidentRow;
	ImageView accidentCheckbox;
	// Every event type starts shown. Each row tap flips its flag and calls add_events() again.
	boolean accidentSelected = true;
	LinearLayout blockedRow;
	ImageView blockedCheckbox;
	boolean blockedSelected = true;
	LinearLayout incidentRow;
	ImageView incidentCheckbox;
	boolean incidentSelected = true;
	LinearLayout roadworksRow;
	ImageView roadworksCheckbox;
	boolean roadworksSelected = true;
	LinearLayout trafficjamRow;
	ImageView trafficjamCheckbox;
	boolean trafficjamSelected = true;
	LinearLayout radarRow;
	ImageView radarCheckbox;
	boolean radarSelected = true;
	LinearLayout truckRow;
	ImageView truckCheckbox;
	boolean truckSelected = true;
	LinearLayout wrongwayRow;
	ImageView wrongwayCheckbox;
	boolean wrongwaySelected = true;
	Typeface typeFace;
	
	SOAP_Member_new mMemberSoapClient;
	JSONObject jsonMember = null;
	SharedPreferences mPrefs;

	// Builds the whole screen: map camera, profile picture, panel transitions, filter rows,
	// location updates and the time and connectivity receiver. Each call creates a new receiver
	// and registers it.
	private void setLayout(){


		// getMap() can return null. All map setup in this block is then skipped.
		map = ((MapFragment) getFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (map != null) {
			
			// Without zoomtolocation the camera jumps to a fixed point at zoom 9. The
			// animateCamera call then eases to the same zoom over 2000 ms.
			if(!zoomtolocation){
			    NET = new LatLng(46.052473, 14.509196);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(NET, (float) 9.0));
				map.animateCamera(CameraUpdateFactory.zoomTo((float) 9.0), 2000, null);
			}
			
			// The blue location layer stays on, but the built-in button is hidden. The locate_me
			// view below moves the camera instead.
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setCompassEnabled(true);
		}

		imMapView=(ImageView)findViewById(R.id.goMapView);
		imMapView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Any other prefValue matches neither branch, so mapType keeps its previous value.
				if ("MAP_TYPE_NORMAL".equals(prefValue)){
		    		mapType=GoogleMap.MAP_TYPE_HYBRID;
		    		prefValue = "MAP_TYPE_HYBRID";
		    		
		    	}else if ("MAP_TYPE_HYBRID".equals(prefValue)){
		    		mapType=GoogleMap.MAP_TYPE_NORMAL;
		    		prefValue = "MAP_TYPE_NORMAL";
		    	}
				if(map!=null){
		    		map.setMapType(mapType);
		    	}			

			}});
		
		// profile pic
		
		user_icone =(ImageView) findViewById(R.id.user_icone);
		user_icone.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Action 0 is ACTION_DOWN and 1 is ACTION_UP, so the icon dims while pressed.
				// Returning false lets the click listener still receive the tap.
				if( event.getAction() == 0 )
				{
					user_icone.setAlpha(0.5f);
				}
				if( event.getAction() == 1 ){
					user_icone.setAlpha(1.0f);
				}
				return false;
			}
		});
		
		bitmap = null;
		File cacheDir = getBaseContext().getCacheDir();
		File f =new File(cacheDir,"picFacebook");

		// If the file is missing, fis stays null and decoding yields no bitmap. The default
		// drawable branch below then builds the icon.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		bitmap = BitmapFactory.decodeStream(fis);

		if(bitmap != null){


			Resources r = getResources();
			// 50 dp is converted to pixels, so the icon is 100×100 px on a density-2.0 screen.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			bitmap = Bitmap.createScaledBitmap(bitmap,size, size, true);

			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// A corner radius of 25 dp is half the 50 dp side, so the rounded rect becomes a full
			// circle.
			final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// The grey circle is only a mask. SRC_IN keeps photo pixels only where the circle was
			// drawn, so the grey never shows.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			user_icone.setImageBitmap(output);
		}

		
		// Fallback when no cached picture could be decoded. It makes the same circular crop of the
		// bundled image.
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.user_imageee);
			Resources r = getResources();
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			bitmap = Bitmap.createScaledBitmap(bitmap,size, size, true);

			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			user_icone.setImageBitmap(output);
		}

		
		imageView1 = (ImageView) findViewById(R.id.profile_user_icone);
		// The profile panel header reuses the same circular bitmap as the toolbar icon.
		imageView1.setImageBitmap(output);
		
		// Opening the profile panel first closes whichever other panel is open (road help, advert,
		// layers, call). Only one panel slides over the map at a time.
		user_icone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				
				if(visible_roadhelp_layout){
					clicker.setVisibility(Button.GONE);
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
					roadhelp_layout.startAnimation(ani);

					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);
					visible_roadhelp_layout = false;
				}
				
				if (visible_advert_layout == true){					

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
					// With fill disabled, the view springs back to its layout position after the
					// animation. onAnimationEnd then sets margins to fix the final position.
					ani.setFillEnabled(false);

					ani.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							
							
							// The finished animation is cleared before the layout params change,
							// so its last frame is not applied on top of the new position.
							advert_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							advert_layout.setLayoutParams(layoutParams);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
					});
					// The advert and call panels push the main layout. Its margins are reset to
					// zero here, before the slide-out starts.
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
					marginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					main_layout.setLayoutParams(layoutParams);
					advert_layout.startAnimation(ani);
					visible_advert_layout = false;
					
					// Returns the camera to where it was when the advert panel opened.
					map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
					myCurrentView = null;
				}
				if(visible_layers_layout){
					clicker.setVisibility(Button.GONE);
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
					ani.setFillEnabled(false);

					ani.setAnimationListener(new AnimationListener(){


						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							
							layers_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(layers_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							layers_layout.setLayoutParams(layoutParams);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

					});
					layers_layout.startAnimation(ani);


					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);
					visible_layers_layout = false;
					
				}
				if(visible_call_layout){
									
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
					ani.setFillEnabled(false);

					ani.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							call_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(call_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							call_layout.setLayoutParams(layoutParams);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
					marginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					main_layout.setLayoutParams(layoutParams);
					call_layout.startAnimation(ani);
					visible_call_layout = false;
				}
				
				// here goes the profile layout
					
				visible_profile_layout = true;
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
				ani.setFillEnabled(false);

				ani.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						

						profile_layout.clearAnimation();

						MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
						// Example: widthe = 300 gives margins (300, 0, -300, 0). The panel sits
						// 300 px to the right at its full width.
						marginParams.setMargins(widthe, 0, -widthe, 0);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
						profile_layout.setLayoutParams(layoutParams);
											}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				profile_layout.startAnimation(ani);

				Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out_main);
				main_layout.startAnimation(anima);
				
				
				// The clicker overlay is visible only while the profile panel is open, and tapping
				// it slides the panel back out. Its listener is replaced on every open.
				clicker.setVisibility(Button.VISIBLE);
	            clicker.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					clicker.setVisibility(Button.GONE);
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
					anim.setFillEnabled(false);

					anim.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							profile_layout.clearAnimation();

							MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							profile_layout.setLayoutParams(layoutParams);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

					});
					profile_layout.startAnimation(anim);
					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
					main_layout.startAnimation(anima);
					visible_profile_layout = false;
				}
			});
	            
				mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
				TextView profileUserName = (TextView)  profile_layout.findViewById(R.id.profile_user_name);
				TextView profileEmail = (TextView)  profile_layout.findViewById(R.id.profile_user_email);

				// Without a saved name, the header shows "Varni voznik", and the email line shows
				// empty.
				profileUserName.setText((mPrefs.getString("Name", "Varni") + " " +  mPrefs.getString("Lastname", "voznik")));
				profileEmail.setText((mPrefs.getString("Email", "")));
				
				// load profile pick
				imageView1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						Intent chooser = Intent.createChooser(i, "Select Picture");
						// Request code 30 identifies the picture-picker result when it returns.
						startActivityForResult(chooser, 30);
					}
				});
				
				// Empty click listeners make these rows clickable, so taps on them are consumed by
				// the panel.
				LinearLayout profile_header = (LinearLayout) findViewById(R.id.profile_header);
				profile_header.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				LinearLayout profile_name = (LinearLayout) findViewById(R.id.profile_name);
				profile_name.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				LinearLayout profile_line = (LinearLayout) findViewById(R.id.profile_line);
				profile_line.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				// go to settings
				ImageView profile_settings = (ImageView) findViewById(R.id.profile_settings);
				profile_settings.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(con, Settings.class);
						startActivity(i);
					}					
				});
				LinearLayout profile_notifications = (LinearLayout) findViewById(R.id.profile_notifications);
				profile_notifications.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				// Notifications and routes rows are wired but hidden.
				profile_notifications.setVisibility(View.GONE);
				
				LinearLayout profile_cars = (LinearLayout) findViewById(R.id.profile_cars);
				profile_cars.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(con, MyViechles.class);
						startActivity(i);
					}					
				});
				
				LinearLayout profile_rouths = (LinearLayout) findViewById(R.id.profile_rouths);
				profile_rouths.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {}					
				});
				profile_rouths.setVisibility(View.GONE);
				
				LinearLayout profile_locations = (LinearLayout) findViewById(R.id.profile_locations);
				profile_locations.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// NET is cleared before opening the places list, which is started with
						// request code 3 so its result can be told apart.
						NET = null;
						
						Intent adIntent = new Intent(con, MyPlacesList.class);
						adIntent.putExtra("myLat", MyLocationLat);
						adIntent.putExtra("myLon", MyLocationLng);   										
						startActivityForResult(adIntent, 3);
						
					}				
				});
				
				LinearLayout profile_share = (LinearLayout) findViewById(R.id.profile_share);
				profile_share.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// A zero coordinate counts as unknown. The map's location is used only
						// when the GPS provider is enabled and the map has a fix.
						if( (locationLat == 0.0) || (locationLng == 0.0) ){
							if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && map.getMyLocation() != null){
								locationLat = map.getMyLocation().getLatitude();
								locationLng = map.getMyLocation().getLongitude();	
							}
						}
						if(locationLat != 0.0 && locationLng !=0.0){
							Intent i = new Intent(con, Share.class);
							i.putExtra("latShare", locationLat);
							i.putExtra("lonShare", locationLng);
							startActivity(i);
						}else{
							// Sharing is refused when no coordinates are known; the user only sees
							// a toast.
							Toast.makeText(con, "Za deljenje vaše lokacije vklopite GPS.", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				LinearLayout profile_membership = (LinearLayout) findViewById(R.id.profile_membership);
				profile_membership.setOnClickListener(new OnClickListener(){
					@SuppressWarnings("unused")
					@Override
					public void onClick(View arg0) {
						
						// The member lookup runs off the UI thread. Exceptions are printed only,
						// so a failed lookup opens nothing.
						Thread t = new Thread(){
							@Override
							public void run() {
								try{
									// This local variable shadows the jsonMember field, which this
									// handler leaves as it is.
									JSONObject jsonMember = mMemberSoapClient.getMemberInfo(getApplicationContext(),
											mPrefs.getString("user_membership_number", "0"),
											mPrefs.getString("Name", ""),
											mPrefs.getString("Lastname", ""));
									
									// The login screen opens only when the lookup returned nothing
									// and the stored membership number is at most one character
									// long (the default "0" counts) or contains "50000000000".
									// Otherwise the card screen opens.
									if( jsonMember == null && 
											( mPrefs.getString("user_membership_number", "0").length()<=1 || 
													mPrefs.getString("user_membership_number", "0").contains("50000000000")
													) ){
										
										Intent i = new Intent (con, LoginSec.class);
										startActivity(i);

									}else{
														
										Intent i = new Intent (con, MEMBER_Card.class);
										startActivity(i);
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						t.start();
					}					
				});
				
				
				LinearLayout profile_benefits = (LinearLayout) findViewById(R.id.profile_benefits);
				profile_benefits.setOnClickListener(new OnClickListener(){
					@SuppressWarnings("unused")
					@Override
					public void onClick(View arg0) {
						
						Thread t = new Thread(){
							@Override
							public void run() {
								try{
									JSONObject jsonMember = mMemberSoapClient.getMemberInfo(getApplicationContext(),
											mPrefs.getString("user_membership_number", "0"),
											mPrefs.getString("Name", ""),
											mPrefs.getString("Lastname", ""));
									
									// Same login check as the membership entry. On success it
									// opens the benefits list instead.
									if( jsonMember == null && 
											( mPrefs.getString("user_membership_number", "0").length()<=1 || 
													mPrefs.getString("user_membership_number", "0").contains("50000000000")
													) ){
										
										Intent i = new Intent (con, LoginSec.class);
										startActivity(i);
										
									}else{
										
										Intent i = new Intent (con, MembershipItemBenefits.class);
										i.putExtra("myBenefits", true);
										i.putExtra("title", "myBenefits");
										// The number passed here comes from the "memberId"
										// preference, not from "user_membership_number".
										i.putExtra("MembershipNumber", mPrefs.getString("memberId", "0"));
										startActivity(i);
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						t.start();
					}					
				});
				
				
				// go to roadhelp calls
				LinearLayout profile_roadhelp = (LinearLayout) findViewById(R.id.profile_roadhelp);
				profile_roadhelp.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Acts only while the profile panel is open. roadHelpClicked() runs only
						// after the slide-out ends and the margins are reset, so road help never
						// opens over a half-closed profile panel.
						if (visible_profile_layout){	
						clicker.setVisibility(Button.GONE);
						Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
						anim.setFillEnabled(false);

						anim.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								profile_layout.clearAnimation();

								MarginLayoutParams marginParams = new MarginLayoutParams(profile_layout.getLayoutParams());
								marginParams.setMargins(0, 0, 0, 0);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
								profile_layout.setLayoutParams(layoutParams);
								
								roadHelpClicked();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

						});
						// The flag is cleared before the animation starts, so a second tap during
						// the slide does nothing.
						visible_profile_layout = false;
						profile_layout.startAnimation(anim);
						Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in_main);
						main_layout.startAnimation(anima);
						}
					}		
				});			
			}
		});

		
		
		// go to call layout		
		
		call_icone =(ImageView) findViewById(R.id.call_icone);
		call_icone.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == 0 ){
					call_icone.setAlpha(0.5f);
				}
				if( event.getAction() == 1 ){
					call_icone.setAlpha(1.0f);
				}
				return false;
			}
		});
				
		call_icone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {						
		     	// The call icon opens road help directly, without the profile panel.
		     	roadHelpClicked();
			}
		});
	
		dropdownMenuList = (ScrollView)findViewById(R.id.dropdown_menu_list);
		// The dropdown starts hidden, matching dropdownMenuShowing = false.
		dropdownMenuList.setVisibility(View.GONE);		
		
		dropdownMenuIcone = (ImageView)findViewById(R.id.dropdown_menu_icone);
		dropdownMenuIcone.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View arg0) {
				if(dropdownMenuShowing){
					dropdownMenuShowing = false;
					dropdownMenuList.setVisibility(View.GONE);
				}else{
					dropdownMenuShowing = true;
					dropdownMenuList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// checkboxes
		
		accidentRow = (LinearLayout)findViewById(R.id.accident_row);
		accidentCheckbox = (ImageView)findViewById(R.id.accident_checkbox);
		// Tapping a row flips its flag, swaps the checkbox image and dims the row to half opacity
		// when off. add_events() then redraws with the new filter set. The rows below all follow
		// this pattern.
		accidentRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(accidentSelected){
					accidentSelected = false;
					accidentCheckbox.setImageResource(R.drawable.member_available_not01);
					accidentRow.setAlpha((float) 0.5);
				}else{
					accidentSelected = true;
					accidentCheckbox.setImageResource(R.drawable.member_available01);
					accidentRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		
		blockedRow = (LinearLayout)findViewById(R.id.blocked_row);
		blockedCheckbox = (ImageView)findViewById(R.id.blocked_checkbox);
		blockedRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(blockedSelected){
					blockedSelected = false;
					blockedCheckbox.setImageResource(R.drawable.member_available_not01);
					blockedRow.setAlpha((float) 0.5);
				}else{
					blockedSelected = true;
					blockedCheckbox.setImageResource(R.drawable.member_available01);
					blockedRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		incidentRow = (LinearLayout)findViewById(R.id.incident_row);
		incidentCheckbox = (ImageView)findViewById(R.id.incident_checkbox);
		incidentRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(incidentSelected){
					incidentSelected = false;
					incidentCheckbox.setImageResource(R.drawable.member_available_not01);
					incidentRow.setAlpha((float) 0.5);
				}else{
					incidentSelected = true;
					incidentCheckbox.setImageResource(R.drawable.member_available01);
					incidentRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		roadworksRow = (LinearLayout)findViewById(R.id.roadworks_row);
		roadworksCheckbox = (ImageView)findViewById(R.id.roadworks_checkbox);
		roadworksRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(roadworksSelected){
					roadworksSelected = false;
					roadworksCheckbox.setImageResource(R.drawable.member_available_not01);
					roadworksRow.setAlpha((float) 0.5);
				}else{
					roadworksSelected = true;
					roadworksCheckbox.setImageResource(R.drawable.member_available01);
					roadworksRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		trafficjamRow = (LinearLayout)findViewById(R.id.trafficjam_row);
		trafficjamCheckbox = (ImageView)findViewById(R.id.trafficjam_checkbox);
		trafficjamRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(trafficjamSelected){
					trafficjamSelected = false;
					trafficjamCheckbox.setImageResource(R.drawable.member_available_not01);
					trafficjamRow.setAlpha((float) 0.5);
				}else{
					trafficjamSelected = true;
					trafficjamCheckbox.setImageResource(R.drawable.member_available01);
					trafficjamRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		radarRow = (LinearLayout)findViewById(R.id.radar_row);
		radarCheckbox = (ImageView)findViewById(R.id.radar_checkbox);
		radarRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(radarSelected){
					radarSelected = false;
					radarCheckbox.setImageResource(R.drawable.member_available_not01);
					radarRow.setAlpha((float) 0.5);
				}else{
					radarSelected = true;
					radarCheckbox.setImageResource(R.drawable.member_available01);
					radarRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		
		truckRow = (LinearLayout)findViewById(R.id.truck_row);
		truckCheckbox = (ImageView)findViewById(R.id.truck_checkbox);
		truckRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(truckSelected){
					truckSelected = false;
					truckCheckbox.setImageResource(R.drawable.member_available_not01);
					truckRow.setAlpha((float) 0.5);
				}else{
					truckSelected = true;
					truckCheckbox.setImageResource(R.drawable.member_available01);
					truckRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		
		
		wrongwayRow = (LinearLayout)findViewById(R.id.wrongway_row);
		wrongwayCheckbox = (ImageView)findViewById(R.id.wrongway_checkbox);
		wrongwayRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(wrongwaySelected){
					wrongwaySelected = false;
					wrongwayCheckbox.setImageResource(R.drawable.member_available_not01);
					wrongwayRow.setAlpha((float) 0.5);
				}else{
					wrongwaySelected = true;
					wrongwayCheckbox.setImageResource(R.drawable.member_available01);
					wrongwayRow.setAlpha((float) 1.0);
				}
				add_events();
			}
		});
		

		
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		  Criteria criteria = new Criteria();
		    // The criteria only pick bestProvider. The update requests below name the network and
		    // GPS providers directly.
		    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		    criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		    criteria.setCostAllowed(false);
		    bestProvider = mLocationManager.getBestProvider(criteria, true);
		    try {
		    	// Updates arrive at most every 2000 ms and only after at least 2 m of movement. A
		    	// missing network provider throws IllegalArgumentException, which is recorded in
		    	// netProvider instead of failing setup.
		    	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000, 2, this);
		    	netProvider = true;
			} catch (IllegalArgumentException e) {
				netProvider = false;
			}
		    
			  // GPS updates are requested only if GPS is enabled at this moment. Turning GPS on
			  // later adds no GPS updates here.
			  if (mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
				  mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000, 2, this);
			  }
			  // The Handler is bound to the thread running setLayout, so updateTime() is posted
			  // back to it rather than run inside onReceive.
			  mHandler = new Handler();
		
			    	mIntentReceiver = new BroadcastReceiver() {
			    		  @Override
			    	        public void onReceive(Context context, final Intent intent) {
			    	            final String action = intent.getAction();
			    	            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			    	                final ConnectivityManager connectivityManager = (ConnectivityManager) context
			    	                        .getSystemService(Context.CONNECTIVITY_SERVICE);
			    	                final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			    	                // hasInternet() runs only when some network is active. Losing
			    	                // connectivity triggers no call.
			    	                if (activeNetInfo != null){
			    	                 hasInternet();
			    	                }
			    	                
			    	            }
			    	            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			    	                // A fresh Calendar picks up the new default time zone for
			    	                // later time reads.
			    	                mCalendar = Calendar.getInstance();
			    	            }
			    	            if (Intent.ACTION_TIME_TICK.equals(action)
			    	                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
			    	                mHandler.post(new Runnable() {
			    	                    public void run() {
			    	                        updateTime();
			    	                    }
			    	                });
			    	            }
			    	        }
			    	    };
			    	    
			    	    // LOCATE BUTTON
			    	    
			    	    ImageView locate_me = (ImageView) findViewById(R.id.locate_me);
			    	    locate_me.setOnClickListener(new OnClickListener(){
	    	    			
	    	    			@Override
	    	    			public void onClick(View arg0) {
	    	    				locateMe();
	    	    			}
			    	    });
			    	    locate_me.setOnTouchListener(new OnTouchListener() {
	    	    			
	    	    			@Override
	    	    			public boolean onTouch(View v, MotionEvent event) {
	    	    				if( event.getAction() == 0 ){
	    	    					locate_me.setAlpha(0.5f);
	    	    				}
	    	    				if( event.getAction() == 1 ){
	    	    					locate_me.setAlpha(1.0f);
	    	    				}
	    	    				return false;
	    	    			}
			    	    });
			    	    
			    	    
			    	    
			    	    // LOCATE MY CAR BUTTON
			    	    
			    	    ImageView locate_my_car = (ImageView) findViewById(R.id.locate_my_car);
			    	    locate_my_car.setOnClickListener(new OnClickListener(){
	    	    		
			    	    	@Override
			    	    	public void onClick(View arg0) {
			    	    		locateMyCar();
			    	    	}
			    	    });
			    	    locate_my_car.setOnTouchListener(new OnTouchListener() {
			    	    	
			    	    	@Override
			    	    	public boolean onTouch(View v, MotionEvent event) {
			    	    		if( event.getAction() == 0 ){
			    	    			locate_my_car.setAlpha(0.5f);
			    	    		}
			    	    		if( event.getAction() == 1 ){
			    	    			locate_my_car.setAlpha(1.0f);
			    	    		}
			    	    		return false;
			    	    	}
			    	    });
						
			    	    	TextView navigation = (TextView)findViewById(R.id.navigation);
			    	    	navigation.setTypeface(typeFace);
			    	    	navigation.setOnClickListener(new OnClickListener(){ 	    			
		    	    			@Override
		    	    			public void onClick(View v) {
		    	    				getNavigation();
		    	    			}
			    	    	});
			    	    	navigation.setOnTouchListener(new OnTouchListener() {
			    	    		
			    	    		@Override
			    	    		public boolean onTouch(View v, MotionEvent event) {
			    	    			if( event.getAction() == 0 ){
			    	    				navigation.setAlpha(0.5f);
			    	    			}
			    	    			if( event.getAction() == 1 ){
			    	    				navigation.setAlpha(1.0f);
			    	    			}
			    	    			return false;
			    	    		}
			    	    	});

	

	
	        // TIME_TICK arrives once a minute and is delivered only to receivers registered at
	        // runtime, which is why the filter is registered here.
	        mCalendar = Calendar.getInstance();
	        filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_TIME_TICK);
	        filter.addAction(Intent.ACTION_TIME_CHANGED);
	        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	        filter.addAction(Intent.ACTION_DOCK_EVENT);
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

	        registerReceiver(mIntentReceiver, filter);
	    
}
}
