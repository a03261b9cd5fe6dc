/*
 * Shows a grid of membership benefit tiles, dims the tiles the member's category does not include,
 * and opens either a web link or a popup with category-specific text when a tile is tapped.
 * onCreate wires thirteen tiles to showBenefits, loads local string arrays, calls fillBenefits and
 * starts a thread that downloads the benefit texts into arrayAll. fillBenefits takes the category
 * from shared preferences or fetches it on a worker thread. It then posts updateUI or disableUI
 * through mHandler, so view changes run on the main thread. updateUI also sets type, which
 * showBenefits uses as the key of the text it passes on.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBenefits extends Activity {
	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;
	protected String[] mTitles;
	protected String[] mContentsCommon;
	protected String[] mContents;
	SharedPreferences mPrefs;
	/**
	 * Created during field initialisation on the thread that builds the activity, so the runnables
	 * posted from the worker thread in fillBenefits run on that thread's looper, where touching
	 * views is allowed.
	 */
	final Handler mHandler = new Handler();
	InputMethodManager imm;
	ArrayList<EditText> editList = null;
	View focusedView;

	JSONObject jsonMember;
	/**
	 * Client used by fillBenefits to fetch the member record; its jsonObject field is read after
	 * saveResult to get the nested "member" object.
	 */
	SOAP_Member_new mMemberSoapClient;
	int categoryId;
	String categoryTitle;

	LinearLayout benefits_help, benefits_ride, benefits_fuel, benefits_rent, benefits_cash,
	benefits_moto, benefits_cvv, benefits_driver, benefits_night, benefits_credit,
	benefits_advice, benefits_insurance, benefits_show;

	TextView benefits_help_text, benefits_ride_text, benefits_fuel_text, benefits_rent_text, benefits_cash_text,
	benefits_moto_text, benefits_cvv_text, benefits_driver_text, benefits_night_text, benefits_credit_text,
	benefits_advice_text, benefits_insurance_text, benefits_show_text;

	/**
	 * Filled by the download thread started in onCreate and read by showBenefits; it stays null
	 * until the response has been parsed, and also if the request or parsing fails.
	 */
	JSONArray arrayAll;
	/**
	 * Raw response text of the download, kept after parsing.
	 */
	String json="";
	/**
	 * JSON key read from each downloaded text object: "Basic" by default, changed to "Plus" or
	 * "Premium" by updateUI from the category title.
	 */
	String type="Basic";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_benefits);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  // clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.setStatusBarColor(this.getResources().getColor(R.color.gold));  // finally change the color
		}

		RelativeLayout back_header_layout = (RelativeLayout)findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView cancel_header = (ImageView)findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing Traffic_flow
				// instance in the back stack, including this one, instead of stacking a new copy
				// on top.
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView)findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		// The single letters set on the header and the tile labels below are drawn with this asset
		// font, so each one shows as an icon glyph rather than as a letter.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		icone_header.setText("o");

		TextView text_header = (TextView)findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.benefits_title));

		benefits_help_text = (TextView)findViewById(R.id.benefits_help_text);
		benefits_help_text.setTypeface(typeFace);
		benefits_help_text.setText("Z");

		benefits_ride_text = (TextView)findViewById(R.id.benefits_ride_text);
		benefits_ride_text.setTypeface(typeFace);
		benefits_ride_text.setText("b");

		benefits_fuel_text = (TextView)findViewById(R.id.benefits_fuel_text);
		benefits_fuel_text.setTypeface(typeFace);
		benefits_fuel_text.setText("c");

		benefits_rent_text = (TextView)findViewById(R.id.benefits_rent_text);
		benefits_rent_text.setTypeface(typeFace);
		benefits_rent_text.setText("d");

		benefits_cash_text = (TextView)findViewById(R.id.benefits_cash_text);
		benefits_cash_text.setTypeface(typeFace);
		benefits_cash_text.setText("v");

		benefits_moto_text = (TextView)findViewById(R.id.benefits_moto_text);
		benefits_moto_text.setTypeface(typeFace);
		benefits_moto_text.setText("f");

		benefits_cvv_text = (TextView)findViewById(R.id.benefits_cvv_text);
		benefits_cvv_text.setTypeface(typeFace);
		benefits_cvv_text.setText("g");		

		benefits_show_text = (TextView)findViewById(R.id.benefits_show_text);
		benefits_show_text.setTypeface(typeFace);
		benefits_show_text.setText("l");

		benefits_driver_text = (TextView)findViewById(R.id.benefits_driver_text);
		benefits_driver_text.setTypeface(typeFace);
		benefits_driver_text.setText("h");	

		benefits_night_text = (TextView)findViewById(R.id.benefits_night_text);
		benefits_night_text.setTypeface(typeFace);
		benefits_night_text.setText("i");

		benefits_credit_text = (TextView)findViewById(R.id.benefits_credit_text);
		benefits_credit_text.setTypeface(typeFace);
		benefits_credit_text.setText("j");		

		benefits_advice_text = (TextView)findViewById(R.id.benefits_advice_text);
		benefits_advice_text.setTypeface(typeFace);
		benefits_advice_text.setText("u");	

		benefits_insurance_text = (TextView)findViewById(R.id.benefits_insurance_text);
		benefits_insurance_text.setTypeface(typeFace);
		benefits_insurance_text.setText("T");	

		//--------------------------------------------------

		benefits_help = (LinearLayout)findViewById(R.id.benefits_help);
		// Each tile passes its index into the content arrays and the DetailMode value to look for
		// in the downloaded texts. The two numbers differ per tile, and the moto and driver tiles
		// both pass DetailMode 0, so they match the same downloaded entry.
		benefits_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(0, 3);
			}
		});
		
		benefits_ride = (LinearLayout)findViewById(R.id.benefits_ride);
		benefits_ride.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(1, 2);
			}
		});
		
		benefits_fuel = (LinearLayout)findViewById(R.id.benefits_fuel);
		benefits_fuel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(3, 7);
			}
		});
		
		benefits_rent = (LinearLayout)findViewById(R.id.benefits_rent);
		benefits_rent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(4, 8);
			}
		});
		
		benefits_cash = (LinearLayout)findViewById(R.id.benefits_cash);
		benefits_cash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(5, 9);
			}
		});
		
		benefits_moto = (LinearLayout)findViewById(R.id.benefits_moto);
		benefits_moto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(6, 0);
			}
		});
		
		benefits_cvv = (LinearLayout)findViewById(R.id.benefits_cvv);
		benefits_cvv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(7, 6);
			}
		});
		
		benefits_show = (LinearLayout)findViewById(R.id.benefits_show);
		benefits_show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(8, 5);
			}
		});
		
		benefits_driver = (LinearLayout)findViewById(R.id.benefits_driver);
		benefits_driver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(9, 0);
			}
		});
		
		benefits_night = (LinearLayout)findViewById(R.id.benefits_night);
		benefits_night.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(10, 10);
			}
		});
		
		benefits_credit = (LinearLayout)findViewById(R.id.benefits_credit);
		benefits_credit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(11, 13);
			}
		});
		
		benefits_advice = (LinearLayout)findViewById(R.id.benefits_advice);
		benefits_advice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(12, 12);
			}
		});

		benefits_insurance = (LinearLayout)findViewById(R.id.benefits_insurance);
		benefits_insurance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBenefits(13, 4);
			}
		});
		//--------------------------------------------------

		mMemberSoapClient = new SOAP_Member_new(this);

		// Restore preferences
		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);

		// The fields are null on a freshly created activity, so the arrays are read from resources
		// here. mContentsCommon must be loaded before any tile is tapped, because showBenefits
		// indexes it directly.
		if (mTitles == null) {
			mTitles = getResources().getStringArray(R.array.benefits_array_title);
		}
		if (mContents == null) {
			mContentsCommon = getResources().getStringArray(R.array.benefits_array_content_common);
			mContents = getResources().getStringArray(R.array.benefits_array_content_basic);
		}

		// Called after mPrefs is set, since fillBenefits reads the cached category from it.
		fillBenefits();

		// Load the membership texts from the server in the background
		Thread t = new Thread() {
			public void run() {
				// The Looper is prepared so the thread can host a message queue. Looper.loop below
				// does not return until that looper is quit, which is done once the texts are read.
				Looper.prepare(); // For Preparing Message Pool for the child Thread
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;
				{
					HttpPost post = new HttpPost("https://mobile.club.example/wsWWW/MembershipService.svc/postGetMembershipTexts");
					String result = "";

					TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE ));
					telephonyManager.getDeviceId();

					// The request is sent with headers only and no body. Every response line is
					// joined without separators and the whole text is parsed as one JSON object.
					// Any exception here leaves arrayAll null, and tapping a tile whose content is
					// not a link then does nothing.
					try{
						post.setHeader("Content-type", "application/json");
						post.setHeader("Authorization", "Basic <CREDENTIALS>");

						response = client.execute(post);
						InputStream inputStream = response.getEntity().getContent();
						if (inputStream != null) {
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
							String line;
							while((line = bufferedReader.readLine()) != null)
							{
								result += line;
							}
							
							json = result;
							
							inputStream.close();

							JSONObject jsonAll = new JSONObject(json);
							arrayAll = jsonAll.getJSONArray("GetMembershipTextsResult");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		t.start();

	}

	/**
	 * position selects the tile's entry in mContentsCommon; detailMode selects the downloaded
	 * text. Example: the fuel tile calls showBenefits(3, 7). If entry 3 starts with "http", a
	 * chooser opens for that address; otherwise the first downloaded object whose DetailMode is 7
	 * supplies its type field as the popup text.
	 */
	private void showBenefits(int position, int detailMode) {
		if (mContentsCommon[position].startsWith("http")) {
			Intent mShowWebpage = new Intent(Intent.ACTION_VIEW, Uri.parse(mContentsCommon[position]));
			startActivity(Intent.createChooser(mShowWebpage, mContentsCommon[position]+" ..."));
		}
		else {
			// Nothing is shown while the download is still running, after it has failed, or when
			// no object has a matching DetailMode.
			if (arrayAll != null && arrayAll.length() >= 1) {
				for (int i = 0; i < arrayAll.length() ; ++i) {
					JSONObject someObject = null;
					try {
						// A failed element read only skips that element; the loop goes on to the
						// next one.
						someObject = arrayAll.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						if (someObject != null)
							if (someObject.getInt("DetailMode") == detailMode) {
					           	Intent mainIntent = new Intent(MyBenefits.this, BenefitsPopupMain.class);
					           	// The popup takes its data from static fields of
					           	// BenefitsPopupMain, so both must be set before startActivity. The
					           	// break keeps later objects with the same DetailMode from opening
					           	// a second popup.
					           	BenefitsPopupMain.position = position;
					           	BenefitsPopupMain.mainText = someObject.getString(type);
					           	startActivity(mainIntent);
					           	break;
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	private void fillBenefits() {
		// A value of -1 or an empty title means no category has been cached yet, and that triggers
		// the network request below.
		categoryId = mPrefs.getInt("membershipCategoryId", -1);
		categoryTitle = mPrefs.getString("membershipCategoryTitle", "");
		//perform network request if data is empty
		if (categoryId == -1 || "".equals(categoryTitle)) {
			Thread t = new Thread() {
				public void run() {
					try {
						// Uses the member id, first name and last name from preferences, with
						// defaults "0" and empty strings when they are absent.
						jsonMember = mMemberSoapClient.getMemberInfo(MyBenefits.this.getApplicationContext(), mPrefs.getString("memberId", "0"), mPrefs.getString("Name", ""), mPrefs.getString("Lastname", ""));
						if (jsonMember != null) {
							// saveResult runs before the member object is read from
							// mMemberSoapClient.jsonObject, so the response is stored before the
							// category fields are parsed from it.
							mMemberSoapClient.saveResult(MyBenefits.this.getApplicationContext());
							jsonMember = mMemberSoapClient.jsonObject.getJSONObject("member");					
							// categoryId arrives as a string and is parsed here. A non-numeric
							// value throws into the catch below, and then neither runnable is
							// posted, so the tiles keep their initial look.
							categoryId = Integer.parseInt(jsonMember.getString("categoryId"));
							categoryTitle = jsonMember.getString("categoryTitle");
							mHandler.post(mUpdateResults);
						} else {
							// A null member record dims every tile and shows the toast through
							// disableUI.
							mHandler.post(mDisableForm);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
		} else {
			updateUI();
		}
	}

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

	/**
	 * The checks run in order, so a later matching title overrides an earlier one. Example:
	 * categoryId 3 with a title containing "plus" first dims five tiles, then brightens fuel,
	 * credit, night and driver, leaves insurance at 0.5 and sets type to "Plus". A title matching
	 * none of the words keeps the current type and the dimming from the first check.
	 */
	@SuppressLint("NewApi")
	private void updateUI() {
		try {
			// Any category other than 8 starts with the five premium tiles dimmed, and the title
			// checks below may brighten them again.
			if (categoryId != 8) {
				benefits_fuel.setAlpha(0.5f);
				benefits_credit.setAlpha(0.5f);
				benefits_night.setAlpha(0.5f);
				benefits_driver.setAlpha(0.5f);
				benefits_insurance.setAlpha(0.5f);
			}
					
			// Lowercasing makes the match case-insensitive; "osnovno" is matched as a second word
			// for the basic category.
			if (categoryTitle.toLowerCase().contains("basic") || categoryTitle.toLowerCase().contains("osnovno")) {
				type = "Basic";
				benefits_fuel.setAlpha(0.5f);
				benefits_credit.setAlpha(0.5f);
				benefits_night.setAlpha(0.5f);
				benefits_driver.setAlpha(0.5f);
				benefits_insurance.setAlpha(0.5f);
			}
			
			if (categoryTitle.toLowerCase().contains("plus")) {
				type = "Plus";
				benefits_fuel.setAlpha(1.0f);
				benefits_credit.setAlpha(1.0f);
				benefits_night.setAlpha(1.0f);
				benefits_driver.setAlpha(1.0f);
				benefits_insurance.setAlpha(0.5f);
			}
	
	
			if (categoryTitle.toLowerCase().contains("premium")) {
				type = "Premium";
				benefits_fuel.setAlpha(1.0f);
				benefits_credit.setAlpha(1.0f);
				benefits_night.setAlpha(1.0f);
				benefits_driver.setAlpha(1.0f);
				benefits_insurance.setAlpha(1.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Dims all thirteen tiles and shows a short toast. The click listeners stay attached, so
	 * dimmed tiles still respond to taps.
	 */
	@SuppressLint("NewApi")
	private void disableUI() {
		try {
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
			benefits_insurance.setAlpha(0.5f);
			
			Toast.makeText(MyBenefits.this, "Prosimo prijavite se v članstvo.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
