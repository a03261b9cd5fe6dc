/*
 * Shows a grid of benefit tiles built from parallel string-array resources: image names, titles,
 * shared contents and basic contents, all indexed by tile position. If a tile's shared content
 * starts with "http", tapping it offers that URL to a browser chooser. Otherwise the tap opens a
 * dialog with the shared and basic HTML text, plus a call button for positions 0 to 4. The open
 * dialog is kept in activeDialog so that onPause can close it.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class BENEFITS_Basic extends Activity {

	/**
	 * Resource names that BENEFITS_ImageAdapter turns into drawables through getIdentifier.
	 */
	String[] mThumbsIds;
	protected String[] mTitles;
	protected String[] mContents, mContentsCommon;
	Button mCallBtn;
	ImageView mCallSpacer;
	private Dialog activeDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each array is loaded only while still null, so values assigned before this onCreate runs
		// are kept.
		if (mThumbsIds == null) {
			mThumbsIds = getResources().getStringArray(R.array.benefits_array_image_basic);
		}
		if (mTitles == null) {
			mTitles = getResources().getStringArray(R.array.benefits_array_title);
		}
		// mContentsCommon is loaded only together with mContents. If mContents is preset,
		// mContentsCommon stays null unless it is preset too.
		if (mContents == null) {
			mContentsCommon = getResources().getStringArray(R.array.benefits_array_content_common);
			mContents = getResources().getStringArray(R.array.benefits_array_content_basic);
		}
		setContentView(R.layout.benefits_list);

		/* Handle SDK 21+ */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.blue));
		}

		// The grid's size comes from mThumbsIds.length. mTitles, mContentsCommon and mContents
		// must therefore be at least that long, or a tap or cell goes out of bounds.
		BENEFITS_ImageAdapter imageAdapter = new BENEFITS_ImageAdapter(this, mThumbsIds, mTitles); // image adapter
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(imageAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// The prefix test also matches "https". The URL itself, followed by an ellipsis,
				// is used as the chooser title.
				if (mContentsCommon[position].startsWith("http")) {
					Intent mShowWebpage = new Intent(Intent.ACTION_VIEW, Uri.parse(mContentsCommon[position]));
					startActivity(Intent.createChooser(mShowWebpage, mContentsCommon[position] + " ..."));
				} else {
					// Each tap builds a new dialog and replaces the field, so only the most recent
					// one is tracked for dismissal.
					activeDialog = new Dialog(BENEFITS_Basic.this, R.style.AmzsTheme);
					activeDialog.setContentView(R.layout.benefits_about);
					activeDialog.show();

					TextView tvTitle = (TextView) activeDialog.findViewById(R.id.title);
					tvTitle.setText(mTitles[position]);

					TextView tv = (TextView) activeDialog.findViewById(R.id.vsebina);
					// The shared text comes first and the basic text is appended before the
					// combined string is parsed as HTML.
					tv.setText(Html.fromHtml(mContentsCommon[position] + mContents[position]));
					tv.setMovementMethod(LinkMovementMethod.getInstance());

					Button close_btn = (Button) activeDialog.findViewById(R.id.close);
					close_btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							activeDialog.dismiss();
						}
					});

					mCallBtn = (Button) activeDialog.findViewById(R.id.call_button);
					mCallSpacer = (ImageView) activeDialog.findViewById(R.id.call_spacer);
					// The call button is hidden by default. For example, position 3 gets a visible
					// button that opens CALL_Main, while position 5 keeps it hidden.
					mCallBtn.setVisibility(View.GONE);
					mCallSpacer.setVisibility(View.GONE);
					boolean ActiveBtn = ((position <= 4) & (position >= 0));
					if (ActiveBtn) {
						mCallBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final Intent mainIntent = new Intent(BENEFITS_Basic.this, CALL_Main.class);
								startActivity(mainIntent);
							}
						});

						mCallBtn.setVisibility(View.VISIBLE);
						mCallSpacer.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Closing the dialog when paused keeps its window from outliving the activity.
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
		}
	}

}
