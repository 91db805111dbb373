package com.elverex.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/**
	 * True when the device has no connected network, so the caller shows its error instead of
	 * sending the request.
	 */
	public static boolean networkNotConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}

}
