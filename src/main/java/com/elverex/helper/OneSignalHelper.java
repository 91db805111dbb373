/*
 * Keeps the device's OneSignal tags in step with the plans stored on it and with the logged-in
 * user; each tag key acts as a channel and the value "1" as a subscription. refreshSubscriptions
 * re-sends a tag for every local plan, a "u" plus user id tag for a non-guest user, and the
 * "p_all" tag. unsubscribeFromAllChannels reads the current tags asynchronously and deletes every
 * tag except "p_all".
 */
package com.elverex.helper;

import android.content.Context;

import com.elverex.ElverexApp;
import com.elverex.download.PlanData;
import com.elverex.model.Plan;
import com.elverex.model.User;
import com.onesignal.OneSignal;

import it.app3.android.log.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OneSignalHelper {
	public static final String TAG = OneSignalHelper.class.getSimpleName();
	
	/**
	 * A tag value of "1" marks a subscription; the tag key comes from ElverexApp.getPlanChannel.
	 */
	public static void subscribePlanChannel(Plan plan) {
		OneSignal.sendTag(ElverexApp.getPlanChannel(plan), "1");
	}
	
	public static void subscribePlanChannel(PlanData planData) {
		OneSignal.sendTag(ElverexApp.getPlanChannel(planData), "1");
	}
	
	public static void unsubscribePlanChannel(Plan plan) {
		OneSignal.deleteTag(ElverexApp.getPlanChannel(plan));
	}
	
	public static void unsubscribePlanChannel(Long idPlan) {
		OneSignal.deleteTag(ElverexApp.getPlanChannel(idPlan));
	}

	private static void logParseChannels() {
		// getTags answers later on its handler; this callback only logs each key, and it reads
		// each value and discards it.
		OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
			
			@Override
			public void tagsAvailable(JSONObject tags) {
				if (tags != null) {
					Iterator<String> keysItr = tags.keys();
					while (keysItr.hasNext()) {
						try {
							String key = keysItr.next();
							tags.getString(key);
							Log.d(TAG, "PARSE - CHANNEL " + key);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	public static void unsubscribeFromAllChannels() {
		OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
			
			@Override
			public void tagsAvailable(JSONObject tags) {
				if (tags != null) {
					Iterator<String> keysItr = tags.keys();
					while (keysItr.hasNext()) {
						try {
							String key = keysItr.next();
							tags.getString(key);
							
							// "p_all" is kept while every other tag is deleted. The deletions run
							// inside the callback, after unsubscribeFromAllChannels has returned.
							if (!key.equals("p_all")) {
								OneSignal.deleteTag(key);
								Log.d(TAG, "PARSE: unsubscribed to channel " + key);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	public static void subscribeUserChannel(User user) {
		OneSignal.sendTag("u" + user.getUserId(), "1");
	}
	
	public static void refreshSubscriptions(Context ctx){
		List<PlanData> localPlanIdList = ElverexApp.getLocalPlanIdList();
		// A null list of local plans skips the plan tags but still tags the user and "p_all".
		if (localPlanIdList != null) {
			for (PlanData planData : localPlanIdList) {
				subscribePlanChannel(planData);
			}
		}

		if (!ElverexApp.isGuest()) {
			User user = ElverexApp.loadUser(ctx);
			if (user != null) {
				subscribeUserChannel(user);
			}
		}

		OneSignal.sendTag("p_all", "1");
	}
}
