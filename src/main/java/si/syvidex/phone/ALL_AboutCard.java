/*
 * Shows an about screen whose rows hand off to other apps. Three rows open the phone dialer with a
 * number read from string resources, two open a web link through an app chooser, and a close row
 * ends the activity. All wiring happens once in onCreate after the layout is set, so every
 * findViewById lookup depends on all_about_card defining those ids.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ALL_AboutCard  extends Activity {
	
	@Override
  	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.all_about_card);
    
    	
    	// Status bar colouring exists only from Lollipop on, so older devices keep the default
    	// bar. The translucent flag is cleared and the bar-background flag added first because
    	// setStatusBarColor has no effect without both.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    	      Window window = getWindow();
    	      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	      window.setStatusBarColor(getResources().getColor(R.color.blue));
    	      }
    	
    	LinearLayout mContact1 = (LinearLayout) findViewById(R.id.about1);
	    mContact1.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
				// open the dialer with the contact number prefilled
	    		Intent mDialIntent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + getApplicationContext().getString(R.string.about_contact_number1)));
				// ACTION_DIAL only fills in the number, and the user still has to press call, so
				// no call permission is involved.
				startActivity(mDialIntent);
	    	  }
	    });
	    
	    LinearLayout mContact2 = (LinearLayout) findViewById(R.id.about2);
	    mContact2.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
				// open the dialer with the contact number prefilled
	    		Intent mDialIntent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + getApplicationContext().getString(R.string.about_contact_number2)));
				startActivity(mDialIntent);
	    	  }
	    });
	    
	    LinearLayout mContact3 = (LinearLayout) findViewById(R.id.about3);
	    mContact3.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
				// open the dialer with the contact number prefilled
	    		Intent mDialIntent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + getApplicationContext().getString(R.string.about_contact_number3)));
				startActivity(mDialIntent);
	    	  }
	    });
	    
	    LinearLayout mWebpage1 = (LinearLayout) findViewById(R.id.link1);
	    mWebpage1.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
	    	// The resource string is parsed as the whole URI, so it must carry its own scheme,
	    	// such as http, for a browser to accept the intent.
	    	Intent mShowWebpage= new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.about_webpage_link1)));
	    	// The chooser title is the link text followed by " ...", which shows the user which
	    	// address this row opens.
	    	startActivity(Intent.createChooser(mShowWebpage, getApplicationContext().getString(R.string.about_webpage_link1) + " ..."));
	    	  }
	    });
	    
	    LinearLayout mWebpage2 = (LinearLayout) findViewById(R.id.link2);
	    mWebpage2.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
	    	Intent mShowWebpage= new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.about_webpage_link2)));
	    	startActivity(Intent.createChooser(mShowWebpage, getApplicationContext().getString(R.string.about_webpage_link2) + " ..."));
	    	  }
	    });
	    
	    LinearLayout mCloseBtn = (LinearLayout) findViewById(R.id.close);
	    mCloseBtn.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
	    	// Nothing is passed back; control returns to whichever screen started this card.
	    	finish();	
	    	  }
	    });
    }
}
