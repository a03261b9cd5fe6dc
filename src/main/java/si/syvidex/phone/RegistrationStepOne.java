/*
 * Collects name, surname, street and house number as the first registration step. The fields are
 * pre-filled from the static User fields when the membership lookup in Registration has set
 * User.GotData. Pressing the data button checks that all four fields are non-empty and shows an
 * error dialog if any is empty; otherwise it copies them into User and opens RegistrationStepTwo.
 * Back opens a new Registration screen without finishing this one, and that new screen clears
 * User.GotData in its onCreate.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class RegistrationStepOne extends Activity {

	/**
	 * Holds the latest instance of this screen, assigned in onCreate after the layout is set.
	 */
	public static Activity reference;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout_step_one);
		
		reference = this;
		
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
		headerText.setText("Registracija - 1. korak");

		ImageView back = (ImageView) this.findViewById(R.id.back_header);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(RegistrationStepOne.this, Registration.class);
				RegistrationStepOne.this.startActivity(mainIntent);
			}
		});
		
		final EditText name = (EditText) this.findViewById(R.id.name);
		final EditText last_name = (EditText) this.findViewById(R.id.last_name);
		final EditText street = (EditText) this.findViewById(R.id.street);
		final EditText house_number = (EditText) this.findViewById(R.id.house_number);
		
		// GotData is true only after a successful lookup in Registration; otherwise User is not
		// read and the fields keep what the layout gives them.
		if (User.GotData) {
			name.setText(User.Name);
			last_name.setText(User.Lastname);
			street.setText(User.Street);
			house_number.setText(User.HouseNumber);
		}

		TextView get_Data_btn = (TextView) this.findViewById(R.id.get_Data_btn);
		get_Data_btn.setVisibility(View.VISIBLE);
		
		// Named reference for the dialog builder, since inside the anonymous classes this means
		// the listener or runnable.
		final RegistrationStepOne one = this;
		get_Data_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				// The text is not trimmed, so a field holding only spaces passes, while a single
				// empty field of the four is enough to stop.
				if (house_number.getText().toString().equals("") || house_number.getText().toString() == null
						|| name.getText().toString().equals("") || name.getText().toString() == null
						|| last_name.getText().toString().equals("") || last_name.getText().toString() == null
						|| street.getText().toString().equals("") || street.getText().toString() == null) {
					
					// The dialog is shown on the UI thread, so no thread is left behind per press.
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(one);
							builder.setMessage("Za nadaljevanje vnesite podatke.").setTitle("Napaka");
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
					
				} else {
					// These values overwrite what the lookup stored in User, so edits made here
					// carry into later steps; the AmzsSettings preferences written by Registration
					// are not updated here.
					User.Name = name.getText().toString();
					User.Lastname = last_name.getText().toString();
					User.Street = street.getText().toString();
					User.HouseNumber = house_number.getText().toString();
					
					Intent mainIntent = new Intent(RegistrationStepOne.this, RegistrationStepTwo.class);
					RegistrationStepOne.this.startActivity(mainIntent);
				}
			}
		});
	}
}
