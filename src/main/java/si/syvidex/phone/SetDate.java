/*
 * Shows a screen at 90% of the display width where the user picks a day, month and year on three
 * NumberPickers, preset from the launching intent's day, month and year extras. Confirming passes
 * the three values to AddViechle.setChangedDate when the add extra is 1 and to
 * EditVehicle.setChangedDate otherwise, then finishes. The close icon finishes without passing
 * anything. The pickers' divider and text colours are changed through reflection on NumberPicker's
 * private fields.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class SetDate extends Activity{
	

	Intent lastIntent;
    Context con;
    Typeface typeFace;
    
    public static final String PREFS_NAME = "AmzsSettings";
    SharedPreferences mPrefs;
    SharedPreferences.Editor mPrefsEditor;
    NumberPicker day, month, year;
    
     

    @SuppressLint("NewApi")
	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.set_date);		
 		
 		Display display = getWindowManager().getDefaultDisplay();
 		RelativeLayout IntroContent1 = (RelativeLayout)findViewById(R.id.IntroContent1);
 		// For example, a 720-pixel-wide display gives the content 648 pixels.
 		IntroContent1.getLayoutParams().width = (int) (display.getWidth()*.9);
 		con = getBaseContext();
		lastIntent = getIntent();

 		
 		// Icon font used by the close and header text views.
 		typeFace = Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");
 		
		mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		
 		// "Zapri" ikona
 		TextView settime_header_close = (TextView) findViewById (R.id.settime_header_close);
 		settime_header_close.setTypeface(typeFace);
 		settime_header_close.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 SetDate.this.finish();

             }

         });
 		        
        // naslovna ikona
 		TextView settime_header_icone = (TextView) findViewById (R.id.settime_header_icone);
 		settime_header_icone.setTypeface(typeFace);
 		// Declared final so the confirm listener below can read its extras.
 		final Intent in = getIntent();
 		
 		   day = (NumberPicker) findViewById(R.id.day);
 	 	   month = (NumberPicker) findViewById(R.id.month);
 	 	   year = (NumberPicker) findViewById(R.id.year);
		     
		   // set max min values etc
		   day.setMinValue(1);
		   // The day range is the same for every month, so any day from 1 to 31 can be confirmed
		   // with any month.
		   day.setMaxValue(31);
		   day.setValue(in.getIntExtra("day", 1));
	
		   month.setMinValue(1);
		   month.setMaxValue(12);
		   // The labels replace the numbers on screen only; getValue still returns 1 to 12.
		   month.setDisplayedValues(new String[] { "JAN", "FEB", "MAR",
	                "APR", "MAJ", "JUN", "JUL", "AVG", "SEP", "OKT", "NOV", "DEC" });
		   month.setValue(in.getIntExtra("month", 1));
		   
		   year.setMinValue(1975);
		   // The last year lies four years past the current one.
		   year.setMaxValue(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 4);
		   // Without a year extra the picker starts at 2016.
		   year.setValue(in.getIntExtra("year", 2016));
		   
		   
		   setDividerColor(day);
		   setDividerColor(month);
		   setDividerColor(year);
		   
		   setNumberPickerTextColor(day);
		   setNumberPickerTextColor(month);
		   setNumberPickerTextColor(year);
        
		   RelativeLayout settime_confirm = (RelativeLayout) findViewById (R.id.settime_confirm);
    	   settime_confirm.setOnClickListener(new View.OnClickListener() {
              	 @Override
                 public void onClick(View v) {
              		 // A missing add extra counts as 0, so EditVehicle is the default target.
              		 if(in.getIntExtra("add", 0)==1){
              			AddViechle.setChangedDate(day.getValue(), month.getValue(), year.getValue());
              		 }else{
              			EditVehicle.setChangedDate(day.getValue(), month.getValue(), year.getValue());
              		 }
              		 
              		SetDate.this.finish();

	           }

        });        
 	}
 
 /**
  * Swaps the private mSelectionDivider drawable for a yellow one; if no such field exists the loop
  * ends with no change, and reflection errors are only printed.
  */
 private void setDividerColor(NumberPicker picker) {

	    java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	    for (java.lang.reflect.Field pf : pickerFields) {
	        if (pf.getName().equals("mSelectionDivider")) {
	            pf.setAccessible(true);
	            try {
	            	ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.yellow));
	            	pf.set(picker, colorDrawable);
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (Resources.NotFoundException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            }
	            // Only one field can match the name, so the search stops at the first hit.
	            break;
	        }
	    }
	}
 
 
 /**
  * Turns both the wheel's drawn numbers, through the private mSelectorWheelPaint, and the editable
  * centre field blue; reflection failures are ignored and the default colours stay.
  */
 private void setNumberPickerTextColor(NumberPicker numberPicker )
 {
     final int count = numberPicker.getChildCount();
     for(int i = 0; i < count; i++){
         View child = numberPicker.getChildAt(i);
         if(child instanceof EditText){
             try{
                 Field selectorWheelPaintField = numberPicker.getClass()
                     .getDeclaredField("mSelectorWheelPaint");
                 selectorWheelPaintField.setAccessible(true);
                 ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(getResources().getColor(R.color.blue));
                 ((EditText)child).setTextColor(getResources().getColor(R.color.blue));
                 // Redraws so the wheel picks up the new paint colour.
                 numberPicker.invalidate();
             }
             catch(NoSuchFieldException e){
             }
             catch(IllegalAccessException e){
             }
             catch(IllegalArgumentException e){
             }
         }
     }
 }
}
