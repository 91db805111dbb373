/*
 * Lays out text views inside termsRelativeLayout like wrapped words. Each view goes to the right
 * of the previous one while its measured text still fits the screen width, and otherwise it starts
 * a new line below, at the left edge. Views are positioned by replacing their RelativeLayout
 * parameters. The file also fills a text view from an HTML string resource, with the link colour
 * inserted.
 */
package com.elverex.helper;

import android.app.Activity;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverex.R;

import it.app3.android.log.Log;

import java.util.List;

public class TermsHelper {
	
	protected static final String TAG = "TermsHelper";

	/**
	 * Both lists must be non-empty and index-aligned. The first view keeps its layout and only
	 * seeds the width used. Widths are measured from the given strings with each view's paint, not
	 * from the view's current text.
	 */
	public static void displayRegistrationTextViewsAsBestAsYouCan(Activity  activity, List<TextView> tvList, List<String> tvListStrings) {
		final RelativeLayout rl = activity.findViewById(R.id.termsRelativeLayout);
		final float windowWidth = getScreenWidth(activity);
		float widthUsed = rl.getPaddingLeft() + rl.getPaddingRight(); 

		int reference = 0; 
		String tvtextToMeasure = tvListStrings.get(reference);

		TextView previousTV = tvList.get(reference);

		widthUsed += previousTV.getPaint().measureText(tvtextToMeasure);

		for(int i = 1; i < tvList.size(); i ++){
			TextView tv = tvList.get(i);

			tvtextToMeasure = tvListStrings.get(i);
			float spaceNeeded = tv.getPaint().measureText(tvtextToMeasure);

			if(widthUsed + tv.getPaddingLeft() + spaceNeeded <= windowWidth){  // if it fits in the current line put it to the right
				setViewRelativePosition(tv, previousTV, RelativeLayout.RIGHT_OF, -1);							
				widthUsed += tv.getPaddingLeft() + spaceNeeded;
				previousTV = tv;
				Log.d(TAG, "[TV " + i + "1] to right of [TV " + reference +"1]");
			}
			else{
				// Example: with a screen width of 1080, a width used of 900 and a next text of 200
				// with a left padding of 16, the sum 1116 exceeds 1080. The view therefore wraps,
				// its padding is cleared, and the width used restarts at the layout padding plus
				// 200.
				widthUsed = 0;
				tv.setPadding(0, 0, 0, 0);

				setViewRelativePosition(tv, previousTV, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_LEFT);
				previousTV = tv;

				widthUsed += rl.getPaddingLeft() + rl.getPaddingRight();
				widthUsed += spaceNeeded;
				Log.d(TAG, "[TV " + i + "1] BELOW [TV " + reference +"1]");
				reference = i;

			}

		}
	}

	public static void setViewRelativePosition(View view, View otherView, int rule, int alignRule) {
		final RelativeLayout.LayoutParams tv1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			
		if (alignRule != -1) {
			tv1Params.addRule(alignRule);
		}
		// ALIGN_TOP keeps a view that sits to the right level with its neighbour. An alignRule of
		// -1 means that no extra rule is added.
		if (rule == RelativeLayout.RIGHT_OF) {
			tv1Params.addRule(RelativeLayout.ALIGN_TOP, otherView.getId());
		}
		tv1Params.addRule(rule, otherView.getId());

		view.setLayoutParams(tv1Params);
	} 

	public static int getScreenWidth(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();

		final Point point = new Point();
		display.getSize(point);
		return point.x;
	}
	
	public static void formatTerm(Activity activity, int groupId, int stringId){
		final TextView termsTextView = activity.findViewById(groupId);
		
		// The colour is masked to its RGB bits and written as #RRGGBB. The string resource must
		// accept two format arguments, and both receive this value.
		String resource = String.format("#%06X", (0xFFFFFF & activity.getResources().getColor(R.color.blue_link)));
        		
        final String string = String.format(activity.getResources().getString(stringId),resource, resource);
        termsTextView.setText(Html.fromHtml(string));
	}

}
