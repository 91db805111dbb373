/*
 * Steps a TextView's font size around a loop of three dimensions, text_small, text_medium and
 * text_high, for one view or for each view in a list.
 */
package com.elverex.helper;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import com.elverex.R;

import java.util.List;

public class FontSizeHelper {

	/**
	 * resize fontsize of a textview
	 */
	public static void resize(Resources resources, TextView textView) {
		// The view size and the dimensions are in pixels; dividing by scaledDensity turns them
		// into sp, so they can be compared and passed back with COMPLEX_UNIT_SP.
		final float scaledDensity = resources.getDisplayMetrics().scaledDensity;
		float currentHeight = textView.getTextSize() / scaledDensity;
		float smallTextHeight = resources.getDimension(R.dimen.text_small) / scaledDensity;
		float mediumTextHeight = resources.getDimension(R.dimen.text_medium) / scaledDensity;
		float highTextHeight = resources.getDimension(R.dimen.text_high) / scaledDensity;

		// The cycle is small to medium, medium to high, and high back to small; a size that
		// matches none of the three is left unchanged.
		if (currentHeight == smallTextHeight) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getDimension(R.dimen.text_medium) / scaledDensity);
		} else if (currentHeight == mediumTextHeight) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getDimension(R.dimen.text_high) / scaledDensity);
		} else if (currentHeight == highTextHeight) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getDimension(R.dimen.text_small) / scaledDensity);
		}
	}

	/**
	 * resize fontsize of a list textview
	 */
	public static void resize(Resources resources, List<TextView> textViews) {
		for (TextView textView : textViews) {
			resize(resources, textView);
		}
	}
}
