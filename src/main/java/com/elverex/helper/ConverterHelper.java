/*
 * Converts strings in the "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" forms, and epoch milliseconds, to
 * Date. It also converts between dp and pixels using the screen's horizontal dpi. The two shared
 * formatters use the default locale and time zone.
 */
package com.elverex.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConverterHelper {

    protected static final String TAG = ConverterHelper.class.getSimpleName();

    private static final SimpleDateFormat mDatetimeISO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat mDateISO = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static Date parseDatetimeISO(long time) {
        return new Date(time);
    }

    public static Date parseDatetimeISO(String datetime) {
        // Null, empty or unparseable text yields null; parse errors are printed, not thrown.
        if (datetime != null && !"".equals(datetime)) {
            try {
                return mDatetimeISO.parse(datetime);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Date parseDateISO(String date) {
        if (date != null && !"".equals(date)) {
            try {
                return mDateISO.parse(date);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static int dpToPx(Activity activity, int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Scales by xdpi / 160; for example, an xdpi of 320 turns 10 dp into 20 px. The float
        // division keeps fractions until Math.round.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int pxToDp(Activity activity, int px) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Inverse of dpToPx: with an xdpi of 320, 25 px becomes 12.5, which rounds to 13.
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
