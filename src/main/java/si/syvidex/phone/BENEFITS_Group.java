/*
 * Lists benefit groups of type GroupType from SOAP_Benefits. Tapping a group opens
 * BENEFITS_PartnerList with that group's value as BenefitId. The caller sets the static GroupType
 * and GroupName before launch. When online, the fetch runs on a background thread and
 * mUpdateResults is posted back through mHandler. When offline, getBenefitGroups is called
 * directly on the UI thread and its returned JSON is used at once. Both paths refill the one items
 * list that the adapter displays.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

public class BENEFITS_Group extends ALL_Activity {

	private ListView lv;

	protected BENEFITS_Item item;
	private SOAP_Benefits mBenefitsSoapClient;
	private boolean mEnableCache;
	BENEFITS_Item rd;

	BENEFITS_ItemAdapter itemsAdapter;

	private Handler mHandler;
	SharedPreferences settings;
	/**
	 * The same list instance is given to the adapter. Updates change it in place and then notify,
	 * so this field must not be reassigned after the adapter is built.
	 */
	public ArrayList<BENEFITS_Item> items;

	/**
	 * Read each time groups are loaded, both for the request and as each item's group type.
	 */
	public static String GroupType = "P";
	public static String GroupName = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		setContentView(R.layout.benefits_lv_list);

		/* Handle SDK 21+ */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("a");

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(GroupName);

		mHandler = new Handler();
		mEnableCache = true;
		lv = (ListView) findViewById(android.R.id.list);
		lv.setTextFilterEnabled(true);
		mBenefitsSoapClient = new SOAP_Benefits(this);
		items = new ArrayList<BENEFITS_Item>();

		if (isOnline()) {
			startUpdateDataProcess();
		} else {
			// On this path the items are filled before itemsAdapter exists. They still appear
			// because the adapter built below wraps the same list.
			try {
				JSONObject json = mBenefitsSoapClient.getBenefitGroups(GroupType);
				updateBenefitsDataWithJson(json);
			} catch (Exception ex) {
			}
		}

		itemsAdapter = new BENEFITS_ItemAdapter(this, R.layout.benefits_lv_list, items);

		lv.setAdapter(itemsAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
				// The group's value text becomes the static BenefitId that BENEFITS_PartnerList
				// reads once started.
				item = (BENEFITS_Item) BENEFITS_Group.this.lv.getItemAtPosition(pos);
				final Intent mainIntent = new Intent(BENEFITS_Group.this, BENEFITS_PartnerList.class);

				BENEFITS_PartnerList.BenefitId = item.getValueText();

				BENEFITS_Group.this.startActivity(mainIntent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list when returning, for example after the partner list closes.
		itemsAdapter.notifyDataSetChanged();
	}

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateBenefitsData();
		}
	};

	protected void startLoadingOperation() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// The return value is ignored here. updateBenefitsData reads the outcome from the
				// client's errorCode and jsonObject fields once the posted runnable runs on the UI
				// thread.
				mBenefitsSoapClient.getBenefitGroups(GroupType);
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
	}

	private void updateBenefitsDataWithJson(JSONObject jsonObject) {
		try {
			// Clearing first means a reload replaces the entries rather than appending. If
			// "benefitGroups" is missing, the list stays empty after the logged exception.
			items.clear();
			JSONArray benefits = jsonObject.getJSONArray("benefitGroups");
			for (int x = 0; x < benefits.length(); x++) {
				JSONObject benefit = (JSONObject) benefits.get(x);
				// menuId is the array index, so the third entry gets 2. Description and advantages
				// are empty, and every row uses the same drawable.
				items.add(new BENEFITS_Item(x, benefit.getString("groupName"), benefit.getString("groupValue"), "", GroupType, R.drawable.member_loged02, ""));
			}

			itemsAdapter.notifyDataSetChanged();
		} catch (JSONException ex) {
			Log.w("updateBenefitsDataWithJSON.JSONException", ex);
		} catch (Exception ex) {
			Log.w("updateBenefitsDataWithJSON.Exception", ex);
		}
	}

	private void updateBenefitsData() {
		if (mBenefitsSoapClient.errorCode == 0) {
			updateBenefitsDataWithJson(mBenefitsSoapClient.jsonObject);
		} else {
			okDialog(mBenefitsSoapClient.errorMessage);
		}
	}

	private void startUpdateDataProcess() {
		// Chooses the client's cache mode before the thread starts. The thread then uses whichever
		// mode was set.
		if (mEnableCache) {
			mBenefitsSoapClient.enableCache();
		} else {
			mBenefitsSoapClient.disableCache();
		}
		startLoadingOperation();
	}

}
