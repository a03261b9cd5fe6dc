/*
 * Shows the membership submenu with the same header pattern as the settings screen: a gold status
 * bar on API 21 and later, a back area that finishes, a cancel icon that returns to Traffic_flow,
 * and an icon-font glyph beside the title. Two rows each start a separate screen, MemberInfo or
 * GetMembership, without passing any extras. This activity stays on the back stack beneath the
 * screen it opens.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsMembership extends Activity {

	View focusedView;

	InputMethodManager imm;

	// telephone comp.
	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;

	// vnosna polja
	ArrayList<EditText> editList = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_membership);

		// setStatusBarColor exists only from API 21, hence the version check; older versions keep
		// the default bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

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
				// Removes any activities above an existing Traffic_flow in the task, this one
				// included, rather than pushing another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		// The header text is a glyph from the icon font set just above, so it renders as an icon
		// only with that typeface.
		icone_header.setText("l");
		
		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.settnigs_membership_title));
		// end of header

		LinearLayout settnigs_membership_am = (LinearLayout) findViewById(R.id.settnigs_membership_am);
		settnigs_membership_am.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_membership_am();
			}
		});

		LinearLayout settnigs_membership_wish = (LinearLayout) findViewById(R.id.settnigs_membership_wish);
		settnigs_membership_wish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onsettnigs_membership_wish();
			}
		});

	}

	/**
	 * Opens MemberInfo through the application context; no extras are added and this screen is not
	 * finished.
	 */
	private void onsettnigs_membership_am() {
		Intent i = new Intent(getApplicationContext(), MemberInfo.class);
		startActivity(i);
	}

	/**
	 * Same pattern for GetMembership: a plain intent with no extras, leaving this screen
	 * underneath.
	 */
	private void onsettnigs_membership_wish() {
		Intent i = new Intent(getApplicationContext(), GetMembership.class);
		startActivity(i);
	}

}
