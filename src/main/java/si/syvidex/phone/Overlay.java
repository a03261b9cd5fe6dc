/*
 * Lets the user turn twelve content categories on or off. Each choice is kept as a boolean in the
 * "AmzsSettings" shared preferences, under key names held by MENU_Main. onCreate reads the stored
 * values, wires a tap handler on each row, then calls every toggle method once so each row's check
 * glyph and its *_checked flag match what was saved. A tap flips one *_checked flag and swaps that
 * row's glyph between "P" and "Q", and nothing is written until saveSelection runs. The back
 * header, the cancel icon and the system back key all call saveSelection first, so the current
 * choices persist on every exit.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Overlay extends Activity {
    /**
     * Same preference file name that Notification opens, so both screens read and write one store.
     */
    public static final String PREFS_NAME = "AmzsSettings";

    int phoneNumber = 0;
    int countryCode = 386;
    int countryCodeNumbers = 5;

    /**
     * Current on/off state of each row, and the exact values saveSelection writes. The true
     * initializers never survive onCreate, which overwrites each flag with the inverse of the
     * stored value and then toggles it back.
     */
    boolean overlay_locations_checked = true;
    boolean overlay_info_checked = true;
    boolean overlay_traffic_checked = true;
    boolean overlay_passenger_checked = true;
    boolean overlay_amzs_checked = true;
    boolean overlay_society_checked = true;
    boolean overlay_servis_checked = true;
    boolean overlay_courses_checked = true;
    boolean overlay_school_checked = true;
    boolean overlay_registration_checked = true;
    boolean overlay_autocamp_checked = true;
    boolean overlay_parkinglot_checked = true;

    ArrayList<EditText> editList = null;
    InputMethodManager imm;
    /**
     * Glyph views whose text the toggle methods replace. Each must be assigned before its toggle
     * method first runs, or setText on the null field throws a NullPointerException.
     */
    TextView overlay_locations_check;
    TextView overlay_info_check;
    TextView overlay_traffic_check;
    TextView overlay_passenger_check;
    TextView overlay_amzs_check;
    TextView overlay_society_check;
    TextView overlay_servis_check;
    TextView overlay_courses_check;
    TextView overlay_school_check;
    TextView overlay_registration_check;
    TextView overlay_autocamp_check;
    TextView overlay_parking_lots_check;

    SharedPreferences mPrefs;
    /**
     * Obtained once in onCreate and reused by every saveSelection call. Each call rewrites all
     * twelve keys before committing, so no key is left stale.
     */
    SharedPreferences.Editor editor;

    View focusedView;

    /**
     * Values as read from preferences in onCreate. They only seed the *_checked flags; taps never
     * update them, so after the first tap they no longer describe what the screen shows.
     */
    boolean locationsSelected = true;
    boolean eventsSelected = true;
    boolean trafficSelected = true;
    boolean passengerSelected = true;
    boolean amzsSelected = true;
    boolean societySelected = true;
    boolean servisSelected = true;
    boolean coursesSelected = true;
    boolean schoolSelected = true;
    boolean registrationSelected = true;
    boolean autocampSelected = true;
    boolean parkinglotSelected = true;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_layout);

        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // When a key has never been written, locations, events and traffic default to on and the
        // other nine categories to off. For example, on a first launch trafficSelected is true and
        // amzsSelected is false.
        locationsSelected = mPrefs.getBoolean(MENU_Main.locationSelector, true);
        eventsSelected = mPrefs.getBoolean(MENU_Main.eventSelector, true);
        trafficSelected = mPrefs.getBoolean(MENU_Main.trafficSelector, true);
        passengerSelected = mPrefs.getBoolean(MENU_Main.passengerSelector, false);
        amzsSelected = mPrefs.getBoolean(MENU_Main.amzsSelector, false);
        societySelected = mPrefs.getBoolean(MENU_Main.societySelector, false);
        servisSelected = mPrefs.getBoolean(MENU_Main.servisSelector, false);
        coursesSelected = mPrefs.getBoolean(MENU_Main.coursesSelector, false);
        schoolSelected = mPrefs.getBoolean(MENU_Main.schoolSelector, false);
        registrationSelected = mPrefs.getBoolean(MENU_Main.registrationSelector, false);
        autocampSelected = mPrefs.getBoolean(MENU_Main.autocampSelector, false);
        parkinglotSelected = mPrefs.getBoolean(MENU_Main.parkinglotSelector, false);

        editor = mPrefs.edit();

        // setStatusBarColor exists only from API 21. The translucent-status flag has to be cleared
        // and the system-bar-backgrounds flag set, or the colour is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }

        RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
        back_header_layout.setVisibility(View.VISIBLE);
        // Saves before finishing, so leaving through the header keeps the current toggles.
        back_header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
                finish();
            }
        });

        ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
        cancel_header.setVisibility(View.VISIBLE);
        // Saves, then opens Traffic_flow with FLAG_ACTIVITY_CLEAR_TOP. If a Traffic_flow instance
        // is already in the task, every activity above it, this one included, is cleared;
        // otherwise a new one is started on top. This screen does not call finish itself.
        cancel_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
                Intent i = new Intent(getApplicationContext(), Traffic_flow.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        TextView icone_header = (TextView) findViewById(R.id.icone_header);
        icone_header.setVisibility(View.VISIBLE);
        // The header glyph, the row icons and the check glyphs all rely on this font, so it is
        // loaded once here and shared.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
        icone_header.setTypeface(typeFace);
        icone_header.setText("G");

        TextView text_header = (TextView) findViewById(R.id.text_header);
        text_header.setVisibility(View.VISIBLE);
        text_header.setText(getString(R.string.overlay_title));

        // Each row pairs a clickable layout with a check glyph view, so a tap anywhere on the row
        // calls that category's toggle method. Here the field, not a local, must be assigned,
        // because the toggle methods read the field.
        LinearLayout overlay_locations = (LinearLayout) findViewById(R.id.overlay_locations);
        overlay_locations_check = (TextView) findViewById(R.id.overlay_locations_check);
        overlay_locations_check.setTypeface(typeFace);
        overlay_locations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_locations_checked();
            }
        });

        LinearLayout overlay_info = (LinearLayout) findViewById(R.id.overlay_info);
        overlay_info_check = (TextView) findViewById(R.id.overlay_info_check);
        overlay_info_check.setTypeface(typeFace);
        overlay_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_info_checked();
            }
        });

        LinearLayout overlay_traffic = (LinearLayout) findViewById(R.id.overlay_traffic);
        overlay_traffic_check = (TextView) findViewById(R.id.overlay_traffic_check);
        overlay_traffic_check.setTypeface(typeFace);
        overlay_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_traffic_checked();
            }
        });

        LinearLayout overlay_passenger = (LinearLayout) findViewById(R.id.overlay_passenger);
        overlay_passenger_check = (TextView) findViewById(R.id.overlay_passenger_check);
        overlay_passenger_check.setTypeface(typeFace);
        overlay_passenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_passenger_checked();
            }
        });
        // The passenger row is hidden, but its flag is still loaded, toggled once below and saved
        // like the others. Since the row cannot be tapped, its stored value passes through
        // unchanged.
        overlay_passenger.setVisibility(View.GONE);

        LinearLayout overlay_society = (LinearLayout) findViewById(R.id.overlay_society);
        overlay_society_check = (TextView) findViewById(R.id.overlay_society_check);
        overlay_society_check.setTypeface(typeFace);
        overlay_society.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_society_checked();
            }
        });

        LinearLayout overlay_servis = (LinearLayout) findViewById(R.id.overlay_servis);
        overlay_servis_check = (TextView) findViewById(R.id.overlay_servis_check);
        overlay_servis_check.setTypeface(typeFace);
        overlay_servis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_servis_checked();
            }
        });

        LinearLayout overlay_courses = (LinearLayout) findViewById(R.id.overlay_courses);
        overlay_courses_check = (TextView) findViewById(R.id.overlay_courses_check);
        overlay_courses_check.setTypeface(typeFace);
        overlay_courses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_courses_checked();
            }
        });

        LinearLayout overlay_school = (LinearLayout) findViewById(R.id.overlay_school);
        overlay_school_check = (TextView) findViewById(R.id.overlay_school_check);
        overlay_school_check.setTypeface(typeFace);
        overlay_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_school_checked();
            }
        });

        LinearLayout overlay_registration = (LinearLayout) findViewById(R.id.overlay_registration);
        overlay_registration_check = (TextView) findViewById(R.id.overlay_registration_check);
        overlay_registration_check.setTypeface(typeFace);
        overlay_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_registration_checked();
            }
        });

        LinearLayout overlay_amzs = (LinearLayout) findViewById(R.id.overlay_amzs);
        overlay_amzs_check = (TextView) findViewById(R.id.overlay_amzs_check);
        overlay_amzs_check.setTypeface(typeFace);
        overlay_amzs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_amzs_checked();
            }
        });

        // Unlike the rows above, the autocamp and parking-lot check views are looked up further
        // down. Only the row listeners are attached here.
        LinearLayout overlay_autocamps = (LinearLayout) findViewById(R.id.overlay_autocamps);
        overlay_autocamps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_autocamp_checked();
            }
        });

        LinearLayout overlay_parking_lots = (LinearLayout) findViewById(R.id.overlay_parking_lots);
        overlay_parking_lots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoverlay_parkinglot_checked();
            }
        });

        // Stored inverted so the toggle calls at the end restore the saved state
        overlay_locations_checked = !locationsSelected;
        // Example: a stored eventsSelected of false makes overlay_info_checked true here. The
        // toggle call at the end then shows "P" and sets the flag back to false, matching the
        // stored value.
        overlay_info_checked = !eventsSelected;
        overlay_traffic_checked = !trafficSelected;
        overlay_passenger_checked = !passengerSelected;
        overlay_amzs_checked = !amzsSelected;
        overlay_society_checked = !societySelected;
        overlay_servis_checked = !servisSelected;
        overlay_courses_checked = !coursesSelected;
        overlay_school_checked = !schoolSelected;
        overlay_registration_checked = !registrationSelected;
        overlay_autocamp_checked = !autocampSelected;
        overlay_parkinglot_checked = !parkinglotSelected;

        // From here the lookups mainly apply the icon font to the row icons. The locals named like
        // the check fields refer to the same views the fields already hold, and only set the
        // typeface again.
        TextView icone1 = (TextView) findViewById(R.id.icone1);
        icone1.setTypeface(typeFace);

        TextView icone01 = (TextView) findViewById(R.id.icone01);
        icone01.setTypeface(typeFace);

        TextView overlay_locations_check = (TextView) findViewById(R.id.overlay_locations_check);
        overlay_locations_check.setTypeface(typeFace);

        TextView icone2 = (TextView) findViewById(R.id.icone2);
        icone2.setTypeface(typeFace);

        TextView icone4 = (TextView) findViewById(R.id.icone4);
        icone4.setTypeface(typeFace);

        TextView icone5 = (TextView) findViewById(R.id.icone5);
        icone5.setTypeface(typeFace);

        TextView overlay_info_check = (TextView) findViewById(R.id.overlay_info_check);
        overlay_info_check.setTypeface(typeFace);

        TextView icone3 = (TextView) findViewById(R.id.icone3);
        icone3.setTypeface(typeFace);

        TextView overlay_traffic_check = (TextView) findViewById(R.id.overlay_traffic_check);
        overlay_traffic_check.setTypeface(typeFace);

        TextView icone6 = (TextView) findViewById(R.id.icone6);
        icone6.setTypeface(typeFace);

        TextView overlay_servis_check = (TextView) findViewById(R.id.overlay_servis_check);
        overlay_servis_check.setTypeface(typeFace);

        TextView icone7 = (TextView) findViewById(R.id.icone7);
        icone7.setTypeface(typeFace);

        TextView overlay_courses_check = (TextView) findViewById(R.id.overlay_courses_check);
        overlay_courses_check.setTypeface(typeFace);

        TextView icone8 = (TextView) findViewById(R.id.icone8);
        icone8.setTypeface(typeFace);

        TextView overlay_school_check = (TextView) findViewById(R.id.overlay_school_check);
        overlay_school_check.setTypeface(typeFace);

        TextView autocamp_icone = (TextView) findViewById(R.id.autocamp_icone);
        autocamp_icone.setTypeface(typeFace);

        TextView parking_lots_icone = (TextView) findViewById(R.id.parking_lots_icone);
        parking_lots_icone.setTypeface(typeFace);

        TextView icone9 = (TextView) findViewById(R.id.icone9);
        icone9.setTypeface(typeFace);

        TextView overlay_registration_check = (TextView) findViewById(R.id.overlay_registration_check);
        overlay_registration_check.setTypeface(typeFace);

        // These two fields are assigned only here, so the initial toggle calls below must stay
        // after these lines.
        overlay_autocamp_check = (TextView) findViewById(R.id.overlay_autocamp_check);
        overlay_autocamp_check.setTypeface(typeFace);

        overlay_parking_lots_check = (TextView) findViewById(R.id.overlay_parking_lots_check);
        overlay_parking_lots_check.setTypeface(typeFace);

        // Each call flips its inverted flag back to the stored value and sets the matching glyph,
        // so the screen opens showing the saved selection. Calling any of them a second time here
        // would leave that row showing the opposite of what is stored.
        onoverlay_locations_checked();
        onoverlay_info_checked();
        onoverlay_traffic_checked();
        onoverlay_passenger_checked();
        onoverlay_amzs_checked();
        onoverlay_society_checked();
        onoverlay_servis_checked();
        onoverlay_courses_checked();
        onoverlay_school_checked();
        onoverlay_registration_checked();
        onoverlay_autocamp_checked();
        onoverlay_parkinglot_checked();
    }
    /**
     * Same pattern in all twelve toggles: a true flag shows "P" and becomes false, and a false
     * flag shows "Q" and becomes true, so after a call the glyph is "Q" exactly when the flag is
     * true. Example: with overlay_locations_checked true, a tap sets the text to "P" and the flag
     * to false, and saveSelection would then store false.
     */
    private void onoverlay_locations_checked() {
        if (overlay_locations_checked) {
            overlay_locations_check.setText("P");
            overlay_locations_checked = false;
        } else {
            overlay_locations_check.setText("Q");
            overlay_locations_checked = true;
        }
    }
    private void onoverlay_amzs_checked() {
        if (overlay_amzs_checked) {
            overlay_amzs_check.setText("P");
            overlay_amzs_checked = false;
        } else {
            overlay_amzs_check.setText("Q");
            overlay_amzs_checked = true;
        }
    }
    private void onoverlay_info_checked() {
        if (overlay_info_checked) {
            overlay_info_check.setText("P");
            overlay_info_checked = false;
        } else {
            overlay_info_check.setText("Q");
            overlay_info_checked = true;
        }
    }
    private void onoverlay_traffic_checked() {
        if (overlay_traffic_checked) {
            overlay_traffic_check.setText("P");
            overlay_traffic_checked = false;
        } else {
            overlay_traffic_check.setText("Q");
            overlay_traffic_checked = true;
        }
    }
    /**
     * Runs only from onCreate's initial call, because its row is hidden and cannot be tapped.
     */
    private void onoverlay_passenger_checked() {
        if (overlay_passenger_checked) {
            overlay_passenger_check.setText("P");
            overlay_passenger_checked = false;
        } else {
            overlay_passenger_check.setText("Q");
            overlay_passenger_checked = true;
        }
    }
    private void onoverlay_society_checked() {
        if (overlay_society_checked) {
            overlay_society_check.setText("P");
            overlay_society_checked = false;
        } else {
            overlay_society_check.setText("Q");
            overlay_society_checked = true;
        }
    }
    private void onoverlay_servis_checked() {
        if (overlay_servis_checked) {
            overlay_servis_check.setText("P");
            overlay_servis_checked = false;
        } else {
            overlay_servis_check.setText("Q");
            overlay_servis_checked = true;
        }
    }
    private void onoverlay_courses_checked() {
        if (overlay_courses_checked) {
            overlay_courses_check.setText("P");
            overlay_courses_checked = false;
        } else {
            overlay_courses_check.setText("Q");
            overlay_courses_checked = true;
        }
    }
    private void onoverlay_school_checked() {
        if (overlay_school_checked) {
            overlay_school_check.setText("P");
            overlay_school_checked = false;
        } else {
            overlay_school_check.setText("Q");
            overlay_school_checked = true;
        }
    }
    private void onoverlay_registration_checked() {
        if (overlay_registration_checked) {
            overlay_registration_check.setText("P");
            overlay_registration_checked = false;
        } else {
            overlay_registration_check.setText("Q");
            overlay_registration_checked = true;
        }
    }
    /**
     * Drives a view that onCreate assigns late, so its first call must come after that assignment.
     */
    private void onoverlay_autocamp_checked() {
        if (overlay_autocamp_checked) {
            overlay_autocamp_check.setText("P");
            overlay_autocamp_checked = false;
        } else {
            overlay_autocamp_check.setText("Q");
            overlay_autocamp_checked = true;
        }
    }
    /**
     * The flag is named parkinglot but the view it updates is overlay_parking_lots_check. When
     * renaming, keep the two in step.
     */
    private void onoverlay_parkinglot_checked() {
        if (overlay_parkinglot_checked) {
            overlay_parking_lots_check.setText("P");
            overlay_parkinglot_checked = false;
        } else {
            overlay_parking_lots_check.setText("Q");
            overlay_parkinglot_checked = true;
        }
    }

    /**
     * Writes the current flag of every row, the hidden passenger row included, under the same keys
     * onCreate read. The next opening of this screen therefore starts from these values. commit
     * writes synchronously, so the values are stored before the caller finishes or opens another
     * activity.
     */
    private void saveSelection() {
        editor.putBoolean(MENU_Main.locationSelector, overlay_locations_checked);
        // The info row's flag goes under eventSelector, the key onCreate read into eventsSelected.
        // Keep this pairing if either side is renamed.
        editor.putBoolean(MENU_Main.eventSelector, overlay_info_checked);
        editor.putBoolean(MENU_Main.trafficSelector, overlay_traffic_checked);
        editor.putBoolean(MENU_Main.passengerSelector, overlay_passenger_checked);
        editor.putBoolean(MENU_Main.amzsSelector, overlay_amzs_checked);
        editor.putBoolean(MENU_Main.societySelector, overlay_society_checked);
        editor.putBoolean(MENU_Main.servisSelector, overlay_servis_checked);
        editor.putBoolean(MENU_Main.coursesSelector, overlay_courses_checked);
        editor.putBoolean(MENU_Main.schoolSelector, overlay_school_checked);
        editor.putBoolean(MENU_Main.registrationSelector, overlay_registration_checked);
        editor.putBoolean(MENU_Main.autocampSelector, overlay_autocamp_checked);
        editor.putBoolean(MENU_Main.parkinglotSelector, overlay_parkinglot_checked);
        editor.commit();
    }

    /**
     * Replaces the default back handling so the system back key also saves before closing, like
     * the header controls.
     */
    @Override
    public void onBackPressed() {
        saveSelection();
        finish();
    }
}
