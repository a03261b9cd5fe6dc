/*
 * Base activity that other screens extend for shared behaviour: a broadcast receiver for clock and
 * connectivity events, an options menu whose items start the about, conditions and preferences
 * screens, and dialogs built on one alert layout. The receiver is created in onStart, registered
 * through setHeader and in onResume, and unregistered in onStop. Subclasses react when a
 * connectivity broadcast reports an active network by overriding onInternetOnlineHandler. The
 * dialog helpers show a message from a resource id or a plain string and can run caller listeners
 * before dismissing.
 */
package si.syvidex.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class ALL_Activity extends Activity {
	private String mFormat;
	/**
	 * Holds the current time; updateTime refreshes it, and a timezone change replaces it so its
	 * zone matches the device again.
	 */
	private Calendar mCalendar;
	/**
	 * Created in setHeader; runnables posted from the receiver run on the thread that created it,
	 * which is the main thread when setHeader runs from onStart.
	 */
	private Handler mHandler;
	private IntentFilter mFilter;
	/**
	 * Assigned in onStart just before setHeader registers it with mFilter, so onStart must run
	 * before setHeader.
	 */
	public BroadcastReceiver mIntentReceiver;
	/**
	 * When false, updateTime leaves mCalendar unchanged; it starts true and nothing in this class
	 * changes it.
	 */
	private boolean mLive = true;
	
	/**
	 * Handler, calendar and filter are created before registerReceiver, so a broadcast arriving
	 * right after registration finds them ready.
	 */
	protected void setHeader(){
			mHandler = new Handler();
			mFormat = getApplicationContext().getString(R.string.header_time_format);
			mCalendar = Calendar.getInstance();
			mFilter = new IntentFilter();
		    // TIME_TICK arrives once a minute; TIME_CHANGED and TIMEZONE_CHANGED cover manual
		    // clock or zone edits; dock and connectivity events share the same receiver.
		    mFilter.addAction(Intent.ACTION_TIME_TICK);
		    mFilter.addAction(Intent.ACTION_TIME_CHANGED);
		    mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		    mFilter.addAction(Intent.ACTION_DOCK_EVENT);
		    mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		    registerReceiver(mIntentReceiver, mFilter);
		    // Sets the calendar now instead of waiting up to a minute for the first tick.
		    updateTime();
    	}
	
	private void updateTime() {
    	if (mLive){
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    	}
	}
	
	/**
	 * Returns true only when an active network exists and reports both available and connected;
	 * any exception, such as a failed service lookup, gives false instead of propagating.
	 */
	public boolean isOnline() {
        boolean connected = false;
        try{
        	ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo netInfo = cm.getActiveNetworkInfo();
        	if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
        		connected = true;
        		}
        	}catch(Exception e) {
        		connected = false;
        		}
        
         return connected;
	}
	
	 protected void onStart(){
		 super.onStart();
		 mIntentReceiver = new BroadcastReceiver() {
		      public void onReceive(Context context, Intent intent) {
		          String action = intent.getAction();
		          if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
		              // A Calendar keeps the zone it was created with, so setTimeInMillis alone
		              // would keep the old zone; getInstance picks up the new default.
		              mCalendar = Calendar.getInstance();
		          }
		          if (Intent.ACTION_TIME_TICK.equals(action) ||
		                  Intent.ACTION_TIME_CHANGED.equals(action)) {
		              // Posting defers the update until after onReceive returns, on the handler's
		              // thread.
		              mHandler.post(new Runnable() {
		                  public void run() {
		                      updateTime();
		                  }
		              });
		          }
		          if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
		        	  ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		        	  NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		        	  // Any non-null active network triggers the hook, even one not yet connected,
		        	  // because isConnected is not checked here as it is in isOnline.
		        	  if(activeNetInfo != null){
		        		  onInternetOnlineHandler();
		        	  }
		          }
		      }
		 };
		    setHeader();
	 }
	 
	 /**
	  * Empty by default; subclasses override it to act when a connectivity broadcast reports an
	  * active network.
	  */
	 protected void onInternetOnlineHandler(){
		 
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.option_menu, menu);
	        return true;
	}
	 
	 /**
	  * All six items are hidden and disabled, so this activity shows no menu entries unless a
	  * subclass overrides this. findItem returns null for an id the menu lacks, so option_menu
	  * must define all six or this throws.
	  */
	 public boolean onPrepareOptionsMenu(Menu menu) {
	    	super.onPrepareOptionsMenu(menu);
	    	MenuItem item1 = menu.findItem(R.id.about);
	    	item1.setVisible(false);
	    	item1.setEnabled(false);
	    	
	    	MenuItem item2 = menu.findItem(R.id.conditions);
	    	item2.setVisible(false);
	    	item2.setEnabled(false);
	    	
	    	MenuItem item3 = menu.findItem(R.id.prefs);
	    	item3.setVisible(false);
	    	item3.setEnabled(false);
	    	
	    	MenuItem item4 = menu.findItem(R.id.editData);
	    	item4.setVisible(false);
	    	item4.setEnabled(false);
	    	
	    	MenuItem item5 = menu.findItem(R.id.refreshData);
	    	item5.setVisible(false);
	    	item5.setEnabled(false);
	    	
	    	MenuItem item6 = menu.findItem(R.id.mydatainbox);
	    	item6.setVisible(false);
	    	item6.setEnabled(false);
	    	return true;
	    }
	    	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item){
	    	// Ids not matched here, such as editData, refreshData and mydatainbox, go to the
	    	// superclass, which returns false unless a subclass handles them.
	    	switch (item.getItemId()){
	    	
	    	
	    	case R.id.conditions:
	    		Intent conditions = new Intent(this, ALL_ConditionsOfUse.class);
	    		startActivity(conditions);
	    		return true;
	    	
	    	case R.id.about:
	    		Intent showCard = new Intent(this, ALL_AboutCard.class);
	    		startActivity(showCard);
	    		return true;
	    	
	    	case R.id.prefs:
	    		Intent prefsX = new Intent(this, ALL_Prefs.class);
		    	startActivity(prefsX);
	    		return true;
	    		
	    	default:
	    		return super.onOptionsItemSelected(item);
	    	}
	    }
	 
	 @Override
	    protected void onResume(){
	        super.onResume();
	        registerReceiver(mIntentReceiver, mFilter);
	    }

	    @Override
	    protected void onPause(){
	        super.onPause();
	    }
	    
	    @Override
	    protected void onStop(){
	    	super.onStop();
	    	// Balances the registration made during onStart and onResume.
	    	unregisterReceiver(mIntentReceiver);
	    }
	    
	    protected String getMyPhoneNumber(){
	    	TelephonyManager mTelephonyMgr;
	    	mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
	    	// Gives null when no telephony service exists; getLine1Number itself can also return
	    	// null or an empty string when the number is not known.
	    	return mTelephonyMgr != null ? mTelephonyMgr.getLine1Number() : null;
	    }
	    
	    /**
	     * Shows the message from a string resource; the OK button only dismisses the dialog.
	     */
	    protected void okDialog(int message){
	     	final Dialog d = new Dialog(ALL_Activity.this,R.style.AmzsDialog);
	     	d.setContentView(R.layout.all_dialog_alert);
	     	d.show();
	     	TextView tv = (TextView) d.findViewById(R.id.text_content);
	     	tv.setText(message);
	      	Button close_btn = (Button) d.findViewById(R.id.ok_button);
	      	close_btn.setOnClickListener(new OnClickListener() {
	      		public void onClick(View v) {
	      			d.dismiss();
	      			}
	        	});
	    }
	    
	    /**
	     * OK opens the wireless settings screen and then dismisses; cancel only dismisses because
	     * no cancel listener is passed.
	     */
	    protected void turnOnInternetDialog(){
	    	OnClickListener okListener = new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    	Intent internetSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(internetSettings);
	    		}
	    };
	    customDialog(R.string.turn_on_internet, okListener, null);
	    }
		
	    
	    /**
	     * Both buttons come from the shared alert layout. Cancel is made visible here, while the
	     * okDialog variants leave it as the layout sets it.
	     */
	    protected void customDialog(int message, final View.OnClickListener okListener, final View.OnClickListener cancelListener){
	     	final Dialog d = new Dialog(ALL_Activity.this,R.style.AmzsDialog);
	     	d.setContentView(R.layout.all_dialog_alert);
	     	d.show();
	     	TextView tv = (TextView) d.findViewById(R.id.text_content);
	     	tv.setText(message);
	      	Button ok_btn = (Button) d.findViewById(R.id.ok_button);
	      	if(okListener != null){
	      	ok_btn.setOnClickListener(new OnClickListener() {
	      		public void onClick(View v) {
	      			okListener.onClick(v);
	      			d.dismiss();
	      			}
	        	});
	      	}else {
	      		// With no okListener the OK button does nothing and the dialog stays open, so only
	      		// cancel closes it.
	      		ok_btn.setOnClickListener(new OnClickListener() {
	          		public void onClick(View v) {
	          			}
	            	});
	      	}
	      	Button cancel_btn = (Button) d.findViewById(R.id.cancel_button);
	      	cancel_btn.setVisibility(View.VISIBLE);
	      	cancel_btn.setOnClickListener(new OnClickListener() {
	      		public void onClick(View v) {
	      			if(cancelListener != null){
	      			cancelListener.onClick(v);
	      			}
	      			// Cancel always dismisses, after running cancelListener when one is given.
	      			d.dismiss();
	      			}
	        	});
	    }
	 
	    
	    /**
	     * Same as the resource-id variant, but takes the message text directly.
	     */
	    protected void okDialog(String message){
	     	final Dialog d = new Dialog(ALL_Activity.this,R.style.AmzsDialog);
	     	d.setContentView(R.layout.all_dialog_alert);
	     	d.show();
	     	TextView tv = (TextView) d.findViewById(R.id.text_content);
	     	tv.setText(message);
	      	Button close_btn = (Button) d.findViewById(R.id.ok_button);
	      	close_btn.setOnClickListener(new OnClickListener() {
	      		public void onClick(View v) {
	      			d.dismiss();
	      			}
	        	});
	    }
	    
	    /**
	     * Returned without being shown, so the caller shows it. setCancelable(false) stops the
	     * back key from closing it, so the caller must also dismiss it.
	     */
	    protected Dialog customProgressDialog(){
	     	final Dialog progressDialog = new Dialog(ALL_Activity.this,R.style.AmzsDialog);
	     	progressDialog.setContentView(R.layout.all_dialog_progress);  
	     	TextView tv = (TextView) progressDialog.findViewById(R.id.text_content2);
			tv.setText("nalagam ...");
			progressDialog.setCancelable(false);
			return progressDialog;
	    }

	    /**
	     * Turns escaped tags into real HTML for display. Example:
	     * "&lt;STRONG&gt;Hi&lt;/STRONG&gt;" becomes "<b>Hi</b>". A null input throws.
	     */
	    public static String CorrectHtml(String inpStr){
			String outStr;
			
			// replaceAll treats its first argument as a regex; these patterns contain no regex
			// metacharacters, so they match literally.
			outStr = inpStr.replaceAll("&lt;STRONG&gt;", "<b>");
			outStr = outStr.replaceAll("&lt;/STRONG&gt;", "</b>");
			outStr = outStr.replaceAll("&lt;BR&gt;", "<br>");
			// Opening paragraph tags are dropped and closing ones become two breaks, which gives
			// the spacing between paragraphs.
			outStr = outStr.replaceAll("&lt;P&gt;", "");
			outStr = outStr.replaceAll("&lt;/P&gt;", "<br><br>");
			// Only the opening of a link is matched, so its attributes stay; the final "&gt;" pass
			// closes the tag. Example: "&lt;A href=x&gt;" becomes "<a href=x>".
			outStr = outStr.replaceAll("&lt;A ", "<a ");
			outStr = outStr.replaceAll("&lt;/A&gt;", "</a>");
			// A list item becomes a line break and a dash; its closing tag becomes a real </li>.
			outStr = outStr.replaceAll("&lt;LI&gt;", "<br> - ");
			outStr = outStr.replaceAll("&lt;/LI&gt;", "</li>");
			outStr = outStr.replaceAll("&lt;UL&gt;", "<ul>");
			outStr = outStr.replaceAll("&lt;/UL&gt;", "</ul>");
			// Must run last: earlier, it would change "&gt;" in the tag patterns above so they no
			// longer match. Tags not listed keep their escaped "&lt;".
			outStr = outStr.replaceAll("&gt;", ">");

			return outStr;
		}
	    
}
