/*
 * Keeps handlers, tags and a count of resumed activities in static fields on this device alone,
 * where the SDK sends tags to OneSignal's servers; initWithContext must run before deliver, which
 * reads the context it stores.
 */
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal Android SDK 4.x (com.onesignal:OneSignal), which no reachable
 * registry serves; its push service is not rebuilt. It keeps the app's handlers and tags, and
 * does on this device what the SDK does when a push arrives (deliver) and when the user taps a
 * displayed one (open): the manifest's NotificationServiceExtension runs first, then, while an
 * activity of the app is resumed, the foreground handler; a notification completed with itself is
 * displayed through the NotificationManager.
 */
public class OneSignal {

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";
    private static final String CHANNEL_ID = "onesignal";

    private static Context appContext;
    private static String appId;
    private static int resumedActivities;
    private static int notificationId;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;
    private static OSNotificationOpenedHandler openedHandler;
    private static final Map<String, String> tags = new LinkedHashMap<String, String>();

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /**
     * Both levels are ignored here, whereas the SDK sets its logcat and on-screen log levels with
     * them.
     */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized void deleteTag(String key) {
        tags.remove(key);
    }

    /**
     * Hands over the local tags at once, where the SDK reads them from its servers.
     */
    public static void getTags(OSGetTagsHandler handler) {
        JSONObject json;
        synchronized (OneSignal.class) {
            json = new JSONObject(tags);
        }
        handler.tagsAvailable(json);
    }

    /**
     * A push for this device arrives. Returns the notification as displayed, or null when a
     * handler completed it with null.
     */
    public static OSNotification deliver(OSNotification notification) {
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        OSRemoteNotificationReceivedHandler extension = loadExtension();
        if (extension != null) {
            extension.remoteNotificationReceived(appContext, event);
            // A handler that never calls complete leaves this null, so nothing shows; the SDK
            // displays the original notification once its wait for complete times out.
            notification = event.getCompletion();
        }
        if (notification != null && resumedActivities > 0 && foregroundHandler != null) {
            event = new OSNotificationReceivedEvent(notification);
            foregroundHandler.notificationWillShowInForeground(event);
            notification = event.getCompletion();
        }
        if (notification != null) {
            display(notification);
        }
        return notification;
    }

    /**
     * The user taps a displayed notification.
     */
    public static void open(OSNotification notification) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
    }

    private static OSRemoteNotificationReceivedHandler loadExtension() {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(EXTENSION_META_DATA);
            if (name == null) {
                return null;
            }
            return (OSRemoteNotificationReceivedHandler) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + EXTENSION_META_DATA, e);
        }
    }

    private static void display(OSNotification notification) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setAutoCancel(true);
        manager.notify(CHANNEL_ID, ++notificationId, builder.build());
    }
}
