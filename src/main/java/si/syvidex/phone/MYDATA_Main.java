/*
 * Lists the user's stored cars and lets them be edited, uploaded to a server or downloaded from
 * it. Each car lives in private preferences as a JSON string under keys myCarData1 to myCarData5.
 * RefreshMenuItems rebuilds the shared static list from those keys, and the adapter is then told
 * to redraw. Tapping a car or the add entry opens MYDATA_CarData for that slot, and entry 8 starts
 * the upload. The background tasks call the SOAP client off the UI thread and then rebuild the
 * list in onPostExecute.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class MYDATA_Main extends ALL_Activity {
	
	private ListView lv;
	Context mContext;
	/**
	 * Number of car slots; bounds both the preference keys read and the menu ids that open a car
	 * screen.
	 */
	public static int myCarsMax = 5;
	/**
	 * Preference key of an int; a value above zero allows the upload entry to be shown.
	 */
	public static String myCarsDataStatus = "myCarsDataStatus";
	
	protected MYDATA_Item item;
	MYDATA_ItemAdapter itemsAdapter;	
	/**
	 * Static list that the adapter holds; it is cleared and refilled in place, so the adapter
	 * keeps seeing the same object.
	 */
	public static ArrayList<MYDATA_Item> items;
	
	private SOAP_UserMyCars mUserMyCarsSoapClient;
	/**
	 * One scratch car object that is reused to parse each slot's JSON in turn.
	 */
	MYDATA_Car mMyCar0; 
	SharedPreferences settings;
	
	@SuppressLint("NewApi") 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		// Holds the per-slot car JSON and the status int read by RefreshMenuItems.
		settings = getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
		
		mContext = this.getApplicationContext();
		setContentView(R.layout.mydata_list);

		// Colouring the status bar needs API 21 or later, so older devices keep the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		  Window window = this.getWindow();
		  window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		  window.setStatusBarColor(this.getResources().getColor(R.color.blue));
		}

		//----------------------------------------------------------
		// set page header
		//----------------------------------------------------------
		setHeader();
		
		lv = (ListView)findViewById(android.R.id.list);
		lv.setTextFilterEnabled(true);
		
		mUserMyCarsSoapClient = new SOAP_UserMyCars(this);
		
		// inicializacija enega objekta vozila (za branje iz JSON)
		mMyCar0 = new MYDATA_Car();
		
		// menu item list
		items = new ArrayList<MYDATA_Item>();
		
		// The list is filled before the adapter is built, so the first draw already shows the
		// cars.
		RefreshMenuItems();
    			
		// adapter z menu itemi 
		itemsAdapter = new MYDATA_ItemAdapter(this, R.layout.mydata_list, items);
		
		lv.setAdapter(itemsAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		    	item = (MYDATA_Item)lv.getItemAtPosition(pos);
		    	
            	// Ids 1 to 5 are car slots, including the add entry when a slot is free.
            	if(	(item.getMenuId() >= 1) &
            		(item.getMenuId() <= myCarsMax)) {

            		// prikaz menija - moja vozila
            		Intent mainIntent = new Intent(MYDATA_Main.this, MYDATA_CarData.class); 
            		// param : št. MY CAR
            		mainIntent.putExtra("carNumber", String.valueOf(item.getMenuId()));
            		// The slot number is passed as a string extra named carNumber.
            		MYDATA_Main.this.startActivity(mainIntent);  
            	}
            	
            	if( item.getMenuId() == 8 ) {
            		// shranitev podatkov na AMZS streznik
            		shraniVozila();
            	}
            	
            	if( item.getMenuId() == 9 ) {
            		// branje podatkov s streznika AMZS
            		preberiVozila();
            	}
            	
		    }
		});  		
	  	
	}
	
	@Override
    protected void setHeader() {
    	super.setHeader();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on return from the car screen, so added or edited cars appear.
		RefreshMenuItems();
		itemsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * For each slot, a stored JSON string that parses becomes a row, and an empty slot may become
	 * the add target. The list ends with the add entry and, optionally, the upload entry 8.
	 */
	protected void RefreshMenuItems() {

		// menu item list
		items.clear();
		
		// maxI ends as the number of stored cars plus one. freeI becomes the id of the "add car"
		// item: the first empty slot, or 6 with all five slots filled.
		int maxI = 1;
		int freeI = myCarsMax + 1;
		
		// list of my cars with description and action info
	
		for (int i=0;i<myCarsMax;i++){
			
            // my car data retrieval 
	        String jsonString = settings.getString("myCarData" + String.valueOf(i+1), null);
	
	        // Example: slots 1 and 3 stored, the rest empty. This gives rows 1 and 3, maxI 3, and
	        // freeI 2, because only the first empty slot is taken.
	        if(jsonString != null) {
	        	// When parsing fails, the slot is neither listed nor counted as free.
	        	if(mMyCar0.getJSONData(jsonString)){
	
	        		String myCarReg0 = mMyCar0.getRegistrationNumber();		
	        		String carModel = mMyCar0.getModelDescription();
	        		// The row shows the registration, or the add text if it is empty, with the
	        		// model below it.
	        		items.add(new MYDATA_Item(i+1, NewMyCarText(myCarReg0), carModel, "C", 0, R.drawable.view_mycar_data_button1));
	        		maxI++;
	        		
	        	}
	        } else if (freeI > myCarsMax) {
	        	freeI = i + 1;
	        }
		}
		// --------------------------
		// add a new car
		// --------------------------
		items.add(new MYDATA_Item(freeI, NewMyCarText(""), "", "C", 0, R.drawable.view_mycar_data_button1));
		
		// -----------------------------------
		// check if there are any stored cars
		// -----------------------------------
		int myCarsStatus = settings.getInt(myCarsDataStatus, 0); 
		// The upload entry appears only when the status flag is set and at least one car row was
		// added.
		if(	(myCarsStatus > 0) & (maxI > 1)) {
			// shrani podatke vozil
            items.add(new MYDATA_Item(8, "Shrani podatke na <i>AMZS strežnik</i>", "", "X", 0, R.drawable.member001));
		}
			
	}
	
	/**
	 * An empty registration is replaced by the add-car label.
	 */
	private String NewMyCarText(String myCar) {
	
		if (myCar.length() == 0) {
			return "dodaj vozilo";
		} else {
			return myCar;
		}
	}
	
	void preberiVozila() {

		if (isOnline()) {

			// A stored user value of "0" is treated as not logged in, so no download is started.
			if (MENU_Main.getUporabnikData(MYDATA_Main.this).equals("0")) {
				Toast.makeText(getApplicationContext(),
						"Za prenos podatkov morate biti prijavljeni!", Toast.LENGTH_LONG)
						.show();
			} else {
				new getMojaVozilaTask().execute();
			}

		} else {

			Toast.makeText(getApplicationContext(),
					"Za prenos morate imeti omogočen dostop do interneta!", Toast.LENGTH_LONG).show();
		}

	}
	
	void shraniVozila() {

		if (isOnline()) {

			if (MENU_Main.getUporabnikData(MYDATA_Main.this).equals("0")) {
				Toast.makeText(getApplicationContext(),
						R.string.general_user_notlogged, Toast.LENGTH_LONG)
						.show();
			} else {
				// Uploading goes through a confirmation dialog, because the server copy is
				// replaced.
				dialogShraniVozila();
			}

		} else {

			Toast.makeText(getApplicationContext(),
					"Za prenos morate imeti omogočen dostop do interneta!", Toast.LENGTH_LONG).show();
		}

	}

	public void dialogShraniVozila() {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

		String msg = "Na strežnik AMZS se prenesejo podatki o vozilih iz pametnega telefona, vsi ostali podatki o vozilih se pobrišejo. Nadaljujem prenos ?";

		// Not cancelable, so only DA or NE closes the dialog.
		alt_bld.setMessage(msg).setCancelable(false)
		.setPositiveButton("DA", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			// Action for 'Yes' Button

				try {

			        // Starts the upload in the background; the dialog is dismissed right after it
			        // is started.
			        new saveMojaVozilaTask().execute();
					
					
				} catch (Exception e) {
				
				}
			
			dialog.dismiss();
			}
		})
		.setNegativeButton("NE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Action for 'NO' Button
				dialog.cancel();
			}
		});

		AlertDialog alert = alt_bld.create();

		alert.show();
	}
		
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
		super.onPrepareOptionsMenu(menu);

		// Reuses two menu entries defined elsewhere, renaming them for this screen and making sure
		// they are shown.
		MenuItem conditionsItem = menu.findItem(R.id.conditions);
    	conditionsItem.setTitle("Pobriši seznam vozil na napravi");
    	conditionsItem.setVisible(true);
    	conditionsItem.setEnabled(true);
    	
    	MenuItem prefsItem = menu.findItem(R.id.prefs);
    	prefsItem.setTitle("Prenesi seznam iz strežnika AMZS");
    	prefsItem.setVisible(true);
    	prefsItem.setEnabled(true);
    	
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
		boolean result = true; 

    	switch (item.getItemId()) 
        {
          // Removes the cars on the device, then rebuilds the list at once so the rows disappear.
          case R.id.conditions:
        	  // Pobrisi vsa shranjena vozila v napravi
        	  mUserMyCarsSoapClient.removeUserCars(this);
        	  RefreshMenuItems();
      		  itemsAdapter.notifyDataSetChanged();
        	  break;
          case R.id.prefs:
        	  // Prenesi vsa shranjena vozila iz streznika AMZS
        	  preberiVozila(); 
        	  break;
          default:
              result = super.onOptionsItemSelected(item);
        }
    	    	
        return result;
    }


	/**
	 * Downloads the user's cars. retVal, the count returned by the client, is written in the
	 * background and read in onPostExecute.
	 */
	private class getMojaVozilaTask extends AsyncTask<Void,Void,Void> {
	  
	  private int retVal;
	      
		@Override
	    protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... unused) {		    
  			// Runs on a worker thread, using the application context and the logged-in user id.
  			retVal = mUserMyCarsSoapClient.getUserCars(MYDATA_Main.this.mContext,MENU_Main.ID_uporabnik.toString());
		    return(null);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// A positive count is shown to the user; zero or less gives the not-found message. The
			// list is rebuilt in both cases.
			if (retVal > 0) {
				Toast.makeText(MYDATA_Main.this.mContext, "Število vozil : " + String.valueOf(retVal), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MYDATA_Main.this.mContext, "Na strežniku ne najdem podatkov o vaših vozilih!", Toast.LENGTH_LONG).show();
			}
    		RefreshMenuItems();
    		itemsAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Uploads the device's cars and reads the outcome from the client's errorCode and errorMessage
	 * fields after the call.
	 */
	private class saveMojaVozilaTask extends AsyncTask<Void,Void,Void> {
		    
			@Override
		    protected void onPreExecute() {
			}
			
			@Override
			protected Void doInBackground(Void... unused) {		    
	  			mUserMyCarsSoapClient.saveUserCars(MENU_Main.ID_uporabnik.toString());
			    return(null);
			}
	
			@Override
			protected void onPostExecute(Void unused) {
				// errorCode 0 means success: the server message is shown briefly and the list is
				// rebuilt. Any other code shows the message for longer and leaves the list as it
				// is.
				if(mUserMyCarsSoapClient.errorCode == 0) {
					// Shranjeno !
					Toast.makeText(MYDATA_Main.this.getApplicationContext(),mUserMyCarsSoapClient.errorMessage, Toast.LENGTH_SHORT).show();
					RefreshMenuItems();
		    		itemsAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MYDATA_Main.this.getApplicationContext(),mUserMyCarsSoapClient.errorMessage, Toast.LENGTH_LONG).show();
				}				
			}		
			
		}

}
