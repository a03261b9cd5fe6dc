/*
 * Shows roadside help for either an accident or a breakdown: the "type" extra sets both the header
 * title and which help page the WebView loads. The caller has to pass extras that contain "type";
 * "accident" selects the accident texts and every other value selects the breakdown ones. Back
 * closes the screen, and cancel returns to the Traffic_flow screen.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Road_Help extends Activity {
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.road_help_layout);

        // Without extras, or without a "type" entry, this lookup or the equals calls below end in
        // a NullPointerException.
        String type = getIntent().getExtras().getString("type");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gold));
        }

        TextView icone_header = (TextView) findViewById(R.id.icone_header);
        icone_header.setVisibility(View.VISIBLE);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
        icone_header.setTypeface(typeFace);
        // A glyph of the bundled icon font serves as the header icon.
        icone_header.setText("d");

        TextView text_header = (TextView) findViewById(R.id.text_header);
        text_header.setVisibility(View.VISIBLE);
        // Only the exact string "accident" picks the accident title; any other value picks the
        // breakdown title.
        if(type.equals("accident")) {
            text_header.setText("V primeru nesreče");
        } else {
            text_header.setText("V primeru okvare");
        }

        RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
        back_header_layout.setVisibility(View.VISIBLE);
        back_header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
        cancel_header.setVisibility(View.VISIBLE);
        cancel_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, when a Traffic_flow instance is already in the
                // task, every activity above it, this one included, is finished; otherwise a new
                // instance starts.
                Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        WebView webView = (WebView) findViewById(R.id.webViewRoadHelp);
        // Uses the same test as the title, so the page always matches the header.
        if(type.equals("accident")) {
            webView.loadUrl("https://mobile.service.example/wsWWW/HelpTemplates/hlp_accident.html");
        } else {
            webView.loadUrl("https://mobile.service.example/wsWWW/HelpTemplates/hlp_breakdown.html");
        }
    }
}
