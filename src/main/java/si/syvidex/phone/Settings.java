/*
 * Builds the settings menu: a header whose back area finishes and whose cancel icon returns to
 * Traffic_flow, rows that open the profile, membership and overlay screens, and three check rows
 * drawn with glyphs from the icon font. The offers and benefits checks mirror two booleans stored
 * in the shared "AmzsSettings" preferences under MENU_Main's key names. Each tap flips the
 * in-memory flag, redraws the glyph and commits the new value at once. The membership row queries
 * the member service on a new thread and picks the next screen from the reply.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class Settings extends Activity {

	public static final String PREFS_NAME = "AmzsSettings";

	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	View focusedView;
	TextView settnigs_my_rouths_check;
	TextView settnigs_offers_check;
	TextView settnigs_benefits_check;
	LinearLayout settnigs_my_rouths;
	LinearLayout settnigs_offers;
	LinearLayout settnigs_benefits;

	InputMethodManager imm;

	// kontekst aplikacije
	Context con;

	SOAP_Member_new mMemberSoapClient;

	// telephone comp.
	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;

	// flags
	boolean settnigs_my_rouths_checked = true;
	boolean settnigs_offers_checked = true;
	boolean settnigs_benefits_checked = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);

		// pridobi kontekst aplikacije
		con = this.getBaseContext();

		// setStatusBarColor exists only from API 21, so earlier versions keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// One editor is created here and reused by every toggle; each toggle commits
		// synchronously, so the stored value is current as soon as the tap handler returns.
		editor = mPrefs.edit();
		// Missing keys default to true, so on first launch both options start enabled.
		settnigs_offers_checked = mPrefs.getBoolean(MENU_Main.advertsSelector, true);
		settnigs_benefits_checked = mPrefs.getBoolean(MENU_Main.benefitsSelector, true);

		mMemberSoapClient = new SOAP_Member_new(this);

		// header
		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				// With CLEAR_TOP, if a Traffic_flow instance already sits in the task, the
				// activities above it, this one included, are removed instead of a new copy being
				// stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");		
		icone_header.setTypeface(typeFace);
		icone_header.setText("G");
		

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.settnigs_title));
		// end of header

		LinearLayout settnigs_my_profile = (LinearLayout) findViewById(R.id.settnigs_my_profile);
		settnigs_my_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_my_profile();
			}
		});

		LinearLayout settnigs_membership = (LinearLayout) findViewById(R.id.settnigs_membership);
		settnigs_membership.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_membership();
			}
		});

		LinearLayout settnigs_society = (LinearLayout) findViewById(R.id.settnigs_society);
		settnigs_society.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_society();
			}
		});
		// The society row is wired but hidden, so its handler cannot be reached from the screen.
		settnigs_society.setVisibility(View.GONE);

		LinearLayout settnigs_overlay = (LinearLayout) findViewById(R.id.settnigs_overlay);
		settnigs_overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_overlay();
			}
		});

		settnigs_my_rouths_check = (TextView) findViewById(R.id.settnigs_my_rouths_check);
		settnigs_my_rouths_check.setTypeface(typeFace);

		settnigs_offers_check = (TextView) findViewById(R.id.settnigs_offers_check);
		settnigs_offers_check.setTypeface(typeFace);

		settnigs_benefits_check = (TextView) findViewById(R.id.settnigs_benefits_check);
		settnigs_benefits_check.setTypeface(typeFace);

		settnigs_my_rouths = (LinearLayout) findViewById(R.id.settnigs_my_rouths);
		settnigs_my_rouths.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_my_rouths();
			}
		});
		// Hidden like the society row; the toggle call at the end of onCreate still sets its
		// glyph.
		settnigs_my_rouths.setVisibility(View.GONE);

		settnigs_offers = (LinearLayout) findViewById(R.id.settnigs_offers);
		settnigs_offers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_offers();
			}
		});

		settnigs_benefits = (LinearLayout) findViewById(R.id.settnigs_benefits);
		settnigs_benefits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_benefits();
			}
		});

		// inverted here, the toggle calls below flip them back to the stored values
		settnigs_offers_checked = !settnigs_offers_checked;
		settnigs_benefits_checked = !settnigs_benefits_checked;

		// Trace for a stored true: the flag was flipped to false above, the toggle takes the else
		// branch, shows "Q", sets it back to true and rewrites true. So "Q" marks enabled and "P"
		// disabled. The routes flag is not inverted first, so starting from true it ends false
		// showing "P".
		onsettnigs_my_rouths();
		onsettnigs_offers();
		onsettnigs_benefits();
	}

	/**
	 * Flips the routes flag and its glyph only; unlike the other two toggles, nothing is written
	 * to preferences.
	 */
	private void onsettnigs_my_rouths() {
		if (settnigs_my_rouths_checked) {
			settnigs_my_rouths_check.setText("P");
			settnigs_my_rouths_checked = false;
		} else {
			settnigs_my_rouths_check.setText("Q");
			settnigs_my_rouths_checked = true;
		}
	}

	private void onsettnigs_offers() {
		if (settnigs_offers_checked) {
			settnigs_offers_check.setText("P");
			settnigs_offers_checked = false;
		} else {
			settnigs_offers_check.setText("Q");
			settnigs_offers_checked = true;
		}
		// Written after the flip, so the stored value matches what the glyph now shows.
		editor.putBoolean(MENU_Main.advertsSelector, settnigs_offers_checked);
		editor.commit();
	}

	private void onsettnigs_benefits() {
		if (settnigs_benefits_checked) {
			settnigs_benefits_check.setText("P");
			settnigs_benefits_checked = false;
		} else {
			settnigs_benefits_check.setText("Q");
			settnigs_benefits_checked = true;
		}
		editor.putBoolean(MENU_Main.benefitsSelector, settnigs_benefits_checked);
		editor.commit();
	}

	private void onsettnigs_my_profile() {
		Intent i = new Intent(getApplicationContext(), MyProfileEdit.class);
		startActivity(i);
	}

	private void onsettnigs_membership() {
		// getMemberInfo runs off the UI thread, on a new thread created for each tap, so repeated
		// taps start separate lookups.
		Thread t = new Thread() {
			public void run() {
				try {
					// Falls back to memberId "0" and empty names when the preferences lack them; a
					// non-null reply opens MyMembership, and null opens MemberInfo.
					JSONObject jsonMember = mMemberSoapClient.getMemberInfo(getApplicationContext(), mPrefs.getString("memberId","0"), mPrefs.getString("Name", ""), mPrefs.getString("Lastname", ""));

					if (jsonMember != null) {
						Intent i = new Intent(con, MyMembership.class);
						startActivity(i);
					} else {
						Intent i = new Intent(con, MemberInfo.class);
						startActivity(i);
					}
				} catch (Exception e) {
					// An exception is only printed, and no screen is opened in that case.
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	private void onsettnigs_society() {
		Intent i = new Intent(getApplicationContext(), ConnectedTo.class);
		startActivity(i);
	}

	private void onsettnigs_overlay() {
		Intent i = new Intent(getApplicationContext(), Overlay.class);
		startActivity(i);
	}
}
