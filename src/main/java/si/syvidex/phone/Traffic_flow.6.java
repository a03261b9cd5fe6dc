package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.MapActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class Traffic_flow extends MapActivity implements LocationListener, GetParkingLots.AsyncResponse,
		SOAP_Traffic_Event.AsyncResponse, GetAutoCamps.AsyncResponse {
	public static GoogleMap map;
	public static String passedAdvertJson = null; 
	public static LatLng NET = null; 
	RelativeLayout main_layout;
	RelativeLayout call_layout = null;
	LinearLayout advert_layout = null;
	Context con;
	SharedPreferences mPrefs;
	static SharedPreferences.Editor edit;
	LatLng myCurrentView = null;
	boolean visible_call_layout = false;
	boolean visible_advert_layout = false;
	boolean trafficEvent = false;
	boolean amzsEvent = false;
	String trafficEventTitle = null;
	String trafficEventText = null;
	String trafficEventTextGroup = null;
	// Static; 0 means no event image, and the icon fallback uses it only when it is non-zero.
	static int trafficEventImage = 0;
	// Pixel offset of the advert panel, used for its margins and for the main layout's bottom
	// margin.
	int heighte = 0;
	Typeface typeFace;
	ImageView advert_header_icone;
	
	private Handler mHandler;
	private String iconAdvertPushup;
	
	// Runs only when passedAdvertJson is set; centres the map on NET, hides the call panel, slides
	// the advert panel up and fills it from the traffic event fields or from the advert JSON.
	private void showAdverts() {
		if(passedAdvertJson != null){
			if (NET != null) {
				// The camera target is saved only when nothing is saved yet, so repeated calls
				// keep the view from before the first advert; both close handlers restore it and
				// reset it to null.
				if (myCurrentView == null) {
					myCurrentView = map.getCameraPosition().target;
				}
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(NET, 17), 1000, null);
			}
			if(visible_call_layout){
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out);
				// The resting position is applied through layout params in onAnimationEnd, not
				// kept by the animation itself.
				ani.setFillEnabled(false);
				ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation){
				// Animation is over - take care of things
					call_layout.clearAnimation();
					MarginLayoutParams marginParams = new MarginLayoutParams(call_layout.getLayoutParams());
				    marginParams.setMargins(0, 0, 0, 0);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    call_layout.setLayoutParams(layoutParams);
				}
				@Override public void onAnimationStart(Animation animation){}
				@Override public void onAnimationRepeat(Animation animation){}
				});
				// The main layout margins are reset at once, before the call panel finishes
				// sliding out.
				MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
			    marginParams.setMargins(0, 0, 0, 0);
			    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			    main_layout.setLayoutParams(layoutParams);
				call_layout.startAnimation(ani);
				visible_call_layout = false;
			}
			if(!visible_advert_layout){
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in);
				ani.setFillEnabled(false);
				ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation){
					int result = 0;
					// Status bar height is looked up by name; if the resource is absent, result
					// stays 0 and the full heighte is used.
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						result = getResources().getDimensionPixelSize(resourceId);
					}
					advert_layout.clearAnimation();
					MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
				    // The advert panel is moved up by heighte with an equal bottom margin, so it
				    // sits higher without changing its height.
				    marginParams.setMargins(0, (-heighte), 0, heighte);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    advert_layout.setLayoutParams(layoutParams);
				    MarginLayoutParams marginParams1 = new MarginLayoutParams(main_layout.getLayoutParams());
					// For example, heighte 400 and a 24 px status bar leave a bottom margin of 376
					// on the main layout.
					marginParams1.setMargins(0, 0, 0, heighte-result);
				    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
				    main_layout.setLayoutParams(layoutParams1);
				}
				@Override public void onAnimationStart(Animation animation){}
				@Override public void onAnimationRepeat(Animation animation){}
				});
				advert_layout.startAnimation(ani);
				visible_advert_layout = true;
			} 
			TextView call_cancel = (TextView)findViewById(R.id.call_cancel);
			call_cancel.setTypeface(typeFace);
			call_cancel.setText("E");
			call_cancel.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out);
					ani.setFillEnabled(false);
					ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation){
						advert_layout.clearAnimation();
						MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
					    marginParams.setMargins(0, 0, 0, 0);
					    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					    advert_layout.setLayoutParams(layoutParams);
					}
					@Override public void onAnimationStart(Animation animation){}
					@Override public void onAnimationRepeat(Animation animation){}
					});
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
				    marginParams.setMargins(0, 0, 0, 0);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    main_layout.setLayoutParams(layoutParams);
					advert_layout.startAnimation(ani);
					visible_advert_layout = false;
					// Cancel keeps NET, so a later call moves the camera back to the same point.
					map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
					myCurrentView = null;
				}
			});	
			RelativeLayout advert_header = (RelativeLayout)findViewById(R.id.advert_header);
			advert_header.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					//ignore this event
				}
			});
			RelativeLayout adverts_layout = (RelativeLayout)findViewById(R.id.adverts_layout);
			adverts_layout.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					//ignore this event
				}
			});
			TextView advert_header_text = (TextView)findViewById(R.id.advert_header_text);
			TextView advert_header_text_small = (TextView)findViewById(R.id.advert_header_text_small);
			TextView call_location = (TextView)findViewById(R.id.call_location_pushup);
			TextView call_info = (TextView)findViewById(R.id.call_info_pushup);
			TextView call_info_text = (TextView)findViewById(R.id.call_info_text);
			TextView advert_header_close = (TextView)findViewById(R.id.advert_header_close);
			advert_header_close.setTypeface(typeFace);
			advert_header_close.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v){
					Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out);
					ani.setFillEnabled(false);
					ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation){
						advert_layout.clearAnimation();
						MarginLayoutParams marginParams = new MarginLayoutParams(advert_layout.getLayoutParams());
					    marginParams.setMargins(0, 0, 0, 0);
					    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					    advert_layout.setLayoutParams(layoutParams);
					}
					@Override public void onAnimationStart(Animation animation){}
					@Override public void onAnimationRepeat(Animation animation){}
					});
					MarginLayoutParams marginParams = new MarginLayoutParams(main_layout.getLayoutParams());
				    marginParams.setMargins(0, 0, 0, 0);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
				    main_layout.setLayoutParams(layoutParams);
					advert_layout.startAnimation(ani);
					visible_advert_layout = false;
					map.animateCamera(CameraUpdateFactory.newLatLng(myCurrentView), 1000, null);
					myCurrentView = null;
					// Unlike cancel, the header close also clears NET, so the next call skips the
					// camera move.
					NET = null;
				}
			});
			TextView like_advert = (TextView)findViewById(R.id.like_advert);
			like_advert.setTypeface(typeFace);
			like_advert.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v) {
					// saved to saved places
					int allPlaces = 0;
					// Takes the first free slot among savedPlaces0 to savedPlaces99; if all 100
					// are taken, allPlaces stays 0 and slot 0 is overwritten.
					for(int i=0; i<100; i++){
						String tempHold = mPrefs.getString("savedPlaces" + i, null);
						if(tempHold==null){
							allPlaces = i;
							break;
						}
					}
					JSONObject js = new JSONObject();
					try {
						JSONObject jSONObject = new JSONObject(passedAdvertJson);
						js.put("nameLocation", jSONObject.optString("BusinessTitle"));
						js.put("address", jSONObject.optString("BusinessSubtitle"));
						js.put("infoText", jSONObject.optString("BusinessPhone"));
						js.put("latitude", NET.latitude);
						js.put("longitude", NET.longitude);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					edit = mPrefs.edit();
					// Written even when parsing failed, holding only the fields put before the
					// exception.
					edit.putString("savedPlaces" + allPlaces, js.toString());
					edit.commit();
				}
			});
			TextView share_advert = (TextView)findViewById(R.id.share_advert);
			share_advert.setTypeface(typeFace);
			share_advert.setOnClickListener(new OnClickListener(){
				@Override 
				public void onClick(View v) {
					Intent i = new Intent(con, Share.class);
					i.putExtra("latShare", NET.latitude);
					i.putExtra("lonShare", NET.longitude);
					startActivity(i);
				}
			});
			TextView adv_location_icone = (TextView)findViewById(R.id.adv_location_icone);
			adv_location_icone.setTypeface(typeFace);
			TextView adv_info_icone = (TextView)findViewById(R.id.adv_info_icone);
			adv_info_icone.setTypeface(typeFace);
			advert_header_icone = (ImageView)findViewById(R.id.advert_header_icone);
			// A traffic event takes precedence over an AMZS event; each flag is cleared once used,
			// so the next call shows the advert layout.
			if(trafficEvent){
				trafficEvent = false;
				adverts_layout.setVisibility(View.GONE);
				advert_header_text.setText(trafficEventTitle);
				call_info_text.setText(trafficEventText);
				// The text becomes visible only when longer than one character.
				if(call_info_text.getText().toString().length()>1){
					call_info_text.setVisibility(View.VISIBLE);
				}
				advert_header_text_small.setVisibility(View.GONE);
				advert_header_icone.setImageResource(trafficEventImage);
			}else if(amzsEvent){
				amzsEvent = false;
				adverts_layout.setVisibility(View.VISIBLE);
				advert_header_text.setText(trafficEventText);
				call_location.setText(trafficEventTitle);
				call_info_text.setText("");
				call_info.setText(trafficEventTextGroup);
				advert_header_text_small.setVisibility(View.GONE);
				advert_header_icone.setImageResource(trafficEventImage);
			}else{
				adverts_layout.setVisibility(View.VISIBLE);
			}
			// Any JSON containing "trafficevent", in any case, skips advert parsing, so the fields
			// set above for events stay.
			if(!(passedAdvertJson.toLowerCase().contains("trafficevent"))){
				try {
					final JSONObject jSONObject = new JSONObject(passedAdvertJson);
					advert_header_text.setText(jSONObject.optString("BusinessTitle"));
					advert_header_text_small.setText(jSONObject.optString("BusinessSubtitle"));
					String bPhone = jSONObject.optString("BusinessPhone");
					// optString gives "" for a missing key, so the phone line is added only when a
					// number is present.
					if(bPhone != null && bPhone.length()>0){
						call_location.setText(jSONObject.optString("OneLineAddress") + "\n" + "Tel: " + jSONObject.optString("BusinessPhone"));
					}else{
						call_location.setText(jSONObject.optString("OneLineAddress"));
					}
					call_info.setText(jSONObject.optString("AdvertTitle"));
					call_info_text.setText(jSONObject.optString("AdvertText"));
					// With no advert text, the text view is hidden and adverts_layout is stretched
					// to fill its parent.
					if(call_info_text.getText().toString().length()<1){
						call_info_text.setVisibility(View.GONE);
						RelativeLayout adverts_layout1 = (RelativeLayout)findViewById(R.id.adverts_layout);
						LinearLayout.LayoutParams paramsAdvert = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						adverts_layout1.setLayoutParams(paramsAdvert);
					}
					//download the advert icon in the background
					new Thread() {
					    public void run() {
					    	try {
					    		
					    		// The name keeps its leading slash, so it joins the files
					    		// directory directly; ".../icons/a.png" gives "/a.png".
					    		iconAdvertPushup = jSONObject.getString("BusinessIconURL").substring(jSONObject.getString("BusinessIconURL").lastIndexOf("/"));
					    		if(iconAdvertPushup != ""){
					    			File advertFile = new File(getFilesDir() + iconAdvertPushup);
									if (!advertFile.exists() || !advertFile.isDirectory()) {
										//download file
										InputStream in = new BufferedInputStream(new URL(jSONObject.getString("BusinessIconURL")).openStream());
										OutputStream out = new BufferedOutputStream(new FileOutputStream(getFilesDir() + iconAdvertPushup));

										// Copies one byte at a time; the buffered streams keep
										// this from hitting the network and disk per byte.
										for (int i; (i = in.read()) != -1;) {
											out.write(i);
										}
										in.close();
										out.close();
										
										// The image is set through mHandler, not from this
										// download thread.
										mHandler.post(mUpdateIcon);
									}else{
										mHandler.post(mUpdateIcon);
									}
					    		}
					    	} catch (Exception e) {
					    		advert_header_icone.setImageResource(R.drawable.map_icon1);
					    		if(trafficEventImage != 0){
					    			advert_header_icone.setImageResource(trafficEventImage);
					    		}
					    		e.printStackTrace();
					    	}
					    }
					}.start();
				} catch (Exception      e) {
					e.printStackTrace();
				}
			}
		}
 	}

	// Decodes the file at the path built from iconAdvertPushup when it runs, the same path the
	// download writes to.
	Runnable mUpdateIcon = new Runnable() {
	    public void run() {
	    	advert_header_icone.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + iconAdvertPushup));
	    }
	};
}
