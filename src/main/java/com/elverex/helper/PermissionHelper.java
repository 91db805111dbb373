/*
 * Requests runtime permissions for an Activity, showing one explanation dialog first when Android
 * says a rationale is due, and checks grant state and request results. askPermissionsToUser uses
 * checkPermission to gather the permissions not yet granted and the explanations owed for them.
 * When any explanation is present, the request waits for the dialog's button. The results arrive
 * in the activity's onRequestPermissionsResult under requestCode.
 */
package com.elverex.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.elverex.R;
import com.elverex.model.Permission;

import it.app3.android.ut.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	 public static void askPermissionsToUser(final Activity activity, List<Permission> permissionList, final int requestCode) {
		final List<String> permissionsList = new ArrayList<String>();
		List<String> explanationList = new ArrayList<String>();

		// Permissions already granted are left out of the request. An explanation is collected
		// only for a missing permission that has a non-null explanation and for which a rationale
		// should be shown, typically after the user denied it once.
		for (Permission permission : permissionList) {
			checkPermission(activity, permissionsList, permission.getPermission(), explanationList,permission.getExplanation());
		}

		if (!explanationList.isEmpty()) {
			DialogHelper.showDialog(activity, buildUserPermissionExplanationMessage(activity, explanationList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
				}
			});
		} else {
			ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
		}
	}

	private static void checkPermission(Activity context, List<String> permissionsList, String permissionStr, List<String> explanationList, String explanation) {
		if (!hasPermission(context, permissionStr)) {
			permissionsList.add(permissionStr);
			if (explanation != null && mustExplainUserPermissionToUser(context, permissionStr)) {
				explanationList.add(explanation);
			}
		}
	}

	/**
	 * True only when every permission in the list is granted; an empty list gives true.
	 */
	public static boolean hasPermission(Activity context, List<Permission> permissionList) {
		for (Permission permission : permissionList) {
			if (!hasPermission(context, permission.getPermission()))
				return false;
		}
		return true;
	}

	/**
	 * Check if the user has the permission
	 */
	private static boolean hasPermission(Activity context, String permissionStr) {
		return ActivityCompat.checkSelfPermission(context, permissionStr) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Ask to user, should I explain why you have to select this permission
	 */
	private static boolean mustExplainUserPermissionToUser(Activity context, String permissionStr) {
		return ActivityCompat.shouldShowRequestPermissionRationale(context, permissionStr);
	}

	/**
	 * explanation permission formatted
	 */
	private static String buildUserPermissionExplanationMessage(Activity context, List<String> explanationList) {
        
		// The header is followed directly by one "- explanation" line per entry, each ended by a
		// newline; null entries are skipped.
		StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(context.getString(R.string.permissions_header));
		for (String explanation : explanationList) {
			if (explanation != null) {
				stringbuilder.append("- " + explanation);
				stringbuilder.append("\n");
			}
		}
		return stringbuilder.toString();
	}

	/**
	 * Are all permission granted
	 */
	public static boolean areAllPermissionGranted(int[] results){
		
		// Any PERMISSION_DENIED result gives false; an empty results array gives true.
		for(int i=0; i<results.length; i++){
			if(results[i]==PackageManager.PERMISSION_DENIED)
				return false;
		}
		return true;
		
	}
}
