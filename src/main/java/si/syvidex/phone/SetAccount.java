package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Account step after the phone number was confirmed by SMS code (extra mUserPhoneNumber, the
 * number without country code and leading zero). The number is kept as the user's phone, and the
 * account is made with e-mail and password as in Login. Facebook and Google sign-in are outside
 * services that this app cannot reach; their buttons only say so.
 */
public class SetAccount extends Activity {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_account);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		// Stored in the national form of the registration data, e.g. 41234567 as "041234567".
		SharedPreferences.Editor editor = getSharedPreferences("AmzsSettings", MODE_PRIVATE).edit();
		editor.putString("user_phone", "0" + getIntent().getIntExtra("mUserPhoneNumber", 0));
		editor.commit();

		TextView account_facebook = (TextView) findViewById(R.id.account_facebook);
		account_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SetAccount.this, "Prijava s Facebook računom tu ni na voljo.", Toast.LENGTH_LONG).show();
			}
		});

		TextView account_google = (TextView) findViewById(R.id.account_google);
		account_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SetAccount.this, "Prijava z Google računom tu ni na voljo.", Toast.LENGTH_LONG).show();
			}
		});

		final EditText account_email = (EditText) findViewById(R.id.account_email);
		final EditText account_password = (EditText) findViewById(R.id.account_password);

		TextView submit_email = (TextView) findViewById(R.id.submit_email);
		submit_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login.signIn(SetAccount.this, account_email.getText().toString(), account_password.getText().toString());
			}
		});
	}
}
