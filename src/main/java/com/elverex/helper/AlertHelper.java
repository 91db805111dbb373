/*
 * Answers questions about the app-wide alert list: how many alerts are unread overall or for one
 * plan, which alert has a given id, and which alerts belong to a plan, newest first. addAlert
 * decides which new alerts enter the list: group 0 alerts always go in, and other alerts only when
 * a signed-in, non-guest user belongs to that group. setAlert ties the unread counts to the UI by
 * inflating a badge into a toolbar menu item. The remove and read-marking methods pass straight
 * through to ElverexApp.
 */
package com.elverex.helper;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.Alert;
import com.elverex.model.User;
import com.elverex.model.UserGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers over the app-wide alert list held by ElverexApp. Every lookup scans the whole
 * list, and nothing is cached between calls.
 */
public class AlertHelper {

    /**
     * Counts every alert whose isRead() is false; an empty list gives 0.
     */
    public static int getAlertNumberNotRead() {
        int number = 0;
        for (Alert alert : ElverexApp.getLocalAlerts()) {
            if (!alert.isRead()) {
                number++;
            }
        }
        return number;
    }

    /**
     * Returns the first alert with a matching id, or null if none matches.
     */
    public static Alert getAlertById(long alertId) {
        for (Alert alert : ElverexApp.getLocalAlerts()) {
            if (alert.getAlertId() == alertId) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Same count as getAlertNumberNotRead, but only over alerts for which isForPlan(planId) holds.
     */
    public static int getAlertNumberNotReadForPlan(long planId) {
        int number = 0;
        for (Alert alert : ElverexApp.getLocalAlerts()) {
            if (alert.isForPlan(planId)) {
                if (!alert.isRead()) {
                    number++;
                }
            }
        }
        return number;
    }

    public static List<Alert> getAlertsForPlan(long planId) {
        List<Alert> alerts = new ArrayList<>();
        for (Alert alert : ElverexApp.getLocalAlerts()) {
            if (alert.isForPlan(planId)) {
                alerts.add(alert);
            }
        }
        // Sorts newest first by creation date. Alerts with no creation date come after the dated
        // ones, in the order the filter put them.
        Collections.sort(alerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert a1, Alert a2) {
                if (a1.getCreationDate() != null && a2.getCreationDate() != null) {
                    return a2.getCreationDate().compareTo(a1.getCreationDate());
                }
                // Trace: a1 dated and a2 undated gives Boolean.compare(false, true) = -1, so a1
                // sorts first. Two undated alerts give 0, and the stable sort leaves them where
                // they were.
                return Boolean.compare(a1.getCreationDate() == null, a2.getCreationDate() == null);
            }
        });
        return alerts;
    }

    /**
     * Returns true only when the alert was added. A group alert is dropped for guests, when no
     * user loads, when the user has no group list, or when no group id matches.
     */
    public static boolean addAlert(Context context, Alert alert) {
        if (alert.getGroupId() == 0) {
            // Global alert is for everybody
            ElverexApp.addToLocalAlerts(alert);
            return true;
        }
        else {
            if (!ElverexApp.isGuest()) {
                User user = ElverexApp.loadUser(context);
                if (user != null) {
                    List<UserGroup> groups = user.getUserGroups();
                    if (groups != null) {
                        for (UserGroup group : groups) {
                            if (group.getId() == alert.getGroupId()) {
                                // Alert is for current's user group
                                ElverexApp.addToLocalAlerts(alert);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void removeAllAlerts() {
        ElverexApp.clearAllLocalAlerts();
    }

    public static void setAlertRead(Alert alert) {
        ElverexApp.setLocalAlertRead(alert);
    }

    public static void removePlanAlerts(long planId) {
        ElverexApp.removeFromLocalAlerts(planId);
    }

    public static void setAlertNumberOnToolbarAllPlan(MenuItem alertMenuItem, View.OnClickListener onClickListener) {
        // Passes a null plan id, so setAlert counts unread alerts across all plans.
        AlertHelper.setAlert(alertMenuItem, onClickListener, null);
    }

    public static void setAlertNumberOnToolbarPlan(MenuItem alertMenuItem, long planId, View.OnClickListener onClickListener) {
        // The long plan id is boxed to Long here, so setAlert sees a non-null value and counts
        // only that plan's unread alerts.
        AlertHelper.setAlert(alertMenuItem, onClickListener, planId);
    }

    private static void setAlert(MenuItem alertMenuItem, View.OnClickListener onClickListener, Long planId) {
        if (alertMenuItem == null) {
            return;
        }
        // Each call inflates menu_item_alert again as the item's action view, replacing any
        // earlier one, so the click listener is set on the fresh view every time.
        MenuItem singleAlertItem = MenuItemCompat.setActionView(alertMenuItem, R.layout.menu_item_alert);
        singleAlertItem.getActionView().setOnClickListener(onClickListener);

        final int alertNotReadNumber;
        if (planId == null) {
            alertNotReadNumber = AlertHelper.getAlertNumberNotRead();
        }
        else {
            alertNotReadNumber = AlertHelper.getAlertNumberNotReadForPlan(planId);
        }

        TextView alertNumberTextView = singleAlertItem.getActionView().findViewById(R.id.alert_number_textview);
        // The badge is hidden at 0 and shown for any positive count; for example, 3 unread alerts
        // show "3".
        alertNumberTextView.setVisibility((alertNotReadNumber > 0) ? View.VISIBLE : View.GONE);
        alertNumberTextView.setText(String.valueOf(alertNotReadNumber));
    }
}
