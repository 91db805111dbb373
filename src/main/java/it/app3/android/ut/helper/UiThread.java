package it.app3.android.ut.helper;

import android.app.Activity;

/**
 * Runs code on the UI thread of an activity: at once when called from it, otherwise posted to it.
 */
public class UiThread {

	public static void run(Activity activity, Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

}
