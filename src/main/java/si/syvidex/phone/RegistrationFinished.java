/*
 * Shows the last screen of the registration flow, with the same gold status bar on API 21 and up
 * and icon-font header as the other registration screens. Its two buttons lead back to
 * RegistrationStepThree or on to Login, and both finish this activity so it is not kept beneath
 * the new screen.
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
import android.widget.ImageView;
import android.widget.TextView;

public class RegistrationFinished extends Activity {

	/**
	 * Holds the latest instance, assigned on each onCreate.
	 */
	public static Activity reference;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		reference = this;

		setContentView(R.layout.registration_finished_layout);

		ImageView cancel = (ImageView) this.findViewById(R.id.cancel_header);
		cancel.setVisibility(View.GONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = this.getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.gold));
		}
		
		// Set font type for icones
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		TextView loginicon = (TextView) this.findViewById(R.id.icone_header);
		loginicon.setVisibility(View.VISIBLE);
		loginicon.setTypeface(typeFace);
		loginicon.setText("l");

		TextView headerText = (TextView) this.findViewById(R.id.text_header);
		headerText.setText("Registracija zaključena");

		ImageView back = (ImageView) this.findViewById(R.id.back_header);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to step three rather than to an earlier step, and finish drops this
				// screen from the stack.
				Intent mainIntent = new Intent(RegistrationFinished.this, RegistrationStepThree.class);
				RegistrationFinished.this.startActivity(mainIntent);
				RegistrationFinished.this.finish();
			}
		});
				
		TextView login_btn = (TextView) this.findViewById(R.id.login_btn);
		login_btn.setVisibility(View.VISIBLE);
		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// Login replaces this screen; neither User nor the preferences are touched here.
				Intent mainIntent = new Intent(RegistrationFinished.this, Login.class);
				RegistrationFinished.this.startActivity(mainIntent);
				RegistrationFinished.this.finish();
			}
		});
	}
}
