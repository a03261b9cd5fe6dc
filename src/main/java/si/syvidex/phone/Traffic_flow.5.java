package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map screen that also hosts the sliding profile, road-help, layers and call panels and receives
 * results from parking, event and camp lookups. Each panel has a visible_* flag, and the close
 * paths check those flags to decide which panel to animate away.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse,
		SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse
{

	LocationManager							locationManager;
	public static GoogleMap						map;

	public static LatLng NET;
	Context con;
	// Zero in both coordinates means "no car location yet"; locateMyCar checks for that before
	// opening Parking.
	public static double locationLat = 0;
	public static double locationLng = 0;
	Typeface typeFace;
	String sMemberId = "";
	String sMyCarVIN;
	int accGlobal;

	private boolean	mHasAgreedWithConditions	= false;
	public static boolean IsHearingImpaired = false;

	SharedPreferences settings;
    static SharedPreferences.Editor edit;

	RelativeLayout							main_layout					= null;
	RelativeLayout							profile_layout				= null;
	RelativeLayout							roadhelp_layout				= null;
	RelativeLayout							layers_layout				= null;
	RelativeLayout							call_layout				= null;
	Button clicker=null;

	boolean	visible_profile_layout	= false;
	boolean	visible_roadhelp_layout	= false;
	boolean	visible_layers_layout		= false;
	boolean	visible_call_layout		= false;

	final CALL_SMS CALL_SMS=new CALL_SMS();
	 
	int heighte = 0;

	boolean	tracking			= false;

	// Saves the problem text, closes the road-help panel if it is open, then slides the call panel
	// up and fills it with location, problem and call or SMS actions.
	private void callClicked(final String problem) {

		edit.putString("problem", problem);
		edit.commit();

		if (visible_roadhelp_layout) {

			clicker.setVisibility(View.GONE);

			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);

			// With fill disabled the view snaps back when the animation ends, so the end listener
			// sets margins to keep the panel where the animation left it.
			ani.setFillEnabled(false);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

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

		visible_call_layout = true;

		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
		ani.setFillEnabled(false);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Stays 0 when the platform has no status_bar_height dimen, so the main layout
				// then shrinks by the full heighte.
				int result = 0;
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					result = getResources().getDimensionPixelSize(resourceId);
				}

				call_layout.clearAnimation();
				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
				// Shifts the call panel up by heighte. The main layout below gets a bottom margin
				// of heighte minus the status bar, e.g. 300 - 75 = 225 px.
				marginParams.setMargins(0, -heighte, 0, heighte);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				call_layout.setLayoutParams(layoutParams);

				ViewGroup.MarginLayoutParams mainMarginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				mainMarginParams.setMargins(0, 0, 0, heighte - result);
				RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainMarginParams);
				main_layout.setLayoutParams(mainLayoutParams);

			}
		});
		call_layout.startAnimation(ani);

		Location loc = null;
		// The live map fix is read only while the GPS provider is on; otherwise the last saved
		// point is used.
		if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			loc = map.getMyLocation();
		}
		if (loc != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 12), 1000, null);
			// Stored as float, so a coordinate keeps only about seven significant digits when read
			// back.
			edit.putFloat("getLatitude", (float) loc.getLatitude());
			edit.putFloat("getLongitude", (float) loc.getLongitude());
			edit
					.commit();
		} else {

		float getLatitude = settings.getFloat("getLatitude", 0);
		float getLongitude = settings.getFloat("getLongitude", 0);

		// A saved value of exactly 0 in either coordinate is treated as "never saved" and the
		// camera stays put.
		if (getLatitude != 0 && getLongitude != 0) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getLatitude, getLongitude), 12), 1000, null);
		}
		}

		String address;
		if (loc != null) {
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			address = ConvertPointToLocation(latitude, longitude);
			edit.putString("address", address);
			edit.commit();

		} else {
			// Falls back to the last geocoded address, and to a fixed text when none was ever
			// stored.
			address = settings.getString("address", null);
			if (address == null) {
				address = "Ni lokacije";
			}
		}

		TextView call_cancel = (TextView) findViewById(R.id.call_cancel);
		call_cancel.setTypeface(typeFace);
		call_cancel.setText("E");
		call_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
				ani.setFillEnabled(false);
				ani.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						call_layout.clearAnimation();

						ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout.getLayoutParams());
						marginParams.setMargins(0, 0, 0, 0);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
						call_layout.setLayoutParams(layoutParams);
					}
				});

				// The main layout gets its full size back at once, while the call panel's margins
				// reset only after its slide-out ends.
				ViewGroup.MarginLayoutParams mainMarginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
				mainMarginParams.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainMarginParams);
				main_layout.setLayoutParams(mainLayoutParams);

				call_layout.startAnimation(ani);

				visible_call_layout = false;
			}
		});


		LinearLayout call_header = (LinearLayout) findViewById(R.id.call_header);
		// An empty click listener makes the view clickable, so taps on the panel are consumed
		// instead of reaching views underneath.
		call_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// This local hides the call_layout field for the rest of the method. The listeners above
		// were created earlier and read the field.
		RelativeLayout call_layout = (RelativeLayout) findViewById(R.id.call_layout);
		call_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		TextView call_location_icone = (TextView) findViewById(R.id.call_location_icone);
		call_location_icone.setTypeface(typeFace);
		call_location_icone.setText("R");
	
		TextView call_info_icone = (TextView) findViewById(R.id.call_info_icone);
		call_info_icone.setTypeface(typeFace);
		call_info_icone.setText("a");
		
		TextView call_button_icone = (TextView) findViewById(R.id.call_button_icone);
		call_button_icone.setTypeface(typeFace);
		call_button_icone.setText("Z");
		
		TextView call_location = (TextView) findViewById(R.id.call_location);
		call_location.setText(address);
		
		TextView call_info = (TextView) findViewById(R.id.call_info);
		call_info.setText(problem);
		
		final Button call_sms = (Button) findViewById(R.id.call_sms);
		RelativeLayout call_button = (RelativeLayout) findViewById(R.id.callamzs_button);
		call_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (IsHearingImpaired) {
					SmsManager sms = SmsManager.getDefault();
					// Slovene diacritics are mapped to ASCII capitals, lowercase ones included,
					// before the text is stored in CALL_SMS.
					String sendData=call_sms.getText().toString().replaceAll("Č", "C").replaceAll("Š", "S").replaceAll("Ž", "Z").replaceAll("Đ", "D").replaceAll("Ć", "C").replaceAll("č", "C").replaceAll("š", "S").replaceAll("ž", "Z").replaceAll("đ", "D").replaceAll("ć", "C");
					CALL_SMS.SetText(sendData);
					// Slash-separated payload ending in '#': member id, padded car latitude and
					// longitude, VIN, accuracy, "EC" plus problem, then the user text. It uses the
					// static car location, not the fix read in this method.
					sendData="" + sMemberId + "/" + padRight(String.valueOf(locationLat),8) + "/" + padRight(String.valueOf(locationLng),8) + "/" + sMyCarVIN + "/" + accGlobal + "/EC" + problem+"/"+CALL_SMS.GetText() + "#";
						// Mapped again because problem and the other fields were not mapped in the
						// first pass.
						sendData=sendData.replaceAll("Č", "C").replaceAll("Š", "S").replaceAll("Ž", "Z").replaceAll("Đ", "D").replaceAll("Ć", "C").replaceAll("č", "C").replaceAll("š", "S").replaceAll("ž", "Z").replaceAll("đ", "D").replaceAll("ć", "C");
					Toast.makeText(getApplicationContext(), "Pošiljam SMS:" + sendData, Toast.LENGTH_SHORT).show();
					
					// The destination number comes from a string resource. No sent or delivery
					// intents are passed, so the outcome is not reported back.
					sms.sendTextMessage(getApplicationContext().getString(R.string.call_SMS_GluhiKC), null, sendData, null, null);
				} else {
				
				StartAMZSCallDialog(problem);
				
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to press call.
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:1987"));
				startActivity(i);
				}
			}
		});
		
		if (IsHearingImpaired) {
			TextView call_button_text = (TextView) findViewById(R.id.call_button_text);
			call_button_text.setText(getResources().getString(R.string.call_button_text_sms));
			TextView call_button_text_bottom = (TextView) findViewById(R.id.call_button_text_bottom);
			call_button_text_bottom.setVisibility(View.GONE);
			call_info.setVisibility(View.INVISIBLE);
			call_sms.setVisibility(View.VISIBLE);
			call_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent mainIntent;
			        mainIntent = new Intent(Traffic_flow.this, WriteSms.class);
			        mainIntent.putExtra("headerIcone", "Z");
			        mainIntent.putExtra("headerText",getResources().getString(R.string.call_button_text_sms));
			        mainIntent.putExtra("mainText", call_sms.getText().toString());
			        startActivity(mainIntent);
				}

				});
		}

	}

	// Returns the first geocoder match as its address lines joined with trailing spaces. It
	// returns "" when there is no match or the lookup throws IOException.
	private String ConvertPointToLocation(double POINT_LATITUDE, double POINT_LONGITUDE) {
        String address = "";
        Geocoder geoCoder = new Geocoder(con , Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(POINT_LATITUDE, POINT_LONGITUDE, 1);

            if (addresses.size() > 0) {
                for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
                    address += addresses.get(0).getAddressLine(index) + " ";
            }
        }
        catch (IOException e) {e.printStackTrace();}

        return address ;
    }
	
	public void locateMe() {

		// tracking is set even when no fix is available yet. It is not set when the map is missing
		// or GPS is off.
		if (map != null && locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Location loc = map.getMyLocation();
			tracking = true;
			if (loc != null) {
				LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 12), 1333, null);
			}
		}
	}

	public void locateMyCar() {
		if (locationLat != 0 && locationLng != 0) {
			Intent i = new Intent(this, Parking.class);
			i.putExtra("locationLat", locationLat);
			i.putExtra("locationLng", locationLng);
			startActivityForResult(i, 1);
		} else {
			// The error screen is started from a new thread; only startActivity runs there.
			Thread t = new Thread() {
				@Override
				public void run() {
					Intent mainIntent = new Intent(Traffic_flow.this, Notification.class);
					mainIntent.putExtra("headerIcone", "r");
					mainIntent.putExtra("headerText", "Napaka");
					mainIntent.putExtra("mainText",
							"Lokacije ni mogoče pridobiti, preverite ali imate vključen GPS. Prosim poskusite ponovno čez nekaj sekund.");
					startActivity(mainIntent);
				}

			};
			t.start();
		}
	}

	public void getNavigation() {
		Intent i = new Intent(con, SetNavigation.class);
		startActivity(i);

	}

	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode,resultCode,intent);
		// Request 30 returns a picked image. It is written twice to the cache, first at full size
		// and then as an 80 dp square thumbnail, before setLayout is called.
		if(resultCode==RESULT_OK && requestCode==30){
		Uri selectedImageUri = intent.getData();
		Bitmap bitmapSet = null;
		try {
			bitmapSet = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bitmapSet != null) {
			
			File originalCacheDir = new File(this.getBaseContext().getCacheDir(),"");
			File originalFile = new File(originalCacheDir, "picFacebookOriginal");

			FileOutputStream out = null;

			try {

				out = new FileOutputStream(originalFile);
				// JPEG at quality 100, stored under a fixed name, so each pick overwrites the
				// previous file.
				bitmapSet.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			// 80 dp converted to pixels, e.g. 160 px at density 2.0. The thumbnail is
			// center-cropped to that square.
			int Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			bitmapSet = ThumbnailUtils.extractThumbnail(bitmapSet, Size, Size);
			File cacheDir = new File(this.getBaseContext().getCacheDir(),"");
			File f = new File(cacheDir, "picFacebook");
	 
			try {
				
				out = new FileOutputStream(f);
				bitmapSet.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
	 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			setLayout();
		}
		}
		
	// Runs for every request code, including 30 after the image handling above; codes with no case
	// do nothing here.
	switch (requestCode) {
		case 1: {
			// resultCode 1 means the conditions were accepted. Any other result rejects them and
			// closes the activity, unless acceptance was already recorded in this instance.
			if (resultCode != 1 && !mHasAgreedWithConditions) {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", 0).edit();
				editor.putBoolean(MENU_Main.condAgreementVersion, false);
				editor.commit();
				Toast.makeText(Traffic_flow.this, R.string.all_conditionsofuse_reject_message, Toast.LENGTH_LONG).show();
				finish();
			} else {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", 0).edit();
				editor.putBoolean(MENU_Main.condAgreementVersion, true);
				editor.commit();
				mHasAgreedWithConditions = true;

			}
			break;
		}

		case 2: {
			// resultCode 1 means an email was entered. The flag is saved and the member form
			// opens; otherwise the flag is cleared and the activity closes.
			if (resultCode == 1) {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", 0).edit();
				editor.putBoolean(MENU_Main.condEnteredMail, true);
				editor.commit();

				Intent mainIntent = new Intent(Traffic_flow.this, MEMBER_MainForm.class);
				startActivity(mainIntent);

			} else {
				SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", 0).edit();
				editor.putBoolean(MENU_Main.condEnteredMail, false);
				editor.commit();
				Toast.makeText(Traffic_flow.this, R.string.all_enter_email_reject_message, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}
		case 3 : {
			// At most one panel is closed, checked in the order profile, road-help, call, layers.
			// Nothing is closed while NET is null.
			if (NET != null) {

				if (visible_profile_layout) {

					clicker.setVisibility(View.GONE);

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);

					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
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
				} else if (visible_roadhelp_layout) {

					clicker.setVisibility(View.GONE);

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);

					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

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
				} else if (visible_call_layout) {

					// The call panel is the only one closed without hiding clicker.
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							call_layout.clearAnimation();

							ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(call_layout
									.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							call_layout.setLayoutParams(layoutParams);
						}
					});

					ViewGroup.MarginLayoutParams mainMarginParams = new ViewGroup.MarginLayoutParams(main_layout.getLayoutParams());
					mainMarginParams.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainMarginParams);
					main_layout.setLayoutParams(mainLayoutParams);

					call_layout.startAnimation(ani);

					visible_call_layout = false;
				} else if (visible_layers_layout) {

					clicker.setVisibility(View.GONE);

					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);

					ani.setFillEnabled(false);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							layers_layout.clearAnimation();

							ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layers_layout
									.getLayoutParams());
							marginParams.setMargins(0, 0, 0, 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
							layers_layout.setLayoutParams(layoutParams);
						}
					});
					layers_layout.startAnimation(ani);

					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in_main);
					main_layout.startAnimation(anima);

					visible_layers_layout = false;
				}
			}
			// Adverts are shown for request 3 whether or not a panel was closed.
			showAdverts();
			break;
		}
		
		default:
			break;
		}

	}
}
