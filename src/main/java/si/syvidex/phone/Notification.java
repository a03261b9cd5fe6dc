/*
 * Shows a one-off message screen whose icon glyph, title and body text come from the launching
 * intent's string extras "headerIcone", "headerText" and "mainText". The icon and the close
 * control are drawn with the icons.ttf asset font. The close control and the confirm area both
 * just finish the activity, so control goes back to whatever started it.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Notification extends Activity {

    public static final String PREFS_NAME = "AmzsSettings";

    Context con;
    NumberPicker day;
    NumberPicker month;
    NumberPicker year;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mPrefsEditor;
    Typeface typeFace;
    Intent lastIntent;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        getWindowManager().getDefaultDisplay();

        con = getBaseContext();
        lastIntent = getIntent();
        // getStringExtra returns null for any extra the caller did not put, and setText(null) then
        // leaves that view with empty text. A caller that omits one extra still gets the screen,
        // with that part blank.
        String headerIcone = lastIntent.getStringExtra("headerIcone");
        String headerText = lastIntent.getStringExtra("headerText");
        String mainText = lastIntent.getStringExtra("mainText");
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // This control and the confirm area below only call finish, so the screen hands no result
        // back to its caller and changes no stored setting.
        TextView notification_header_close = (TextView) findViewById(R.id.notification_header_close);
        notification_header_close.setTypeface(typeFace);
        notification_header_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView notification_header_icone = (TextView) findViewById(R.id.notification_header_icone);
        notification_header_icone.setTypeface(typeFace);
        notification_header_icone.setText(headerIcone);
        TextView notification_header_text = (TextView) findViewById(R.id.notification_header_text);
        notification_header_text.setText(headerText);
        TextView notification_main_text = (TextView) findViewById(R.id.notification_main_text);
        notification_main_text.setText(mainText);
        RelativeLayout notification_confirm = (RelativeLayout) findViewById(R.id.notification_confirm);
        notification_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
