/*
 * Converts between pixels and density-independent pixels, and gives absolute values.
 */
package it.app3.android.maps.utils;

import android.content.Context;

public class MathUtils {

	// -------------------------------------------------- PIXELS / DP COMPUTATION
	public static double convertPixelsToDp(Context context, int pixels) {
		// A densityDpi of 320 gives a factor of 2, so 100 pixels become 50.0 dp.
		return pixels / (context.getResources().getDisplayMetrics().densityDpi / 160.0);
	}
	
	public static int convertDpToPixels(Context context, int dp) {
	    return Math.round(dp * (context.getResources().getDisplayMetrics().density));
	}
	
	// -------------------------------------------------- ABSOLUTE VALUE ONLY POSITIVE
    public static float positive(float number) {
        return number < 0 ? - number : number;
    }
    
    public static int positive(int number) {
		// Integer.MIN_VALUE comes back unchanged because its negation overflows.
		return number < 0 ? - number : number;
	}
}
