/*
 * Walks one game session end to end. A manager fragment is attached to a Robolectric activity and
 * driven through init, scheduling, an icon swap and a cancel. Every alarm due within five minutes
 * is then fired, and the main looper is drained so the broadcasts are delivered. Finally each
 * posted notification is printed with its title, text, icons, sound and vibration, so the combined
 * effect of those calls can be read off the output.
 */
package com.midera.fidelio.localnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stand-in for the game, with Robolectric standing in for the device: it attaches the plug-in,
 * schedules, changes icons and cancels as the game does, lets the clock run and prints what is posted.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void playTheGamesPart() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LocalNotificationManager manager = new LocalNotificationManager();
		// commitNow runs the transaction at once, so the manager is attached before any of the
		// calls below reach it.
		activity.getFragmentManager().beginTransaction().add(manager, "notifications").commitNow();

		manager.init("notification_small_icon", "notification_large_icon");
		manager.scheduleNotification("daily_reward", 60, "Daily reward", "Your chest is ready", "raw/notification_tone", true);
		manager.scheduleNotification("energy_full", 120, "Energy full", "Come back and play", "", false);
		// The names are passed swapped, and the test shows the first argument becomes the small
		// icon, so event_start should print notification_large_icon as its small icon.
		manager.changeIcons("notification_large_icon", "notification_small_icon");
		manager.scheduleNotification("event_start", 180, "Event", "The weekend event has started", "", false);
		// Cancelling by the type string removes energy_full's alarm, so only daily_reward and
		// event_start are expected in the output.
		manager.cancelByType("energy_full");

		// The alarms carry wall-clock times: five minutes on, each one due by then fires, as on a device.
		long fiveMinutesLater = System.currentTimeMillis() + Duration.ofMinutes(5).toMillis();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.triggerAtTime <= fiveMinutesLater) {alarms.fireAlarm(alarm);}
		}
		// Firing an alarm only queues its broadcast; idling the main looper delivers it, so the
		// notifications exist before they are read below.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications()) {
			Notification n = posted.getNotification();
			// The small icon is printed by resource entry name to show which drawable was chosen,
			// while the large icon is a bitmap and is only checked for presence.
			System.out.println("id=" + posted.getId()
					+ " title=" + n.extras.getString(Notification.EXTRA_TITLE)
					+ " text=" + n.extras.getString(Notification.EXTRA_TEXT)
					+ " smallIcon=" + activity.getResources().getResourceEntryName(n.getSmallIcon().getResId())
					+ " largeIcon=" + (n.getLargeIcon() != null)
					+ " sound=" + n.sound
					+ " vibrate=" + Arrays.toString(n.vibrate));
		}
	}
}
