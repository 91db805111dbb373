/*
 * Groups the app-wide steps that start or end a user session. Logging out clears stored plans,
 * local plan ids, the user, alerts and push channel subscriptions. Logging in stores the user and
 * subscribes to its channel.
 */
package com.elverex.helper;

import android.content.Context;

import com.elverex.ElverexApp;
import com.elverex.model.User;

public class ProfileHelper {

    public static void logout(Context ctx){
        ElverexApp.clearAllPlans(ctx);
        ElverexApp.clearLocalPlanIdList();
        ElverexApp.clearUserCredentials();
        ElverexApp.removeUser();
        AlertHelper.removeAllAlerts();
        OneSignalHelper.unsubscribeFromAllChannels();
    }

    public static void login(Context ctx, User u){
        ElverexApp.storeUser(ctx, u);
        OneSignalHelper.subscribeUserChannel(u);
    }

    /**
     * Runs the same teardown as logout, except that it keeps the stored user credentials.
     */
    public static void logoutBeforeLogin(Context ctx){
        ElverexApp.clearAllPlans(ctx);
        ElverexApp.clearLocalPlanIdList();
        ElverexApp.removeUser();
        AlertHelper.removeAllAlerts();
        OneSignalHelper.unsubscribeFromAllChannels();
    }

}
