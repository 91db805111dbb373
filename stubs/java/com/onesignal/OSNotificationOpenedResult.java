package com.onesignal;

/**
 * Stand-in for the OneSignal Android SDK 4.x (com.onesignal:OneSignal). What the opened handler
 * receives when the user taps a displayed notification.
 */
public class OSNotificationOpenedResult {

    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "OSNotificationOpenedResult{notification=" + notification + "}";
    }
}
