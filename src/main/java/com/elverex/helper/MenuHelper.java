/*
 * Builds the side-menu entries, fills the menu header with the user's name and keeps the alert
 * entry's unread count current. getMenu clears and refills one static list and returns that same
 * instance, so every list it handed out earlier shows the newest content. updateAlertNumber edits
 * the item inside that shared list, so it changes nothing until getMenu has filled it.
 */
package com.elverex.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.model.District;
import com.elverex.model.MenuItem;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.User;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper {
	protected static final String TAG = MenuHelper.class.getSimpleName();

	/**
	 * Shared by getMenu and updateAlertNumber for the life of the process.
	 */
	private static List<MenuItem> menu = new ArrayList<MenuItem>();

	public static List<MenuItem> getMenu(Context context) {
		menu.clear();
		menu.add(new MenuItem(context.getString(R.string.menu_home), MenuItem.MenuAction.HOME, R.drawable.ic_menu_home, MenuItem.LineBottom.NONE));
		menu.add(new MenuItem(context.getString(R.string.menu_connect_district), R.drawable.ic_menu_connect));

		DownloadManager downloadManager = ElverexApp.getDownloadManagerInstance(context);
		// Adds one PLAN_DETAIL entry per locally stored plan, in list order, labelled with the
		// district name and carrying the plan id. For example, three stored plans of which one has
		// no snapshot give two entries between the connect item and the alert item.
		List<PlanData> localPlanIdList = ElverexApp.getLocalPlanIdList();
		for (PlanData planData : localPlanIdList) {
			PlanSnapshot planSnapshot = downloadManager.getPlanSnapshot(planData.getPlanId());
			// Skip plans without a stored snapshot or district
			if (planSnapshot != null && planSnapshot.getAgency() != null && planSnapshot.getAgency().getDistrict() != null) {
				District district = planSnapshot.getAgency().getDistrict();
				menu.add(new MenuItem(district.getDistrictName(), MenuItem.MenuAction.PLAN_DETAIL, R.drawable.ic_menu_pin, planData.getPlanId(), MenuItem.LineBottom.PARTIAL));
			}
		}
		menu.add(new MenuItem(context.getString(R.string.menu_center_alert), MenuItem.MenuAction.CENTER_ALERT, R.drawable.ic_menu_alerts, MenuItem.LineBottom.PARTIAL));
		menu.add(new MenuItem(context.getString(R.string.menu_find_a_district), MenuItem.MenuAction.FIND_DISTRICT, R.drawable.ic_menu_search, MenuItem.LineBottom.NONE));
		menu.add(new MenuItem(context.getString(R.string.menu_other_resources), R.drawable.ic_menu_other));
		menu.add(new MenuItem(context.getString(R.string.menu_news_from_twitter), MenuItem.MenuAction.TWITTER, R.drawable.ic_menu_twitter, MenuItem.LineBottom.PARTIAL));
		menu.add(new MenuItem(context.getString(R.string.menu_radar), MenuItem.MenuAction.RADAR, R.drawable.ic_menu_radar, MenuItem.LineBottom.PARTIAL));
		menu.add(new MenuItem(context.getString(R.string.menu_are_you_ready), MenuItem.MenuAction.ARE_YOU_READY, R.drawable.ic_menu_are_you_ready, MenuItem.LineBottom.PARTIAL));

		User user = ElverexApp.loadUser(context);
		// The push entry goes last, and only for a stored user with at least one of the admin,
		// pusher or autore roles.
		if(user != null && (user.isAdmin() || user.isPusher() || user.isAutore())) {
			menu.add(new MenuItem(context.getString(R.string.menu_push), MenuItem.MenuAction.PUSH, R.drawable.ic_menus_push, MenuItem.LineBottom.PARTIAL));
		}

		return menu;
	}

	public static void setUserHeader(Context context, View view) {
		if (ElverexApp.isGuest()) {
			TextView tv = view.findViewById(R.id.menu_user_textview);
			tv.setText(context.getString(R.string.welcome));

		} else {
			TextView tv = view.findViewById(R.id.menu_user_textview);
			tv.setText(ElverexApp.getUsername());
		}
	}

	public static void updateAlertNumber() {
		if (menu != null) {
			for (MenuItem item : menu) {
				// Stops at the first CENTER_ALERT item; getMenu adds exactly one, so that entry
				// gets the unread count AlertHelper reports.
				if (item.getAction() == MenuItem.MenuAction.CENTER_ALERT) {
					item.setNumber(AlertHelper.getAlertNumberNotRead());
					break;
				}
			}
		}
	}

}
