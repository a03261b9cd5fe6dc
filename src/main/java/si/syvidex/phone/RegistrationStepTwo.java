/*
 * Second registration step: collects post code, place and gender, writes them into the shared User
 * fields and opens step three. Two icon-font text views work as a two-way choice whose state is
 * their glyph text, toggled together by handleMFClick. When User.GotData is set, the fields and
 * the choice are prefilled from User.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class RegistrationStepTwo extends Activity {

    /**
     * Set to the newly created instance in onCreate and never cleared here.
     */
    public static Activity reference;

    /**
     * Gender pair: the text "Q" marks the selected option. The default, the prefill and
     * handleMFClick each set the two views together, so one holds "Q" and the other "P".
     */
    TextView get_male_check;
    TextView get_female_check;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RegistrationStepTwo two = this;
        reference = two;
        setContentView(R.layout.registration_layout_step_two);
        ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
        cancel_header.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");

        final TextView loginicon = (TextView) findViewById(R.id.icone_header);
        loginicon.setVisibility(View.VISIBLE);
        loginicon.setTypeface(typeFace);
        loginicon.setText("l");

        final TextView text_header = (TextView) findViewById(R.id.text_header);
        text_header.setText("Registracija - 2. korak");

        ImageView back_header = (ImageView) findViewById(R.id.back_header);
        back_header.setVisibility(View.VISIBLE);
        back_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts a fresh step-one screen and finishes this one.
                Intent mainIntent = new Intent(RegistrationStepTwo.this, RegistrationStepOne.class);
                RegistrationStepTwo.this.startActivity(mainIntent);
                RegistrationStepTwo.this.finish();
            }
        });

        get_male_check = (TextView) findViewById(R.id.get_male_check);
        get_male_check.setTypeface(typeFace);
        // Male is the default choice when no data was loaded.
        get_male_check.setText("Q");
        get_female_check = (TextView) findViewById(R.id.get_female_check);
        get_female_check.setTypeface(typeFace);
        get_female_check.setText("P");

        LinearLayout get_male_layout = (LinearLayout) findViewById(R.id.get_male_layout);
        get_male_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMFClick();
            }
        });

        LinearLayout get_female_layout = (LinearLayout) findViewById(R.id.get_female_layout);
        get_female_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows call the same toggle, so tapping the option that is already selected
                // also flips the choice: with male selected, tapping the male row selects female.
                handleMFClick();
            }
        });


        final EditText post = (EditText) findViewById(R.id.post);
        final EditText place = (EditText) findViewById(R.id.place);

        if (User.GotData) {
            // PostCode is an int, so a code such as 1000 shows as "1000", and any leading zero the
            // user typed earlier is lost.
            post.setText(Integer.toString(User.PostCode));
            place.setText(User.Post);

            // Gender 1 selects male; any other value, 0 included, selects female.
            if (User.Gender == 1) {
                get_male_check.setText("Q");
                get_female_check.setText("P");
            } else {
                get_male_check.setText("P");
                get_female_check.setText("Q");
            }
        }

        TextView get_Data_btn = (TextView) findViewById(R.id.get_Data_btn);
        get_Data_btn.setVisibility(View.VISIBLE);
        get_Data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that both fields are non-empty; the post code's format is checked by
                // the parse below.
                if (!post.getText().toString().equals("") && post.getText().toString() != null &&
                        !place.getText().toString().equals("") && place.getText().toString() != null) {
                    try {
                        // parseInt throws for non-digits or values beyond int range (for example
                        // "1000a"); the catch then leaves Post and Gender untouched and shows no
                        // message or screen change.
                        User.PostCode = Integer.parseInt(post.getText().toString());
                        User.Post = place.getText().toString();
                        // "Q" is the checked box glyph
                        if (get_male_check.getText().toString().equals("Q")) {
                            // Stored codes: 1 for male, 2 for female; step three sends this value
                            // as "gender".
                            User.Gender = 1;
                        } else {
                            User.Gender = 2;
                        }

                        Intent mainIntent = new Intent(RegistrationStepTwo.this, RegistrationStepThree.class);
                        // This activity is not finished, so it remains on the back stack, while
                        // step three's back arrow starts a new copy of it.
                        RegistrationStepTwo.this.startActivity(mainIntent);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(two);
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
     * Flips both views at once, which keeps exactly one of them marked.
     */
    private void handleMFClick() {
        if (get_male_check.getText().toString().equals("Q")) {
            get_male_check.setText("P");
            get_female_check.setText("Q");
        } else {
            get_male_check.setText("Q");
            get_female_check.setText("P");
        }
    }
}
