/*
 * Builds the connected-accounts screen in one pass of onCreate, with no state kept afterwards. The
 * header's back row closes the screen and its cancel icon returns to the map. The name and e-mail
 * are read once from "AmzsSettings", so changes made elsewhere show only when the screen is opened
 * again. The Facebook and Google rows get fixed marks and a tap only shows a message; nothing is
 * stored or sent.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Connected accounts: the signed-in user's name and e-mail, and the Facebook and Google rows.
 * Those are outside services that this app cannot reach, so both stay unconnected ("P") and a tap
 * only says so.
 */
public class ConnectedTo extends Activity {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connected_to);

		// setStatusBarColor exists only from API 21. The translucent flag is cleared and the
		// bar-background flag added so that the gold colour actually shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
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
				// When a map is already in the task, CLEAR_TOP closes every screen above it, this
				// one included, instead of stacking a second map.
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

		SharedPreferences mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		TextView connected_accounts_name = (TextView) findViewById(R.id.connected_accounts_name);
		// Both keys default to "", so with no stored name the field shows a single space.
		connected_accounts_name.setText(mPrefs.getString("Name", "") + " " + mPrefs.getString("Lastname", ""));
		TextView connected_accounts_email = (TextView) findViewById(R.id.connected_accounts_email);
		connected_accounts_email.setText(mPrefs.getString("Email", ""));

		// "P" in the icon font is the unticked mark, the same glyph GetMembership uses. It is set
		// unconditionally, so both rows always look unconnected.
		TextView connected_facebook_check = (TextView) findViewById(R.id.connected_facebook_check);
		connected_facebook_check.setTypeface(typeFace);
		connected_facebook_check.setText("P");
		TextView connected_google_check = (TextView) findViewById(R.id.connected_google_check);
		connected_google_check.setTypeface(typeFace);
		connected_google_check.setText("P");

		LinearLayout connected_facebook = (LinearLayout) findViewById(R.id.connected_facebook);
		connected_facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(ConnectedTo.this, "Povezava s Facebook računom tu ni na voljo.", Toast.LENGTH_LONG).show();
			}
		});

		LinearLayout connected_google = (LinearLayout) findViewById(R.id.connected_google);
		connected_google.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(ConnectedTo.this, "Povezava z Google računom tu ni na voljo.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
