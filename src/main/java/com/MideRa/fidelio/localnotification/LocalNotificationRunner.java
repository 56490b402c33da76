/*
 * Receives an alarm broadcast, takes the prebuilt Notification and its id from the intent extras
 * and posts it through the system notification service. It builds nothing itself, so every detail
 * shown comes from whoever filled the intent.
 */
package com.midera.fidelio.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that LocalNotificationManager schedules; posts the notification it carries.
 */
public class LocalNotificationRunner extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra("notification");
		// A missing id falls back to 0, so any intents without one would share a slot and replace
		// each other.
		int id = intent.getIntExtra("notification-id", 0);
		notificationManager.notify(id, notification);
	}
}
