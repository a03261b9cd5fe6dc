/*
 * Shows a parking popup that saves the position passed in by the launching intent, or toggles
 * showing the saved spot on the Traffic_flow screen. Coordinates are saved to the "AmzsSettings"
 * preferences as strings and read back when the show button is pressed. The static
 * Traffic_flow.show_parking_place flag is shared state: it sets this popup's button label, and
 * this popup flips or clears it before leaving. Each outcome either opens a Notification activity
 * or restarts Traffic_flow with the saved coordinates.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.location.Criteria;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Parking extends Activity {
 
    TextView show_parking_spot;
    /**
     * Filled once in onCreate from the intent extras and read later by the save button's handler.
     */
    double locationLat, locationLng;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.parking_layout_popup);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    	    Window window = this.getWindow();
    	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	    window.setStatusBarColor(this.getResources().getColor(R.color.gold));
        }
         
        // The header close and icon views draw their glyphs from this asset font, so their text
        // must match characters in it.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf"); 
        final TextView parking_header_close = (TextView) findViewById(R.id.parking_header_close);
        parking_header_close.setTypeface(typeFace);
        parking_header_close.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		
        		// Closing the popup clears the shared flag, so Traffic_flow no longer treats the
        		// parking spot as shown.
        		Traffic_flow.show_parking_place = false;
        		finish();
        	}
        });
        
        final TextView parking_header_icone = (TextView) findViewById(R.id.parking_header_icone);
        parking_header_icone.setTypeface(typeFace);
       
        Intent thisIntent = getIntent();			
        // Missing extras default to 0, which the save handler rejects as no position.
        locationLat = thisIntent.getDoubleExtra("locationLat", 0);
        locationLng = thisIntent.getDoubleExtra("locationLng", 0);
        
        Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT );
		criteria.setCostAllowed(false);
         
		TextView save_parking_sport = (TextView) findViewById(R.id.save_parking_sport);
        save_parking_sport.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		
        		double myLat = locationLat;
        		double myLon = locationLng;
        		
        		// Only strictly positive values count as a fix, so a coordinate of 0 from a
        		// missing extra, or any negative one, gives the error notification instead.
        		if (myLat > 0 && myLon > 0)
        		{
					// Stored as strings because the show handler reads them back with
					// Double.parseDouble.
					String lat1 = Double.toString(myLat);
					String lon1 = Double.toString(myLon);
        			SharedPreferences pref = getSharedPreferences("AmzsSettings", MODE_PRIVATE); 
        			Editor editor = pref.edit(); 
        			editor.putString("parking_lat", lat1);
        			editor.putString("parking_lon", lon1);
        			
        			// commit writes synchronously, so the values are stored before the
        			// notification opens and the popup closes.
        			editor.commit();
        			
        			Intent intent = new Intent(Parking.this, si.syvidex.phone.Notification.class);
        			intent.putExtra("headerIcone", "a");
        			intent.putExtra("headerText", "Potrdilo");
              		intent.putExtra("mainText", "Va\u0161a lokacija je shranjena.");
              		startActivity(intent);
              		
              		// Only a successful save closes the popup; on failure it stays open so the
              		// user can press save again.
              		finish();
        		} else {
        			Intent intent = new Intent(Parking.this, si.syvidex.phone.Notification.class);
        			
        			intent.putExtra("headerIcone", "r");
        			intent.putExtra("headerText", "Napaka");
              		intent.putExtra("mainText", "Lokacije ni mogo\u010de pridobiti, preverite ali imate vklju\u010den GPS. Prosim poskusite ponovno \u010dez nekaj sekund.");
              		startActivity(intent);
        		}
        	}
        });
        
        show_parking_spot = (TextView)findViewById(R.id.show_parking_spot);
		
        // The label reflects the current flag, so when the spot is already shown this button hides
        // it instead.
        if (Traffic_flow.show_parking_place) {
			
			show_parking_spot.setText("Po\u010disti lokacijo");
		} else {
			show_parking_spot.setText("Poka\u017ei lokacijo");
		}
		
		show_parking_spot.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		
        		SharedPreferences mySharedPreferences = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
        		
        		// With nothing saved, the "0.0" default parses to 0 and fails the check below,
        		// giving the error notification.
        		double parking_lat = Double.parseDouble(mySharedPreferences.getString("parking_lat", "0.0"));
                double parking_lon = Double.parseDouble(mySharedPreferences.getString("parking_lon", "0.0"));
                
                if (parking_lat > 0 && parking_lon > 0)
                {
                	Intent intent = new Intent(Parking.this, si.syvidex.phone.Traffic_flow.class);
    				
    				intent.putExtra("lat", parking_lat);
    				intent.putExtra("lon", parking_lon);
    				// The flag is flipped before Traffic_flow starts, so that screen receives the
    				// new show or hide state along with the coordinates.
    				if (Traffic_flow.show_parking_place)
    				{
    					Traffic_flow.show_parking_place = false;
    				} else {
    					Traffic_flow.show_parking_place = true;
    				}
    				// If a Traffic_flow instance is already in the task, CLEAR_TOP removes the
    				// activities above it instead of stacking a second copy.
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				
    				startActivity(intent);
                    finish();
                } else {
                	Intent intent = new Intent(Parking.this, si.syvidex.phone.Notification.class);
        			
        			intent.putExtra("headerIcone", "r");
        			intent.putExtra("headerText", "Napaka");
              		intent.putExtra("mainText", "Lokacija parkiranja ni znana.");
              		startActivity(intent);
                }
        	}
        });
    }
	
	/**
	 * Back clears the flag exactly as the close button does.
	 */
	public void onBackPressed()
	{
	   Traffic_flow.show_parking_place = false;
	   finish();
	}
}
