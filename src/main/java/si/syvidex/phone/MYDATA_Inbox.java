package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the MyData Inbox screen.
 *
 * Messages are fetched from the web service; when there is no
 * internet connection the cached messages are shown.
 * 
 */
public class MYDATA_Inbox extends ALL_Activity {

	/**
	 * Holds the message that was clicked last. The click listener assigns it before using it.
	 */
	protected MYDATA_InboxMessageItem msgItem;
	Context mContext;
	Dialog progressDialog;
	private TextView mErrorBox;  // What we show if there's a problem
	// Client that handles web service requests.
	private SOAP_MyDataInbox mMyDataInboxSoapClient;
	// Handler and flag used to refresh data (see the Runnable below). 
	final Handler mHandler = new Handler();
	/**
	 * Set when a fetch starts and cleared only in updateMyDataInboxDataWithJson. While it is true,
	 * onInternetOnlineHandler starts no new fetch.
	 */
	private boolean mIsGettingData = false;
	TextView datumTextView;
	// If we need to enable cache for data refresh.
	private boolean mEnableCache;
	// If the screen needs to be refreshed when the Internet goes
	// online again.
	private boolean mAutoRefreshOnInternetOnline = false;

	/**
	 * This static list is replaced on every onCreate. The adapter holds this same list, so
	 * clearing and refilling it and then notifying the adapter is what updates the screen.
	 */
	public static ArrayList<MYDATA_InboxMessageItem> msgItems;
    private ListView listView;
    private MYDATA_InboxMessageItemAdapter itemAdapter;
    
    /**
     * Screen onCreate method.
     * Initializes the Inbox screen.
     * 
     */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydata_inbox);
		
	    // Color the status bar.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = this.getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.blue));
	    }				

		// The dialog is created once here. onPause and updateTrafficData both dismiss it.
		progressDialog = customProgressDialog();
		
		mEnableCache = true;
		mContext = getApplicationContext();
		mErrorBox = (TextView)findViewById(R.id.error_box);
		
		// Handle clicks on the error box (send user to settings to enable wireless).
		mErrorBox.setText(Html.fromHtml(getString(R.string.member_data_nointernet)));
		mErrorBox.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// Open wireless settings if the user clicks on the error box.
	        	Intent i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
	        	startActivity(i);
			}
		});

		datumTextView = (TextView)findViewById(R.id.text_traffic_date);
		datumTextView.setText("");
		datumTextView.setVisibility(View.GONE);
		
		mMyDataInboxSoapClient = new SOAP_MyDataInbox(this);

		// Get the ID for the logged in user.
		MENU_Main.ID_uporabnik = MENU_Main.getUporabnikData(this);

		msgItems = new ArrayList<MYDATA_InboxMessageItem>();
        listView = (ListView) findViewById(R.id.list);
        // Display the items using a custom adapter.
        itemAdapter = new MYDATA_InboxMessageItemAdapter(
                getApplicationContext(),
                R.layout.inbox_list_item,
                msgItems);
        listView.setAdapter(itemAdapter);
        
        // Click logic / listener for messages.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            	// Get the item at this position.
            	msgItem = (MYDATA_InboxMessageItem) listView.getItemAtPosition(pos);
            	// Clicks change the read state only when online. Offline clicks do nothing.
            	if (isOnline()){
                	// Mark message as read (if it wasn't already).
            		if (!msgItem.isChecked()){
                		// toggle is reached only for unread items, so here it always marks the
                		// message as read.
                		msgItem.toggle();
            			// Notify the service that a message was clicked (ie. read).
                		mMyDataInboxSoapClient.updateMyDataInbox(mContext, MENU_Main.ID_uporabnik, msgItem.getId());
                	}
                	itemAdapter.notifyDataSetChanged();
            	}
            }
        });
        
		
		// ID_uporabnik must not be null here. When it equals "0", nothing is fetched and no cached
		// data is shown.
		if (MENU_Main.ID_uporabnik.equals("0")) {
			// User was not logged in.
			datumTextView.setText("*" + getString(R.string.mydata_inbox_user_notlogged));
			datumTextView.setVisibility(View.VISIBLE);
		} else{
			if (isOnline()){
				mErrorBox.setVisibility(View.GONE);
				startUpdateDataProcess();
			}else{
				// If there's no internet, show old (cached) data.
				try {
					// Any exception from reading or parsing the cache is swallowed, and the list
					// stays empty.
					updateMyDataInboxDataWithJson(mMyDataInboxSoapClient.getCachedMyDataInboxData());
				} catch (Exception ex) { }
			}
		}
	}
	
	/**
	 * Uses the default header.
	 */
	@Override
	protected void setHeader(){
		super.setHeader();
	}
	
	/**
	 * Override the handler used when the Internet comes back online.
	 * 
	 * When the Internet comes online we check (mAutoRefreshOnInternetOnline)
	 * if we should refresh the data on the screen.
	 */
	@Override
	protected void onInternetOnlineHandler(){
		// If there's a pending flag (which means we will refresh the data)
		if (!mIsGettingData && mAutoRefreshOnInternetOnline){
			// startUpdateDataProcess reads mEnableCache before the thread starts. Restoring it to
			// true right afterwards therefore does not affect this fetch.
			mEnableCache = false;
			startUpdateDataProcess();
			mEnableCache = true;
			// Reset the flag (after it's been used).
			mAutoRefreshOnInternetOnline = false;
		}
		// We're online again, so hide the error box.
		mErrorBox.setVisibility(View.GONE);
	}
	
	/**
	 * Starts the thread which calls the web service and triggers a data update (from web).
	 */
	private void startUpdateDataProcess(){
		// Set before the thread starts, so an online event that arrives during the fetch does not
		// start a second one.
		mIsGettingData = true;
		if (mEnableCache){
			mMyDataInboxSoapClient.enableCache();
		}else{
			mMyDataInboxSoapClient.disableCache();
		}
		// Show the "loading" indicator while we retrieve the data.
		progressDialog.show();
		startLoadingOperation();
	}
	
	/**
	 * Initializes the thread which calls the web service and stores the fetched data.
	 */
	protected void startLoadingOperation(){
		// Create a new thread and download on it.
		Thread t = new Thread(){
			@Override
			public void run(){
				try {
					// Runs off the UI thread. The result is left in the client's errorCode,
					// errorMessage and jsonObject fields for mUpdateResults to read.
					mMyDataInboxSoapClient.getMyDataInbox(mContext, MENU_Main.ID_uporabnik);
					// mHandler was created on the UI thread, so updateTrafficData runs there. If
					// getMyDataInbox throws, nothing is posted.
					mHandler.post(mUpdateResults);
				} catch (Exception e) {
				}
			};
		};
		t.start();
	}
	
	/**
	 * Runs on the UI thread once the data has been fetched and updates the screen.
	 */
	final Runnable mUpdateResults = new Runnable(){
		@Override
		public void run(){
			updateTrafficData();
		}
	};
	
	/**
	 * Updates data on the screen.
	 */
	private void updateMyDataInboxDataWithJson(JSONObject jsonObject){
		// Cleared first so that a result that fails to parse still ends the fetching state.
		mIsGettingData = false;
		datumTextView.setVisibility(View.GONE);
		
		try {
			// Parse the received messages and refresh the UI.
			JSONObject mainObject = jsonObject.getJSONObject("root");
			JSONArray jsonArray = null;
			// "obvestila" is a string that holds nested JSON, so it is parsed a second time below.
			String obvestila = mainObject.getString("obvestila");
			// Cleared before the inner parse. If that parse fails partway, the items added so far
			// stay in the list.
			msgItems.clear();
			try {
				JSONObject jsonObjectObvestila = new JSONObject(obvestila);
				jsonArray = jsonObjectObvestila.getJSONArray("obvestilo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obvestiloObj = jsonArray.getJSONObject(i);
					String msgText = obvestiloObj.getString("MessageText");
					// MessageBody is optional. When it is missing, the body is an empty string.
					String msgBody = "";
					try{
						msgBody = obvestiloObj.getString("MessageBody");
					}catch(Exception ex){				
					}
					// A MessageStatus of "1" marks the message as read (checked). Any other value
					// means unread.
					msgItems.add(new MYDATA_InboxMessageItem(obvestiloObj.getInt("ID"), 
							msgText, msgBody, obvestiloObj.getString("MessageDate"), obvestiloObj.getString("MessageStatus").equals("1")));
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemAdapter.notifyDataSetChanged();
			itemAdapter.notifyDataSetInvalidated();
		} catch (JSONException e) {
			// A missing "root" or "obvestila" key ends up here. The message text is prefixed with
			// "*".
			datumTextView.setText("*" + "Prišlo je do napake pri branju obvestil!");
			datumTextView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			datumTextView.setText("Prišlo je do napake pri branju obvestil!");
			datumTextView.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Updates inbox data on the screen.
	 */
	private void updateTrafficData(){
		// Hide "loading" indicator now that the data's been received.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		mErrorBox.setVisibility(View.GONE);

		// An errorCode of 0 means success. Any other code shows the client's errorMessage instead
		// of the list.
		if (mMyDataInboxSoapClient.errorCode == 0){
			updateMyDataInboxDataWithJson(mMyDataInboxSoapClient.jsonObject);
		}else{
			okDialog(mMyDataInboxSoapClient.errorMessage);
		}
	}

    /**
     * Screen onPause method.
     * Dismisses the "loading" dialog if it is still displayed.
     * 
     */
	@Override
	protected void onPause(){
		super.onPause();
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        MenuItem m = menu.findItem(R.id.refreshData); 
		// Shown and enabled every time the menu is prepared. The menu must contain refreshData, or
		// m is null.
		m.setVisible(true);
		m.setEnabled(true);		
    	return true;
	}	
	
	/**
	 * This will select the proper method on the menu (based on the user selection).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// Refresh data (always fetch from the network).
			case R.id.refreshData:
				// Refresh if online, otherwise ask the user to turn on the internet.
				if (isOnline()){
					// Same pattern as onInternetOnlineHandler: the cache is bypassed only for this
					// one fetch.
					mEnableCache = false;
					startUpdateDataProcess();
					mEnableCache = true;
				}else{
					turnOnInternetDialog();
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
}
