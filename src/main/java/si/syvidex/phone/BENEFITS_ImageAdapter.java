/*
 * Grid adapter that builds one TextView cell per image name, with the drawable above the title.
 * Sizes are scaled by the screen density, which is read once in the constructor. Positions index
 * straight into the two arrays passed in.
 */
package si.syvidex.phone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class BENEFITS_ImageAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mThumbsIds, mTitles;
	private float mDensity;
	private DisplayMetrics mMetrics;

	BENEFITS_ImageAdapter(Context context, String[] thumbsIds, String[] titles) {
		mThumbsIds = thumbsIds;
		mTitles = titles;
		mContext = context;
		mMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(mMetrics);
		// Scales pixel sizes. At density 2.0 a cell is 200 px tall and its icon 100 by 100 px.
		mDensity = mMetrics.density;
	}

	public int getCount() {
		return mThumbsIds.length;
	}

	/**
	 * There is no item object or id, so callers such as BENEFITS_Basic use the position to index
	 * their own arrays.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell;
		// A recycled cell keeps its layout and style, so only the drawable and the text are
		// replaced below.
		if (convertView == null) { // if it's not recycled, initialize some attributes
			cell = new TextView(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (100 * mDensity)));
			cell.setTextSize(12);
			cell.setTextColor(mContext.getResources().getColor(R.color.black));
			cell.setCompoundDrawablePadding(1);
			cell.setPadding(5, 10, 5, 10);
			cell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		} else {
			cell = (TextView) convertView;
		}

		// With a null type argument, each name must carry its resource type. The app's package
		// name fills in a missing package part. A name that resolves to nothing gives id 0, and
		// getDrawable throws.
		Drawable img = mContext.getResources().getDrawable(mContext.getResources().getIdentifier(mThumbsIds[position], null, mContext.getPackageName()));
		// setCompoundDrawables draws the image at its own bounds, so they must be set first, here
		// to 50 dp square.
		img.setBounds(0, 0, (int) (50 * mDensity), (int) (50 * mDensity));
		cell.setCompoundDrawables(null, img, null, null);
		cell.setText(mTitles[position]);
		return cell;
	}

}
