/*
 * Shows an SMS text for editing, with a header icon and title taken from the starting Intent, and
 * on confirm returns to Traffic_flow with the edited text in its static updateSms and smsText
 * fields. Utils empties the static cache of android.text.TextLine through reflection when the
 * screen opens and again on confirm.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class WriteSms extends Activity {
	
	Context con;
	Intent lastIntent;
	Typeface typeFace;
	
	NumberPicker day;
	NumberPicker month;
	NumberPicker year;

	public static final String PREFS_NAME = "AmzsSettings";
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.write_sms);
		
		WindowManager wm = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		
		con = getBaseContext();

		lastIntent = getIntent();
		String headerIcone = lastIntent.getStringExtra("headerIcone");
		String headerText = lastIntent.getStringExtra("headerText");
		// Must be present: a missing extra is null, and the contains call below then throws.
		final String mainText = lastIntent.getStringExtra("mainText");

		// Icon font, so the header icon and close texts are drawn as glyphs.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		final TextView notification_header_close = (TextView)findViewById(R.id.notification_header_close);
		notification_header_close.setTypeface(typeFace);
		
		notification_header_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Close window onclick
				WriteSms.this.finish();
			}
		});
		
		final TextView notification_header_icone = (TextView)findViewById(R.id.notification_header_icone);
		notification_header_icone.setTypeface(typeFace);
		notification_header_icone.setText(headerIcone); 
		
		final TextView notification_header_text = (TextView)findViewById(R.id.notification_header_text);
		notification_header_text.setText(headerText);
		
		final EditText notification_main_text = (EditText)findViewById(R.id.notification_main_text);
		
		// Text that contains the sms_hint string is shown as a hint, leaving the field empty; any
		// other text is prefilled for editing.
		if(mainText.contains(getResources().getString(R.string.sms_hint))) {
			notification_main_text.setHint(mainText);
		} else {
			notification_main_text.setText(mainText);
		}
		
		
		Utils.clearTextLineCache();
		
		final RelativeLayout notification_confirm = (RelativeLayout)findViewById(R.id.notification_confirm);
		notification_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.clearTextLineCache();
				
				//Return to Traffic_flow and hand over the SMS text
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				// If Traffic_flow is already in the task, the activities above it, this one
				// included, are finished and the existing one is brought back.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				WriteSms.this.startActivity(intent);
				// Set right after startActivity in the same click handler on the main thread, so
				// both fields are in place before Traffic_flow resumes.
				Traffic_flow.updateSms = true;
				Traffic_flow.smsText = notification_main_text.getText().toString();
				
			}
		});
		
		
		
	}
	
	//Clears the static cache of android.text.TextLine through reflection
	public static class Utils {
		    /**
		     * Null when the field cannot be found; clearTextLineCache then does nothing.
		     */
		    private static final Field TEXT_LINE_CACHED;
		    static {
		        Field textLineCached = null;
		        try {
		        	textLineCached = Class.forName("android.text.TextLine").getDeclaredField("sCached");
		        	// Lets get read the field whatever its declared access.
		        	textLineCached.setAccessible(true);
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		        TEXT_LINE_CACHED = textLineCached;
		    }
	
		    /**
		     * This method clears the TextLine cache.
		     */
		    public static void clearTextLineCache() {
		        if (TEXT_LINE_CACHED != null) {
		            Object cached = null;
		            try {
		                // A null target reads the static field; a failed read leaves cached null
		                // and skips the clearing.
		                cached = TEXT_LINE_CACHED.get(null);
		            } catch (Exception ignored) {
		            }
		            if (cached != null) {
		                // Array.getLength and Array.set work on any array type; each slot is set
		                // to null.
		                for (int i = 0, size = Array.getLength(cached); i < size; i++) {
		                    Array.set(cached, i, null);
		                }
		            }
		        }
		    }
	
		    /**
		     * Private constructor: Utils only offers static members.
		     */
		    private Utils() {
		    }
		
	}
	
}
