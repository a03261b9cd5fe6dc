/*
 * Fills the form from the profile keys in "AmzsSettings" and keeps the gender choice as two glyph
 * views that handleMFClick flips. On continue, every field is trimmed and the post code parsed;
 * only when all of them pass are the values committed to the same keys and BuyMembership started.
 * This screen is not finished at that point, so going back from BuyMembership returns here with
 * the form still filled.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * First step of applying for membership: the applicant's name, surname, gender, address, post code
 * and post, filled from and saved to the profile preferences. Continue opens BuyMembership, where
 * the membership is chosen.
 */
public class GetMembership extends Activity {

	/**
	 * Assigned in onCreate before any listener is set, so the continue handler can read and write
	 * it.
	 */
	SharedPreferences mPrefs;
	/**
	 * Radio pair as in RegistrationStepTwo: exactly one holds "Q" (ticked).
	 */
	TextView get_male_check;
	TextView get_female_check;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_membership);

		// setStatusBarColor exists only from API 21, so older versions keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);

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
				// CLEAR_TOP returns to a map already in the task and closes this screen with the
				// others above it.
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		icone_header.setTypeface(typeFace);
		icone_header.setText("l");

		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.settnigs_membership_title));

		final EditText profile_edit_name = (EditText) findViewById(R.id.profile_edit_name);
		profile_edit_name.setText(mPrefs.getString("Name", ""));
		final EditText profile_edit_surename = (EditText) findViewById(R.id.profile_edit_surename);
		profile_edit_surename.setText(mPrefs.getString("Lastname", ""));
		final EditText edit_get_address = (EditText) findViewById(R.id.edit_get_address);
		edit_get_address.setText(mPrefs.getString("user_street", ""));
		final EditText edit_get_ptt_nr = (EditText) findViewById(R.id.edit_get_ptt_nr);
		// A stored 0 or a missing key leaves the field empty instead of showing "0".
		if (mPrefs.getInt("user_post_code", 0) > 0)
			edit_get_ptt_nr.setText(String.valueOf(mPrefs.getInt("user_post_code", 0)));
		final EditText edit_get_ptt_address = (EditText) findViewById(R.id.edit_get_ptt_address);
		edit_get_ptt_address.setText(mPrefs.getString("user_post", ""));

		get_male_check = (TextView) findViewById(R.id.get_male_check);
		get_male_check.setTypeface(typeFace);
		get_female_check = (TextView) findViewById(R.id.get_female_check);
		get_female_check.setTypeface(typeFace);
		// As in RegistrationStepTwo: 1 is male, any other stored value female; male when unset.
		if (mPrefs.getInt("user_gender", 1) == 1) {
			get_male_check.setText("Q");
			get_female_check.setText("P");
		} else {
			get_male_check.setText("P");
			get_female_check.setText("Q");
		}

		LinearLayout get_male_layout = (LinearLayout) findViewById(R.id.get_male_layout);
		// Both rows toggle rather than select, so tapping the row that is already ticked also
		// flips the choice: a tap on male while male is ticked ticks female.
		get_male_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleMFClick();
			}
		});
		LinearLayout get_female_layout = (LinearLayout) findViewById(R.id.get_female_layout);
		get_female_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleMFClick();
			}
		});

		TextView buy_membership_continue = (TextView) findViewById(R.id.buy_membership_continue);
		buy_membership_continue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = profile_edit_name.getText().toString().trim();
				String lastname = profile_edit_surename.getText().toString().trim();
				String address = edit_get_address.getText().toString().trim();
				String post = edit_get_ptt_address.getText().toString().trim();
				int postCode;
				try {
					// Empty or non-numeric text, or a number beyond the int range, throws here and
					// becomes 0. For example, "1000a" gives 0, which the check below rejects.
					postCode = Integer.parseInt(edit_get_ptt_nr.getText().toString().trim());
				} catch (NumberFormatException e) {
					postCode = 0;
				}
				// Because the fields were trimmed, whitespace-only input counts as empty. Nothing
				// is written unless every field passes, so a partly filled form never overwrites
				// the stored profile.
				if (name.length() == 0 || lastname.length() == 0 || address.length() == 0 || post.length() == 0 || postCode <= 0) {
					Toast.makeText(GetMembership.this, "Za nadaljevanje vnesite podatke.", Toast.LENGTH_LONG).show();
					return;
				}
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("Name", name);
				editor.putString("Lastname", lastname);
				editor.putString("user_street", address);
				editor.putInt("user_post_code", postCode);
				editor.putString("user_post", post);
				// "Q" is the ticked glyph; 1 is male, 2 female, as RegistrationStepTwo stores it.
				editor.putInt("user_gender", "Q".equals(get_male_check.getText().toString()) ? 1 : 2);
				// commit writes before it returns, so the values are stored before BuyMembership
				// starts.
				editor.commit();

				startActivity(new Intent(GetMembership.this, BuyMembership.class));
			}
		});
	}

	/**
	 * Both rows call this toggle, as in RegistrationStepTwo.
	 */
	private void handleMFClick() {
		// Only the male view is checked: any text other than "Q" there counts as female ticked,
		// and the tap then ticks male.
		if ("Q".equals(get_male_check.getText().toString())) {
			get_male_check.setText("P");
			get_female_check.setText("Q");
		} else {
			get_male_check.setText("Q");
			get_female_check.setText("P");
		}
	}
}
