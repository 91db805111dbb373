/*
 * Posts an alert notification that opens MainActivity with the alert id and message as extras, and
 * cancels a notification by a fixed id. The alert id is both the PendingIntent request code and
 * the notification id, so each alert gets its own entry and a repeated id replaces the earlier
 * one. Any failure while posting is printed and swallowed.
 */
package com.elverex.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elverex.R;
import com.elverex.ui.MainActivity;

public class NotificationHelper {
	/**
	 * Extra keys under which the alert id and message are put on the intent that opens
	 * MainActivity.
	 */
	public static final String ID_ALERT_KEY = "id_alert_key";
	public static final String MESSAGE_KEY = "message_key";
	private static final String CHANNEL_ID = "alerts";

	/**
	 * Show an alert notification that opens the main activity
	 */
	public static void showNotification(Context context, long idAlert, String message) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra(ID_ALERT_KEY, idAlert); // Id Alert
			notificationIntent.putExtra(MESSAGE_KEY, message); // Alert Message
			int flag;
			
			// From Android 12 a PendingIntent must state its mutability, so IMMUTABLE is added
			// there. UPDATE_CURRENT puts these extras into an existing matching PendingIntent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flag = PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE;
				
			}
			else {
				flag = PendingIntent.FLAG_UPDATE_CURRENT;
				
			}
			
			// Casting the long id to int keeps its low 32 bits. For example, 4294967297 becomes 1,
			// so ids that differ only above bit 31 share one request code and one notification
			// slot.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int) idAlert, notificationIntent, flag);
			
			// From Android 8 a notification shows only on a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel whose id already exists adds no second channel, so this runs
				// on every call.
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
			Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_logo_white)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)).setTicker(context.getString(R.string.app_name))
					.setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.app_name)).setContentText(message).build();

			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Sound and vibration use the system defaults, and the notification is dismissed when
			// tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify((int) idAlert, notification); // use idAlert as a number identifier

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hide the notification with id 0
	 */
	public static void hideNotifications(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}

}
