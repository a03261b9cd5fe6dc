/*
 * Shows the signed-in member's card details and a grid of benefit tiles, and routes taps to
 * detail, web, card and group screens. onCreate wires every view and click handler, then starts a
 * worker thread that asks SOAP_Member_new for member info using the id and names stored in the
 * "AmzsSettings" preferences. The worker never touches views; it hands off through mHandler,
 * posting mUpdateResults when data came back or mDisableForm when the lookup returned null.
 * updateUI fills the header text, stores the category in preferences and dims tiles by category,
 * while disableUI fills fixed text and dims every tile. Target screens such as BenefitsPopupMain
 * and BENEFITS_Group receive their input through static fields set just before startActivity.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMembership extends Activity {
	
	/**
	 * Built in onCreate with this activity; the worker reads its jsonObject field after saveResult
	 * to pull out the "member" object.
	 */
	SOAP_Member_new mMemberSoapClient;
	SharedPreferences mPrefs;
	
	TextView membership_nre; 
	TextView membership_typee; 
	TextView membership_name; 
	TextView membership_datee; 
	protected String[] mTitles;
	/**
	 * mContentsCommon and mContents are indexed in parallel by the position given to showBenefits,
	 * so both must hold an entry for every index a tile passes.
	 */
	protected String[] mContentsCommon;
	protected String[] mContents;
	LinearLayout benefits_fuel; 
	LinearLayout benefits_help; 
	LinearLayout benefits_ride; 
	LinearLayout benefits_rent; 
	LinearLayout benefits_cash; 
	LinearLayout benefits_moto; 
	LinearLayout benefits_cvv; 
	LinearLayout benefits_show; 
	LinearLayout benefits_driver; 
	LinearLayout benefits_night; 
	LinearLayout benefits_credit; 
	LinearLayout benefits_advice; 
	TextView benefits_help_text; 
	TextView benefits_ride_text; 
	TextView benefits_fuel_text; 
	TextView benefits_rent_text; 
	TextView benefits_cash_text; 
	TextView benefits_moto_text; 
	TextView benefits_cvv_text; 
	TextView benefits_show_text; 
	TextView benefits_driver_text; 
	TextView benefits_night_text; 
	TextView benefits_credit_text; 
	TextView benefits_advice_text; 
	

	InputMethodManager imm;
	View focusedView;


	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;

	/**
	 * Created while the activity is constructed on the main thread, so runnables the worker posts
	 * here run on the UI thread, where changing views is allowed.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Written by the worker thread, first with the whole getMemberInfo result and then replaced by
	 * its "member" object before mUpdateResults is posted, so updateUI always reads the inner
	 * object.
	 */
	JSONObject jsonMember;
	ArrayList<EditText> editList = null;

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	final Runnable mDisableForm = new Runnable() {
		public void run() {
			disableUI();
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_membership);
		
		/* MENJAVA BARVE OKVIRJA */ 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        // Colouring the status bar needs API 21, hence the version check; the translucent flag
	        // is cleared and the bar-background flag added, without which setStatusBarColor has no
	        // visible effect.
	        Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.gold));
	    }

		//backbutton
		RelativeLayout back_header_layout = (RelativeLayout) findViewById( R.id.back_header_layout );
		// Finishes only this activity, returning to whichever screen launched it.
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	finish();
		    }
		});
		
		//cancelbutton
		ImageView cancel_header = (ImageView) findViewById( R.id.cancel_header );
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		        Intent intent = new Intent( getApplicationContext(), Traffic_flow.class);
		        // If a Traffic_flow instance is already in the task, every activity above it, this
		        // one included, is finished instead of a new copy being stacked on top.
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		    }
		});
		
		//iconbutton
		TextView icone_header = (TextView) findViewById( R.id.icone_header );
		icone_header.setVisibility(View.VISIBLE);
		// One typeface is loaded from the asset font and reused by every icon TextView below; each
		// of them receives a one-letter string that this font renders.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf" );
		icone_header.setTypeface(typeFace);
		icone_header.setText("l");
		//naslov
		TextView text_header = (TextView) findViewById( R.id.text_header );
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.membership_title));
		
		benefits_help_text = (TextView) findViewById( R.id.benefits_help_text );
		benefits_help_text.setTypeface(typeFace);
		benefits_help_text.setText("Z");
		
		benefits_ride_text = (TextView) findViewById( R.id.benefits_ride_text );
		benefits_ride_text.setTypeface(typeFace);
		benefits_ride_text.setText("b");
		
		benefits_fuel_text = (TextView) findViewById( R.id.benefits_fuel_text );
		benefits_fuel_text.setTypeface(typeFace);
		benefits_fuel_text.setText("c");
		
		benefits_rent_text = (TextView) findViewById( R.id.benefits_rent_text );
		benefits_rent_text.setTypeface(typeFace);
		benefits_rent_text.setText("d");
		
		benefits_cash_text = (TextView) findViewById( R.id.benefits_cash_text );
		benefits_cash_text.setTypeface(typeFace);
		benefits_cash_text.setText("v");
		
		benefits_moto_text = (TextView) findViewById( R.id.benefits_moto_text );
		benefits_moto_text.setTypeface(typeFace);
		benefits_moto_text.setText("f");
		
		benefits_cvv_text = (TextView) findViewById( R.id.benefits_cvv_text );
		benefits_cvv_text.setTypeface(typeFace);
		benefits_cvv_text.setText("g");
		
		benefits_show_text = (TextView) findViewById( R.id.benefits_show_text );
		benefits_show_text.setTypeface(typeFace);
		benefits_show_text.setText("l");
		
		benefits_driver_text = (TextView) findViewById( R.id.benefits_driver_text );
		benefits_driver_text.setTypeface(typeFace);
		benefits_driver_text.setText("h");
		
		benefits_night_text = (TextView) findViewById( R.id.benefits_night_text );
		benefits_night_text.setTypeface(typeFace);
		benefits_night_text.setText("i");
		
		benefits_credit_text = (TextView) findViewById( R.id.benefits_credit_text );
		benefits_credit_text.setTypeface(typeFace);
		benefits_credit_text.setText("j");
		
		benefits_advice_text = (TextView) findViewById( R.id.benefits_advice_text );
		benefits_advice_text.setTypeface(typeFace);
		benefits_advice_text.setText("u");
		
		//izpis kartice
		TextView card = (TextView) findViewById( R.id.card );
		card.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	 Intent mainIntent = new Intent(MyMembership.this, MEMBER_Card.class);
		         MyMembership.this.startActivity(mainIntent);
		    }
		});
		
		// Each tile passes a fixed index into the benefit arrays; the fuel tile passes 3, so no
		// tile here passes index 2.
		benefits_help = (LinearLayout) findViewById( R.id.benefits_help );
		benefits_help.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(0);
		    }
		});
		
		benefits_ride = (LinearLayout) findViewById( R.id.benefits_ride );
		benefits_ride.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(1);
		    }
		});
		
		benefits_fuel = (LinearLayout) findViewById( R.id.benefits_fuel );
		benefits_fuel.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(3);
		    }
		});
	
		benefits_rent = (LinearLayout) findViewById( R.id.benefits_rent );
		benefits_rent.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(4);
		    }
		});
		
		benefits_cash = (LinearLayout) findViewById( R.id.benefits_cash );
		benefits_cash.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(5);
		    }
		});
		
		benefits_moto = (LinearLayout) findViewById( R.id.benefits_moto );
		benefits_moto.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(6);
		    }
		});
		
		benefits_cvv = (LinearLayout) findViewById( R.id.benefits_cvv );
		benefits_cvv.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(7);
		    }
		});
		
		benefits_show = (LinearLayout) findViewById( R.id.benefits_show );
		benefits_show.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(8);
		    }
		});
		
		benefits_driver = (LinearLayout) findViewById( R.id.benefits_driver );
		benefits_driver.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(9);
		    }
		});
		
		benefits_night = (LinearLayout) findViewById( R.id.benefits_night );
		benefits_night.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(10);
		    }
		});
		
		benefits_credit = (LinearLayout) findViewById( R.id.benefits_credit );
		benefits_credit.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(11);
		    }
		});
		
		benefits_advice = (LinearLayout) findViewById( R.id.benefits_advice );
		benefits_advice.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	showBenefits(12);
		    }
		});
		
		// These four views keep their layout text until one of the posted runnables fills them; if
		// the worker throws, neither runnable runs and they stay unchanged.
		membership_nre = (TextView) findViewById( R.id.membership_nre );		
		membership_typee = (TextView) findViewById( R.id.membership_typee );
		membership_name = (TextView) findViewById( R.id.membership_name );		
		membership_datee = (TextView) findViewById( R.id.membership_datee );		

		mMemberSoapClient = new SOAP_Member_new(this);
		// The same preference file that updateUI later writes the membership category to.
		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		
		//ugodnosti
		if (mTitles == null) {
			// On a newly created activity these fields start null, so both loads run;
			// mContentsCommon is loaded only together with mContents, under the mContents check.
			mTitles = getResources().getStringArray(R.array.benefits_array_title);
		}
		
		if (mContents == null) {
			mContentsCommon = getResources().getStringArray(R.array.benefits_array_content_common);
			mContents = getResources().getStringArray(R.array.benefits_array_content_basic);
		}
		

		TextView membership_benefits_title_spares_text = (TextView) findViewById( R.id.membership_benefits_title_spares_text );
		membership_benefits_title_spares_text.setTypeface(typeFace);
		membership_benefits_title_spares_text.setText("m");
		
		TextView membership_benefits_title_services_text = (TextView) findViewById( R.id.membership_benefits_title_services_text );
		membership_benefits_title_services_text.setTypeface(typeFace);
		membership_benefits_title_services_text.setText("A");
		
		//storitve
		RelativeLayout membership_benefits_title_services = (RelativeLayout) findViewById( R.id.membership_benefits_title_services );
		membership_benefits_title_services.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		       	Intent mainIntent = new Intent(MyMembership.this, BENEFITS_Group.class);
		        // GroupType and GroupName are static fields read by BENEFITS_Group, so they must
		        // be assigned before startActivity; the three group headers share this path and
		        // differ only by the codes "P", "A" and "S" and their titles.
		        BENEFITS_Group.GroupType = "P";
		        BENEFITS_Group.GroupName = getString(R.string.membership_benefits_title_services);
		        MyMembership.this.startActivity(mainIntent);
		    }
		});
		
		//carwash
		RelativeLayout membership_benefits_title_carwash = (RelativeLayout) findViewById( R.id.membership_benefits_title_carwash );
		membership_benefits_title_carwash.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	Intent mainIntent = new Intent(MyMembership.this, BENEFITS_Group.class);
		        BENEFITS_Group.GroupType = "A";
		        BENEFITS_Group.GroupName = getString(R.string.membership_benefits_title_carwash);
		        MyMembership.this.startActivity(mainIntent);
		    }
		});
		
		//spare
		RelativeLayout membership_benefits_title_spares = (RelativeLayout) findViewById( R.id.membership_benefits_title_spares );
		membership_benefits_title_spares.setOnClickListener(new OnClickListener() {
		    public void onClick(View myFirstView){
		    	Intent mainIntent = new Intent(MyMembership.this, BENEFITS_Group.class);
		        BENEFITS_Group.GroupType = "S";
		        BENEFITS_Group.GroupName = getString(R.string.membership_benefits_title_spares);
		        MyMembership.this.startActivity(mainIntent);
		    }
		});

		// Start lengthy operation in a background thread
		Thread t = new Thread() {
			public void run() {
                // Runs off the main thread because the member lookup goes over the network; when
                // nothing is stored, the lookup gets id "0" and empty first and last names.
                try {
                    jsonMember = mMemberSoapClient.getMemberInfo(getApplicationContext(),
                    		mPrefs.getString("memberId", "0"), 
                    		mPrefs.getString("Name", ""), 
                    		mPrefs.getString("Lastname", "")); 
                    // A null result posts mDisableForm; any exception, including a response
                    // without a "member" object, is only printed and posts nothing, leaving the
                    // screen as onCreate built it.
                    if (jsonMember != null) {
                        mMemberSoapClient.saveResult(getApplicationContext());
                    	jsonMember = mMemberSoapClient.jsonObject.getJSONObject("member");
                        mHandler.post(mUpdateResults);
                    } else {
                        mHandler.post(mDisableForm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                //communication failed
                }
			}
		};
		t.start();
	}
	
	/**
	 * position must be a valid index into both content arrays, otherwise an
	 * ArrayIndexOutOfBoundsException is thrown on the UI thread from the click handler.
	 */
	private void showBenefits(int position) {
		// Entries beginning with "http" open in whatever app the user picks from a chooser. Any
		// other entry opens the popup screen, which learns the index and the text (as BENEFITS_Basic
		// shows the tile) only through its static fields.
		if (mContentsCommon[position].startsWith("http"))
		{
		    Intent mShowWebpage = new Intent(Intent.ACTION_VIEW, Uri.parse(mContentsCommon[position]));
		    // The chooser title is the same URL followed by " ...".
		    startActivity(Intent.createChooser(mShowWebpage, mContentsCommon[position] + " ..."));
		}
		else
		{
			Intent mainIntent = new Intent(MyMembership.this, BenefitsPopupMain.class);
	        // These statics must be set before startActivity, because the started screen reads them
	        // rather than an intent extra.
	        BenefitsPopupMain.position = position;
	        // The popup text is the common entry followed directly by the basic entry with no
	        // separator, so entries "A" and "B" give "AB".
	        BenefitsPopupMain.mainText = mContentsCommon[position] + mContents[position];
	        MyMembership.this.startActivity(mainIntent);
		}
	}
	
	@SuppressLint("NewApi")
	private void updateUI() {
		// Runs on the UI thread through mHandler; each getString throws JSONException on a missing
		// key, which is printed, and any header fields set before that key keep their new text.
		try {
			mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
			Editor editor = mPrefs.edit();
			
			membership_nre.setText(jsonMember.getString("memberIDx"));
			membership_typee.setText(jsonMember.getString("categoryTitle"));
			membership_name.setText(jsonMember.getString("name"));
			// Every hyphen in validTo becomes a dot, so a value in the form a-b-c is shown as
			// a.b.c.
			membership_datee.setText(jsonMember.getString("validTo").replace("-", "."));
	
			// categoryId arrives as a string and is stored as an int next to its title; commit
			// writes to disk synchronously before the tile check below.
			editor.putInt("membershipCategoryId", Integer.parseInt(jsonMember.getString("categoryId")));
			editor.putString("membershipCategoryTitle", jsonMember.getString("categoryTitle"));
			editor.commit();
			
			// Only category "8" keeps the fuel, credit, night and driver tiles at full opacity;
			// for example categoryId "3" dims those four to half. Dimming is visual only, since
			// their click handlers still call showBenefits.
			if (!"8".equals(jsonMember.getString("categoryId"))) {
				benefits_fuel.setAlpha(0.5f);
				benefits_credit.setAlpha(0.5f);
				benefits_night.setAlpha(0.5f);
				benefits_driver.setAlpha(0.5f);
			}
			      
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void disableUI() {
		// Reached when the lookup returned null: fills the four header views with fixed text,
		// shows today's date, dims all twelve tiles to half opacity and shows a short toast, while
		// every tile stays clickable.
		try {
				membership_nre.setText("50000000000");
				membership_typee.setText("Osnovno - Družinsko");
				membership_name.setText("Nikdo Nihče");
				
		        // The fixed locale keeps the dd.MM.yyyy output the same regardless of the device's
		        // locale settings.
		        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.UK);
		        membership_datee.setText(sdf.format(new Date()));
		        
		        benefits_fuel.setAlpha(0.5f);
				benefits_credit.setAlpha(0.5f);
				benefits_night.setAlpha(0.5f);
				benefits_driver.setAlpha(0.5f);
				
				benefits_help.setAlpha(0.5f);
				benefits_ride.setAlpha(0.5f);
				benefits_rent.setAlpha(0.5f);
				benefits_cash.setAlpha(0.5f);
				
				benefits_moto.setAlpha(0.5f);
				benefits_cvv.setAlpha(0.5f);
				benefits_show.setAlpha(0.5f);
				benefits_advice.setAlpha(0.5f);	
				
				Toast.makeText(this, "Prosimo prijavite se v členstvo.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
