package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Sign-in screen that follows the conditions of use. The app has no sign-in service: an e-mail
 * address of valid form and a password are kept as the user's account (Email, profilePassword),
 * logged_in is recorded and the map opens. The registration button opens the registration wizard.
 */
public class Login extends Activity {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gold));
		}

		final EditText email = (EditText) findViewById(R.id.email);
		email.setText(getSharedPreferences("AmzsSettings", MODE_PRIVATE).getString("Email", ""));
		final EditText password = (EditText) findViewById(R.id.password);

		TextView login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn(Login.this, email.getText().toString(), password.getText().toString());
			}
		});

		TextView reg_btn = (TextView) findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration's back button starts Login again, so this one closes.
				startActivity(new Intent(Login.this, Registration.class));
				finish();
			}
		});

		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The layout of this screen; LoginSec shows the same views in its own layout.
	 */
	protected int getLayoutId() {
		return R.layout.login_layout;
	}

	/**
	 * Keeps the account and opens the map, closing the calling screen. An address that is not an
	 * e-mail address, or an empty password, only shows a message.
	 */
	static void signIn(Activity activity, String email, String password) {
		email = email.trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.length() == 0) {
			Toast.makeText(activity, "Vnesite veljaven e-poštni naslov in geslo.", Toast.LENGTH_LONG).show();
			return;
		}
		SharedPreferences.Editor editor = activity.getSharedPreferences("AmzsSettings", MODE_PRIVATE).edit();
		editor.putString("Email", email);
		editor.putString("profilePassword", password);
		editor.putBoolean("logged_in", true);
		// commit writes synchronously, so the map reads the account at once.
		editor.commit();

		// CLEAR_TOP returns to a map already in the task instead of stacking a new one.
		Intent intent = new Intent(activity, Traffic_flow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
