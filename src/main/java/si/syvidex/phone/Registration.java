/*
 * Collects a member's name, surname and membership number, asks a remote service whether that
 * number is already registered, and if not fetches the member's record and opens the first
 * registration step. The data button's click handler starts a worker thread that calls UserExists,
 * which starts and joins its own thread for the HTTP POST. A further thread then posts all three
 * values to a lookup endpoint. A found record is copied into the static fields of User, marked by
 * User.GotData, saved to the AmzsSettings preferences and read back by RegistrationStepOne. Each
 * outcome is reported in an alert dialog on the UI thread.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Registration extends Activity {

	/**
	 * Holds the most recently created instance; it is assigned at the start of onCreate and never
	 * cleared here.
	 */
	public static Activity reference;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Registration.reference = this;
		// Cleared on each creation, so RegistrationStepOne pre-fills its fields only after a
		// lookup started from this instance has succeeded.
		User.GotData = false;

		setContentView(R.layout.registration_layout);

		ImageView cancel = (ImageView) this.findViewById(R.id.cancel_header);
		cancel.setVisibility(View.GONE);

		// setStatusBarColor exists only from API 21, hence this guard and the NewApi suppression;
		// translucent status must be cleared and system-bar drawing enabled for the colour to take
		// effect.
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
		// The letter is rendered in the icones.ttf typeface set on the line before.
		loginicon.setText("l");

		TextView headerText = (TextView) this.findViewById(R.id.text_header);
		headerText.setText("Registracija");

		ImageView back = (ImageView) this.findViewById(R.id.back_header);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back returns to Login and finishes this screen so it is not left on the stack.
				Intent mainIntent = new Intent(Registration.this, Login.class);
				Registration.this.startActivity(mainIntent);
				Registration.this.finish();
			}
		});

		TextView get_Data_btn = (TextView) this.findViewById(R.id.get_Data_btn);
		// Named reference for the dialog builders, because inside the nested anonymous classes
		// this means the listener or runnable.
		final Registration registration = this;
		get_Data_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are final so the worker threads below can read their text when they
				// run, not only when the button was pressed.
				final EditText name = (EditText) findViewById(R.id.name);
				final EditText last_name = (EditText) findViewById(R.id.last_name);
				final EditText member_number = (EditText) findViewById(R.id.member_number);

				// Each field must hold something other than whitespace; a surname of three spaces
				// trims to the empty string and ends at the Vnesite podatke o članstvu dialog at
				// the bottom.
				if (!name.getText().toString().trim().equals("") && name.getText().toString() != null
						&& !last_name.getText().toString().trim().equals("") && last_name.getText().toString() != null
						&& !member_number.getText().toString().trim().equals("") && member_number.getText().toString() != null) {

					// The check waits for the network, so it runs off the UI thread. Any failure
					// yields false, so the flow then goes on to the data lookup.
					new Thread() {
						public void run() {
							// UserExists holds this worker until its own request thread has
							// finished, so the answer is ready here; true shows the
							// already-registered warning and nothing else runs.
							if (UserExists(member_number.getText().toString())) {
								runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(registration);
										builder.setMessage("Uporabnik z vnesenimi podatki je že registriran. Ste pozabili geslo?").setTitle("Opozorilo");
										builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											// The OK button only dismisses the dialog.
											public void onClick(DialogInterface dialog, int id) {
											}
										});
										AlertDialog dialog = builder.create();
										dialog.show();
									}
								});
							} else {
								// Android does not allow network calls on the main thread. The dialogs
								// are shown on the UI thread.
								Thread t = new Thread() {
									public void run() {
										try {

											HttpClient httpclient = new DefaultHttpClient();

											// Prepare a request object
											HttpPost httpPost = new HttpPost("https://mobile.registry.example/wsWWW/MemberService.svc/postGetUserDataByMembershipInfo");
											httpPost.setHeader("Content-type", "application/json");
											httpPost.setHeader("Authorization", "Basic YOUR_CREDENTIALS");

											// The body is a JSON object with name, lastname and
											// membershipNumber exactly as typed, without trimming.
											JSONObject jsonObject = new JSONObject();
											jsonObject.accumulate("name", name.getText().toString());
											jsonObject.accumulate("lastname", last_name.getText().toString());
											jsonObject.accumulate("membershipNumber", member_number.getText().toString());

											String json = jsonObject.toString();

											// UTF-8 encoding keeps letters such as č or ž intact
											// in the request body.
											StringEntity se = new StringEntity(json, HTTP.UTF_8);
											httpPost.setEntity(se);

											HttpResponse httpResponse = httpclient.execute(httpPost);

											// Get hold of the response entity
											json = EntityUtils.toString(httpResponse.getEntity());

											// The number must be exactly 11 characters, and this
											// is checked only after the response has arrived; a
											// 10-character entry such as 1234567890 still sends
											// the request but ends at the Napačen vnos članske
											// številke dialog.
											if (member_number.getText().toString().length() == 11) {
												JSONObject jsonObj = new JSONObject(json);
												// isNull is true for both a missing key and a JSON
												// null, either meaning no member matched the values
												// given.
												if (jsonObj.isNull("GetUserDataByMembershipInfoResult")) {

													runOnUiThread(new Runnable() {
														public void run() {
															AlertDialog.Builder builder = new AlertDialog.Builder(registration);
															builder.setMessage("Uporabnik z vnesenimi podatki ne obstaja.").setTitle("Napaka");
															builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																}
															});
															AlertDialog dialog = builder.create();
															dialog.show();
														}
													});

												} else {

													// Set User data
													User.Country = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getInt("Country");
													// Every getInt, getString or getBoolean throws
													// JSONException for a missing or wrongly typed key,
													// which jumps to the catch below and leaves User
													// partly overwritten with GotData still false.
													User.Email = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("Email");
													User.Gender = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getInt("Gender");
													User.HouseNumber = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("HouseNumber");
													User.Lastname = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("Lastname");
													User.MembershipNumber = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("MembershipNumber");
													User.Name = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("Name");
													User.Phone = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("Phone");
													User.Post = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("Post");
													User.PostCode = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getInt("PostCode");
													User.Street = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("Street");
													User.UID = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("UID");
													User.UserActivated = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getBoolean("UserActivated");
													User.UserLastUpdated = jsonObj.getJSONObject("GetUserDataByMembershipInfoResult").getString("UserLastUpdated");
													// Set only after every field was copied, so
													// RegistrationStepOne pre-fills only from a complete
													// record.
													User.GotData = true;

													// Save Data
													SharedPreferences userPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
													// Email, Lastname and Name go under both a user_ key
													// and a bare key, so readers of either key get the
													// same value.
													SharedPreferences.Editor edit = userPrefs.edit();
													edit.putInt("user_country", User.Country);
													edit.putString("user_email", User.Email);
													edit.putString("Email", User.Email);
													edit.putInt("user_gender", User.Gender);
													edit.putString("user_house_number", User.HouseNumber);
													edit.putString("user_lastname", User.Lastname);
													edit.putString("Lastname", User.Lastname);
													edit.putString("user_membership_number", User.MembershipNumber);
													edit.putString("user_name", User.Name);
													edit.putString("Name", User.Name);
													edit.putString("user_phone", User.Phone);
													edit.putString("user_post", User.Post);
													edit.putInt("user_post_code", User.PostCode);
													edit.putString("user_street", User.Street);
													edit.putString("user_uid", User.UID);
													edit.putBoolean("user_user_activated", User.UserActivated);
													edit.putString("user_user_last_updated", User.UserLastUpdated);
													// commit writes synchronously, which is acceptable
													// on this worker thread and ensures the values are
													// stored before the next screen opens.
													edit.commit();

													Intent mainIntent = new Intent(Registration.this, RegistrationStepOne.class);
													// This screen is not finished here, unlike the Login
													// path of the back button.
													Registration.this.startActivity(mainIntent);
												}
											} else {
												runOnUiThread(new Runnable() {
													public void run() {
														AlertDialog.Builder builder = new AlertDialog.Builder(registration);
														builder.setMessage("Napačen vnos članske številke.").setTitle("Napaka");
														builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
															}
														});
														AlertDialog dialog = builder.create();
														dialog.show();
													}
												});
											}

										} catch (Exception ex) {
											// Every exception from the request, JSON parsing or
											// the User copy ends at the generic try-again dialog.
											ex.getMessage();
											runOnUiThread(new Runnable() {
												public void run() {
													AlertDialog.Builder builder = new AlertDialog.Builder(registration);
													builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.").setTitle("Napaka");
													builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
														}
													});
													AlertDialog dialog = builder.create();
													dialog.show();
												}
											});
										}
									}
								};
								t.start();

							}
						}
					}.start();

				} else {
					// This branch runs on the UI thread inside the click handler, so the dialog is
					// built directly.
					AlertDialog.Builder builder = new AlertDialog.Builder(registration);
					builder.setMessage("Vnesite podatke o članstvu.").setTitle("Napaka");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		TextView non_member_btn = (TextView) this.findViewById(R.id.non_member_btn);
		non_member_btn.setVisibility(View.VISIBLE);
		non_member_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Non-members go straight to step one; since onCreate cleared User.GotData, its
				// fields start empty unless a lookup from this screen succeeded first.
				Intent mainIntent = new Intent(Registration.this, RegistrationStepOne.class);
				Registration.this.startActivity(mainIntent);
			}
		});
	}

	/**
	 * Posts the membership number to the existence endpoint on a new thread and waits for it with
	 * join, returning the MembershipNumberExistsResult flag; its caller is itself a worker thread,
	 * so the wait does not block the UI.
	 */
	private boolean UserExists(final String membershipNumber) {

		// A one-element array lets the anonymous thread write into a final local; it starts false,
		// which is what comes back when the request or parsing fails.
		final boolean[] userExists = new boolean[1];

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				try {

					HttpClient httpclient = new DefaultHttpClient();

					// Prepare a request object
					HttpPost httpPost = new HttpPost("https://mobile.registry.example/wsWWW/MemberService.svc/postMembershipNumberExists");
					httpPost.setHeader("Content-type", "application/json");
					httpPost.setHeader("Authorization", "Basic YOUR_CREDENTIALS");

					JSONObject jsonObject = new JSONObject();
					jsonObject.accumulate("membershipNumber", membershipNumber);

					String json = jsonObject.toString();

					StringEntity se = new StringEntity(json, HTTP.UTF_8);
					httpPost.setEntity(se);

					HttpResponse httpResponse = httpclient.execute(httpPost);

					// Get hold of the response entity
					json = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jsonObj = new JSONObject(json);

					if (jsonObj != null)
						userExists[0] = jsonObj.getBoolean("MembershipNumberExistsResult");

				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		};
		t.start();

		try {
			// join makes the call synchronous; if the waiting thread is interrupted, the method
			// returns whatever the array holds at that moment.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return userExists[0];
	}

}
