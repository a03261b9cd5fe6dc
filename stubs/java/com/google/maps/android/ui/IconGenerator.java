// Stand-in for the Google Maps utility library's IconGenerator: draws the text on the given background with the given padding into a real Bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
	private final FrameLayout mContainer;
	private final TextView mTextView;

	public IconGenerator(Context context) {
		mContainer = new FrameLayout(context);
		mTextView = new TextView(context);
		mContainer.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setBackground(Drawable background) {
		mContainer.setBackground(background);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		mTextView.setPadding(left, top, right, bottom);
	}

	public Bitmap makeIcon(String text) {
		mTextView.setText(text);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mContainer.measure(spec, spec);
		int w = Math.max(1, mContainer.getMeasuredWidth()), h = Math.max(1, mContainer.getMeasuredHeight());
		mContainer.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mContainer.draw(new Canvas(bitmap));
		return bitmap;
	}
}
