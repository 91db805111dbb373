package com.elverex.push;

import android.content.Context;
import android.os.Looper;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.api.FetchAlertDetailRequest;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.NotificationHelper;
import com.elverex.model.Alert;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import it.app3.android.log.Log;

import org.json.JSONObject;

/**
 * OneSignal calls this for each incoming push. It fetches the alert named by the payload "id" and
 * decides whether the system notification is shown.
 */
public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

	private static String TAG = NotificationServiceExtension.class.getSimpleName();
	private Thread mThread;

	private void getAlertDetail(final Context context, final long alertId, final String message) {
		mThread = new Thread(new Runnable() {
			public void run() {
				// prepare() and loop() give this worker thread its own message queue, so the
				// request callbacks can be delivered on it. loop() blocks until the looper is
				// quit, which each callback does at its end, so the thread then ends.
				Looper.prepare();
				FetchAlertDetailRequest request = new FetchAlertDetailRequest(alertId);
				request.setOnFinishListener(new OnFinishListener<Alert>() {
					@Override
					public void onFinish(Alert result, boolean isInCache) {
						// The dialog or the notification appears only when addAlert returns true.
						if (AlertHelper.addAlert(context, result))
						{
							if(ElverexApp.isInForeground() && ElverexApp.getCurrentActivity() instanceof ElverexActivity)
								((ElverexActivity)ElverexApp.getCurrentActivity()).showPushDialog(alertId, message);
							else
								NotificationHelper.showNotification(context, alertId, message);
						}
						Looper.myLooper().quit();
					}
				});
				request.setOnErrorListener(new OnErrorListener() {
					@Override
					public void onError(BlowFishError e) {
						Log.d(TAG, "Errore detail Alert after push");
						Log.d(TAG,"BlowFishError: "+e);
						Looper.myLooper().quit();
					}
				});
				Blowfish.start(request);
				Looper.loop();
			}
		});
		mThread.start();
	}

	@Override
	public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
		OSNotification notification = event.getNotification();

		JSONObject data = notification.getAdditionalData();

		try {
			// Null additional data or a missing or non-numeric "id" is swallowed here, so the
			// event below is still completed.
			getAlertDetail(context, data.getLong("id"), notification.getTitle());
		} catch (Exception e) {}

		// Completing with null keeps OneSignal from displaying its notification while a
		// ElverexActivity is in front. Otherwise the original notification is shown.
		if (ElverexApp.isInForeground() && ElverexApp.getCurrentActivity() instanceof ElverexActivity)
			event.complete(null);
		else
			event.complete(notification);
	}
}
