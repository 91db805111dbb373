package com.onesignal;

/**
 * Stand-in for the OneSignal Android SDK 4.x (com.onesignal:OneSignal). A notification handed to
 * a handler, which completes it with the notification to display, or with null to display none.
 */
public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    private OSNotification completedWith;
    private boolean completed;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification notification) {
        completedWith = notification;
        completed = true;
    }

    synchronized OSNotification getCompletion() {
        return completed ? completedWith : null;
    }
}
