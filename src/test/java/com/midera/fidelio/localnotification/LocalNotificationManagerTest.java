package com.midera.fidelio.localnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
	private Activity activity;
	private LocalNotificationManager manager;
	private ShadowAlarmManager alarms;

	@Before
	public void attach() {
		activity = Robolectric.setupActivity(Activity.class);
		manager = new LocalNotificationManager();
		activity.getFragmentManager().beginTransaction().add(manager, "notifications").commitNow();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification fire(String name) {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).getNotification(name.hashCode());
	}

	@Test
	public void scheduledAlarmPostsTheNotification() {
		manager.init("small", "large");
		manager.scheduleNotification("daily", 60, "Title", "Text", "", false);
		Notification posted = fire("daily");
		assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
	}
}
