/*
 * Checks the notification manager against Robolectric's shadow alarm and notification services.
 * Each test attaches a fresh manager fragment and schedules through its public calls. It then
 * either inspects the pending alarms or fires them and reads back what was posted. Posted
 * notifications are looked up by the hash code of their type string, which ties the notify id to
 * the name. Icons are told apart by drawable id for the small icon and by bitmap width for the
 * large one.
 */
package com.midera.fidelio.localnotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.MideRa.StarLord2.Manifest;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
	private static final String SMALL = "notification_small_icon";
	private static final String LARGE = "notification_large_icon";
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

	/**
	 * Fires every pending alarm, earliest first, until none remain, then drains the looper so all
	 * of them post. The name only picks which posted notification to return, by its hashCode id. A
	 * second call therefore fires nothing new but still finds notifications posted earlier.
	 */
	private Notification fire(String name) {
		while (alarms.peekNextScheduledAlarm() != null) {
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		}
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).getNotification(name.hashCode());
	}

	/**
	 * Resolves a drawable name to its resource id, or 0 if there is none, for comparison with the
	 * posted small icon's id.
	 */
	private int drawable(String name) {
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	/**
	 * largeWidth identifies the large bitmap: the tests expect 48 from notification_large_icon and
	 * 24 from notification_small_icon.
	 */
	private void assertIcons(Notification posted, String small, int largeWidth) {
		assertEquals(drawable(small), posted.getSmallIcon().getResId());
		assertEquals(largeWidth, posted.getLargeIcon().getBitmap().getWidth());
	}

	@Test
	public void scheduledAlarmPostsTheNotification() {
		manager.init(SMALL, LARGE);
		// Both calls use type daily and so the same notify id; the test expects the later call's
		// title and text in that slot.
		manager.scheduleNotification("daily", 30, "Old", "Stale", "", false);
		manager.scheduleNotification("daily", 60, "Title", "Text", "", false);
		Notification posted = fire("daily");
		assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void iconsFollowInitChangeIconsAndTheIconArgument() {
		manager.init(SMALL, LARGE);
		manager.scheduleNotification("first", 1, "T", "L", "", false);
		assertIcons(fire("first"), SMALL, 48);
		// changeIcons is given the large name first, so the next notification gets the large
		// drawable as its small icon and the 24-wide small bitmap as its large one.
		manager.changeIcons(LARGE, SMALL);
		manager.scheduleNotification("second", 1, "T", "L", "", false);
		assertIcons(fire("second"), LARGE, 24);
		// The trailing argument overrides only the small icon; the large bitmap stays the 24-wide
		// one set by changeIcons.
		manager.scheduleNotification("third", 1, "T", "L", "", false, SMALL);
		assertIcons(fire("third"), SMALL, 24);
	}

	@Test
	public void cancelByTypeLeavesTheOtherAlarm() {
		manager.init(SMALL, LARGE);
		manager.scheduleNotification("kept", 10, "T", "L", "", false);
		manager.scheduleNotification("cancelled", 20, "T", "L", "", false);
		manager.cancelByType("cancelled");
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm's PendingIntent request code is the type's hashCode, which is how the
		// remaining alarm is recognised as kept.
		assertEquals("kept".hashCode(), shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
	}

	@Test
	public void nothingIsScheduledBeforeInit() {
		// Before init, neither scheduling nor cancelling is expected to touch the alarm service.
		manager.scheduleNotification("early", 1, "T", "L", "", false);
		manager.cancelByType("early");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void soundAndVibrationFollowTheArguments() throws Exception {
		manager.init(SMALL, LARGE);
		manager.scheduleNotification("loud", 1, "T", "L", "raw/notification_tone", true);
		manager.scheduleNotification("quiet", 1, "T", "L", "", false);
		Notification loud = fire("loud");
		Notification quiet = fire("quiet");
		// With vibration on, the pattern is five steps of 1000 ms each; with it off, both vibrate
		// and sound stay null.
		assertArrayEquals(new long[] {1000, 1000, 1000, 1000, 1000}, loud.vibrate);
		assertNull(quiet.vibrate);
		assertNull(quiet.sound);
		int tone = activity.getResources().getIdentifier("notification_tone", "raw", activity.getPackageName());
		// The sound URI is opened through the content resolver and compared byte for byte with the
		// raw resource. This proves that raw/notification_tone resolves to that shipped file.
		try (InputStream played = activity.getContentResolver().openInputStream(loud.sound);
				InputStream shipped = activity.getResources().openRawResource(tone)) {
			assertArrayEquals(shipped.readAllBytes(), played.readAllBytes());
		}
	}

	@Test
	public void manifestDeclaresThePermissionNames() throws Exception {
		PackageManager packages = activity.getPackageManager();
		// Looks each permission up by its Manifest.permission constant and expects the declared
		// name to match exactly.
		assertEquals(Manifest.permission.C2D_MESSAGE, packages.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
		assertEquals(Manifest.permission.RECEIVE_ADM_MESSAGE, packages.getPermissionInfo(Manifest.permission.RECEIVE_ADM_MESSAGE, 0).name);
	}
}
