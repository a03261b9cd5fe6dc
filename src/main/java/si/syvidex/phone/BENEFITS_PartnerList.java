/*
 * Lists the benefit partners for the current BenefitId within BENEFITS_Group.GroupType and opens
 * BenefitsPopup for a tapped entry. When online, a background thread asks the SOAP client for the
 * list and posts mUpdateResults to the main thread. That step either fills items from the client's
 * jsonObject or shows the client's error message. When offline, the list is requested
 * synchronously and its returned JSON is parsed directly, with any exception from the call
 * ignored. items is the adapter's backing list, so each update clears and refills it in place and
 * then notifies the adapter.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BENEFITS_PartnerList extends ALL_Activity{
	private ListView lv;
	BENEFITS_ItemAdapter itemsAdapter;
	/**
	 * Replaced by a new list on every onCreate; each screen fills only its own list.
	 */
	public ArrayList<BENEFITS_Item> items;
	protected BENEFITS_Item item;
	
	private SOAP_BenefitsPartner mBenefitsPartnerSoapClient;
	private boolean mEnableCache;
	
	/**
	 * Static, so the caller sets it before starting this activity; it is shown in the header and
	 * read again by the loader thread when that thread runs.
	 */
	public static String BenefitId = "XY";
	
	private Handler mHandler;
	SharedPreferences settings;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		
		setContentView(R.layout.benefits_lv_list);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }
		
		final RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
        back_header_layout.setVisibility(View.VISIBLE);
        back_header_layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
        final ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
        cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing Traffic_flow and closes any
				// activities above it in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
        
        final TextView icone_header = (TextView) findViewById(R.id.icone_header);
        icone_header.setVisibility(View.VISIBLE);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
        icone_header.setTypeface(typeFace);
        icone_header.setText("a");
        
        final TextView text_header = (TextView) findViewById(R.id.text_header);
        text_header.setVisibility(View.VISIBLE);
        text_header.setText(BenefitId);
        
        // Created on the main thread, so results posted to it update the views there.
        mHandler = new Handler();
        mEnableCache = true;
		
        setHeader();
        
		lv = (ListView) findViewById(android.R.id.list);
		lv.setTextFilterEnabled(true);
		
		mBenefitsPartnerSoapClient = new SOAP_BenefitsPartner(this);
		
		// The adapter created below wraps this same list, so items added by the offline path
		// before it exists still show.
		items = new ArrayList<BENEFITS_Item>();
		
		if(isOnline())
		{
			startUpdateDataProcess();
		}
		else
		{
			try {
				updateBenefitsPartnerDataWithJson(mBenefitsPartnerSoapClient.getBenefitPartnerList(BENEFITS_Group.GroupType, BenefitId));
			} catch (Exception e) { }
		}
		
		itemsAdapter = new BENEFITS_ItemAdapter(this,R.layout.benefits_lv_list, items);
		lv.setAdapter(itemsAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, final View v, final int pos, final long id){
					// Hands the tapped item to BenefitsPopup through its static field, which must
					// be set before startActivity because the popup's onCreate reads it.
					item = (BENEFITS_Item)lv.getItemAtPosition(pos);
					
					Intent mainIntent = new Intent(BENEFITS_PartnerList.this,BenefitsPopup.class);
					BenefitsPopup.benefitStaticItem = item;
		            BENEFITS_PartnerList.this.startActivity(mainIntent);
				}
		});
	} 
	
	@Override
	protected void setHeader(){
		super.setHeader();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Redraws the list when the screen returns to the front; itemsAdapter is set in onCreate,
		// which runs first.
		itemsAdapter.notifyDataSetChanged();
	}

	protected void startLoadingOperation() {
        Thread t = new Thread() {
            public void run() {
            	// updateBenefitsPartnerData reads the outcome from the client's errorCode and
            	// jsonObject fields after the post.
            	mBenefitsPartnerSoapClient.getBenefitPartnerList(BENEFITS_Group.GroupType, BenefitId);
            	mHandler.post(mUpdateResults);
            }
        };
        t.start();
    }
   
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateBenefitsPartnerData();
        }
    };
   
    private void updateBenefitsPartnerDataWithJson(JSONObject jsonObject) 
    {
    	try
		{
    		// Clearing first makes each load replace the list instead of appending to it.
    		items.clear();
    		
    		JSONArray benefits = jsonObject.getJSONArray("benefitPartners");

			for(int x = 0; x < benefits.length(); x++)
			{
				JSONObject benefit = (JSONObject)benefits.get(x);
				
				// The loop index becomes the item's first argument. getString throws if name, id,
				// desc or memberAdvantages is missing, so if the third partner lacks desc, the
				// list keeps only the first two and the error is logged.
				items.add(new BENEFITS_Item(x, benefit.getString("name"), benefit.getString("id"), benefit.getString("desc"), BENEFITS_Group.GroupType, R.drawable.member_loged02, benefit.getString("memberAdvantages")));
			}	
			
			itemsAdapter.notifyDataSetChanged();
		}
    	catch (JSONException e)
    	{
    		Log.w("updateBenefitsPartnerDataWithJSON.JSONException", e);
    	}
    	catch (Exception e)
		{      		
			Log.w("updateBenefitsPartnerDataWithJSON.Exception", e);
		}
    }
    
    private void updateBenefitsPartnerData()
    {
    	// errorCode 0 means the client succeeded; any other value shows its errorMessage in a
    	// dialog instead.
    	if(mBenefitsPartnerSoapClient.errorCode == 0)
		{	
			updateBenefitsPartnerDataWithJson(mBenefitsPartnerSoapClient.jsonObject);
		}
		else
		{
			okDialog(mBenefitsPartnerSoapClient.errorMessage);
		} 
    }
    
    private void startUpdateDataProcess()
    {
		// mEnableCache is set true in onCreate, so the client's cache is enabled before loading.
		if (mEnableCache == true) {
			mBenefitsPartnerSoapClient.enableCache();
		} else {
			mBenefitsPartnerSoapClient.disableCache();
		}
		
		startLoadingOperation();
    }
    
    /**
     * Renders desc as HTML in a dialog whose Ok button only closes it.
     */
    public void ShowDescription(String desc)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(Html.fromHtml(desc));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		alertbox.show();		
	}
}
