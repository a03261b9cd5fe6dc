/*
 * Final registration step: reads an email address and a phone number, stores them in the shared
 * User fields and in private preferences, then sends them with the data gathered in earlier steps
 * to a JSON web service. The done button checks things in a fixed order: both fields filled and
 * the email well formed, then the terms box accepted, then a branch on User.GotData. That branch
 * either updates an existing account and then asks for an activation mail, or registers a new
 * account. Requests run on new threads, and every outcome ends as a dialog posted to the UI thread
 * or as a start of RegistrationFinished.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Third screen of the registration flow; it reads the address, post and gender fields that earlier
 * steps left in User and adds the contact fields before sending everything.
 */
public class RegistrationStepThree extends Activity {

    /**
     * Set to the newly created instance in onCreate and never cleared in this class, so it keeps
     * pointing at this activity after it finishes until another instance replaces it.
     */
    public static Activity reference;

    /**
     * Terms-acceptance box drawn with the icon font. Its state is only its text: "P" at start,
     * toggled by handleConditionsClick, and read by the done handler to decide whether the user
     * may go on.
     */
    TextView general_requirements_check;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final local copy of this so the anonymous listeners and runnables below can pass it as
        // the Context for their AlertDialog builders.
        final RegistrationStepThree three = this;
        reference = three;
        setContentView(R.layout.registration_layout_step_three);
        ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
        // This step offers no cancel action; the only exits are the back arrow and a successful
        // submit.
        cancel_header.setVisibility(View.GONE);
        // setStatusBarColor exists only from API 21, so the window styling is skipped on older
        // devices, and the NewApi lint warning on this method is suppressed because of this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }

        // Loads the bundled icon font; the one-letter texts set on the header icon and the
        // checkbox are glyphs of this font, not visible letters.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");

        final TextView loginicon = (TextView) findViewById(R.id.icone_header);
        loginicon.setVisibility(View.VISIBLE);
        loginicon.setTypeface(typeFace);
        loginicon.setText("l");

        final TextView text_header = (TextView) findViewById(R.id.text_header);
        text_header.setText("Registracija - 3. korak");

        ImageView back_header = (ImageView) findViewById(R.id.back_header);
        back_header.setVisibility(View.VISIBLE);
        back_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh step-two screen and finishes this one, so back navigation
                // rebuilds the earlier screen rather than returning to an instance on the back
                // stack.
                Intent mainIntent = new Intent(RegistrationStepThree.this, RegistrationStepTwo.class);
                RegistrationStepThree.this.startActivity(mainIntent);
                RegistrationStepThree.this.finish();
            }
        });

        final EditText email = (EditText) findViewById(R.id.email);
        final EditText phone = (EditText) findViewById(R.id.phone);

        // GotData marks that account data was already loaded; it prefills the fields here and
        // later picks the update request rather than the registration request.
        if (User.GotData) {
            email.setText(User.Email);
            phone.setText(User.Phone);
        }

        general_requirements_check = (TextView) findViewById(R.id.general_requirements_check);
        general_requirements_check.setTypeface(typeFace);
        // The box starts unaccepted every time the screen is created, so acceptance has to be
        // given again after navigating back and forth.
        general_requirements_check.setText("P");
        LinearLayout general_requirements_layout = (LinearLayout) findViewById(R.id.general_requirements_layout);
        general_requirements_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleConditionsClick();
            }
        });

        TextView done_btn = (TextView) findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!email.getText().toString().equals("") && email.getText().toString() != null &&
                        !phone.getText().toString().equals("") && phone.getText().toString() != null && validateEmail(email.getText().toString())) {
                    try {
                        // Entered values reach User and preferences before the terms check, so
                        // they are kept even when the terms dialog stops the submit.
                        User.Email = email.getText().toString();
                        User.Phone = phone.getText().toString();

                        // The same email is stored under two keys, "user_email" and "Email";
                        // commit writes synchronously on the UI thread and returns only once the
                        // write is done.
                        SharedPreferences mPrefs = getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("user_email", User.Email);
                        editor.putString("Email", User.Email);
                        editor.putString("user_phone", User.Phone);
                        editor.commit();
                        // "P" is the unchecked box glyph: terms not accepted yet
                        if (general_requirements_check.getText().toString().equals("P")) {
                            // Each dialog is shown on the UI thread, also when a request thread
                            // asks for it, so no thread is left waiting for a dismissed dialog.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                    builder.setMessage("Za nadaljevanje se je potrebno strinjati s splošnimi pogoji.")
                                            .setTitle("Napaka");
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });
                        } else if (User.GotData) {
                            // Existing account: the update runs on a new thread because Android
                            // refuses network calls on the main thread on newer versions.
                            Thread t = new Thread() {
                                public void run() {
                                    // Gives this worker thread its own message queue; loop() is
                                    // never run on it, and each dialog is handed to the UI thread
                                    // through runOnUiThread.
                                    Looper.prepare();
                                    try {
                                        HttpClient httpclient = new DefaultHttpClient();
                                        HttpPost httpPost = new HttpPost("https://mobile.service.example/wsWWW/AppService.svc/postUpdateUser");

                                        httpPost.setHeader("Content-type", "application/json");
                                        // The HTTP Basic header is a fixed string added after
                                        // "Basic "; the same header is sent on all three endpoints
                                        // in this class.
                                        httpPost.setHeader("Authorization","Basic " + "BASIC_AUTH_PLACEHOLDER");

                                        // accumulate on a new object acts like put for each key
                                        // used once; using a key a second time would turn its
                                        // value into a JSON array.
                                        JSONObject jsonObject = new JSONObject();

                                        jsonObject.accumulate("UID", User.UID);
                                        jsonObject.accumulate("gender", User.Gender);
                                        jsonObject.accumulate("name", User.Name);
                                        jsonObject.accumulate("lastname", User.Lastname);
                                        jsonObject.accumulate("street", User.Street);
                                        jsonObject.accumulate("houseNumber", User.HouseNumber);
                                        jsonObject.accumulate("postCode", User.PostCode);
                                        jsonObject.accumulate("postName", User.Post);
                                        // state is always sent as 1, the same value the
                                        // registration request uses.
                                        jsonObject.accumulate("state", 1);
                                        jsonObject.accumulate("phone", User.Phone);
                                        // This body names the address "mail", while the
                                        // registration body below names it "email".
                                        jsonObject.accumulate("mail", User.Email);

                                        String json = jsonObject.toString();

                                        // Sending the body as UTF-8 keeps letters such as č, š and
                                        // ž in names and streets intact; a StringEntity built
                                        // without a charset would use ISO-8859-1.
                                        StringEntity se = new StringEntity(json, "UTF-8");
                                        httpPost.setEntity(se);

                                        HttpResponse httpResponse = httpclient.execute(httpPost);

                                        // Reads the whole response body as text; a body that is
                                        // not JSON makes the JSONObject constructor throw, which
                                        // ends in the catch and its generic error dialog.
                                        json = EntityUtils.toString(httpResponse.getEntity());

                                        JSONObject jsonObj = new JSONObject(json);
                                        // Three outcomes: a missing or null UpdateUserResult gives
                                        // an error dialog, the exact string "SUCCESS" goes on, and
                                        // any other value (for example "ERROR") gives the same
                                        // error dialog.
                                        if (jsonObj.isNull("UpdateUserResult")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                    builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                            .setTitle("Napaka");
                                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }
                                            });
                                        } else if (jsonObj.getString("UpdateUserResult").equals("SUCCESS")) {
                                            // The activation-mail request runs on its own thread,
                                            // and RegistrationFinished is started right after
                                            // t.start() without waiting for it, so a failure here
                                            // shows its dialog on this activity after the next
                                            // screen is already up.
                                            Thread t = new Thread() {
                                                public void run() {
                                                    Looper.prepare();

                                                    try {
                                                        HttpClient httpclient = new DefaultHttpClient();

                                                        // Asks the service to send the activation mail for
                                                        // the account; only the UID is sent.
                                                        HttpPost httpPost = new HttpPost("https://mobile.service.example/wsWWW/AppService.svc/postSendActivationEmailByUID");

                                                        httpPost.setHeader("Content-type", "application/json");
                                                        httpPost.setHeader("Authorization", "Basic " + "BASIC_AUTH_PLACEHOLDER");

                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.accumulate("UID", User.UID);

                                                        String json = jsonObject.toString();

                                                        StringEntity se = new StringEntity(json, "UTF-8");
                                                        httpPost.setEntity(se);

                                                        HttpResponse httpResponse = httpclient.execute(httpPost);

                                                        json = EntityUtils.toString(httpResponse.getEntity());
                                                        // A malformed body throws here and reaches the error
                                                        // dialog below; no field of the reply is checked.
                                                        JSONObject jsonObj = new JSONObject(json);

                                                    } catch (Exception ex) {
                                                        ex.getMessage();

                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                                builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                                        .setTitle("Napaka");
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
                                            // Started from the worker thread; this activity is not
                                            // finished, so it stays under RegistrationFinished on
                                            // the back stack.
                                            Intent mainIntent = new Intent(RegistrationStepThree.this, RegistrationFinished.class);
                                            RegistrationStepThree.this.startActivity(mainIntent);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                    builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                            .setTitle("Napaka");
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
                                        ex.getMessage();

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                        .setTitle("Napaka");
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
                        } else {
                            // No loaded account data, so a new account is registered; the body has
                            // no UID and sends the address as "email".
                            Thread t = new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    try {
                                        HttpClient httpclient = new DefaultHttpClient();
                                        HttpPost httpPost = new HttpPost("https://mobile.service.example/wsWWW/AppService.svc/postRegisterUser");

                                        httpPost.setHeader("Content-type", "application/json");
                                        httpPost.setHeader("Authorization","Basic " + "BASIC_AUTH_PLACEHOLDER");

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.accumulate("gender", User.Gender);
                                        jsonObject.accumulate("name", User.Name);
                                        jsonObject.accumulate("lastname", User.Lastname);
                                        jsonObject.accumulate("street", User.Street);
                                        jsonObject.accumulate("houseNumber", User.HouseNumber);
                                        jsonObject.accumulate("postCode", User.PostCode);
                                        jsonObject.accumulate("postName", User.Post);
                                        jsonObject.accumulate("state", 1);
                                        jsonObject.accumulate("phone", User.Phone);
                                        jsonObject.accumulate("email", User.Email);
                                        // membershipNumber is always sent as an empty string from
                                        // this screen.
                                        jsonObject.accumulate("membershipNumber", "");

                                        String json = jsonObject.toString();

                                        StringEntity se = new StringEntity(json, "UTF-8");
                                        httpPost.setEntity(se);

                                        HttpResponse httpResponse = httpclient.execute(httpPost);

                                        json = EntityUtils.toString(httpResponse.getEntity());

                                        JSONObject jsonObj = new JSONObject(json);
                                        // A missing or null RegisterUserResult, or the value
                                        // "ERROR", shows the generic error; "ERROR_USER_EXISTS"
                                        // shows the duplicate-user message; any other value counts
                                        // as success, so a reply of "OK" or an id opens
                                        // RegistrationFinished.
                                        if (jsonObj.isNull("RegisterUserResult")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                    builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                            .setTitle("Napaka");
                                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }
                                            });
                                        } else if (jsonObj.getString("RegisterUserResult").equals("ERROR_USER_EXISTS")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                    // Shown when the service reports that a user with
                                                    // these details is already registered.
                                                    builder.setMessage("Uporabnik s tem uporabniškim imenom že obstaja.")
                                                            .setTitle("Napaka");
                                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }
                                            });
                                        } else if (jsonObj.getString("RegisterUserResult").equals("ERROR")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                    builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                            .setTitle("Napaka");
                                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }
                                            });
                                        } else {
                                            // Unlike the update path, no activation-mail request
                                            // follows registration here.
                                            Intent mainIntent = new Intent(RegistrationStepThree.this, RegistrationFinished.class);
                                            RegistrationStepThree.this.startActivity(mainIntent);
                                        }
                                    } catch (Exception ex) {
                                        ex.getMessage();

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(three);
                                                builder.setMessage("Prišlo je do napake. Prosimo, poskusite ponovno čez nekaj minut.")
                                                        .setTitle("Napaka");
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
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                } else {
                    // The click handler already runs on the UI thread, so this runnable runs at
                    // once rather than being queued.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(three);
                            builder.setMessage("Za nadaljevanje vnesite podatke.")
                                    .setTitle("Napaka");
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
        });
    }

    /**
     * Flips the terms box: "Q" becomes "P" and any other text becomes "Q", so two taps bring it
     * back to its starting glyph.
     */
    private void handleConditionsClick() {
        if (general_requirements_check.getText().toString().equals("Q")) {
            general_requirements_check.setText("P");
        } else {
            general_requirements_check.setText("Q");
        }
    }

    private boolean validateEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }
}
