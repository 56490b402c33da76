/*
 * Schedules local notifications that fire after a delay, and cancels them by name. init stores the
 * icon names and the host activity and must run before any other call, or scheduling and
 * cancelling only log a warning. scheduleNotification builds a Notification, packs it into a
 * broadcast PendingIntent aimed at LocalNotificationRunner, and hands that to AlarmManager.
 * cancelByType rebuilds an equal PendingIntent from the same name to drop the alarm. The activity,
 * the icon names and the cached AlarmManager are shared by all calls.
 */
package com.midera.fidelio.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationManager extends Fragment  {
	private static final String TAG = LocalNotificationManager.class.getSimpleName();
	private Activity activity;
	/**
	 * Drawable resource names; small_icon is the default small icon, while large_icon is used for
	 * every notification.
	 */
	private String small_icon;
	private String large_icon;

	// Control if everything has been init properly
	private boolean initialized = false;

	// The manager of the alarms
	private AlarmManager alarmManager;
	
	/**
	 * Fragment.getActivity returns null while the fragment is detached, so later methods fetch the
	 * activity again if it is still null.
	 */
	public void init(String smallIcon, String largeIcon) {
        small_icon = smallIcon;
		large_icon = largeIcon;
		this.activity = getActivity();
		this.initialized = true;
	}
    
    /**
     * Only notifications built after this call use the new icons; it does not set initialized.
     */
    public void changeIcons(String smallIcon, String largeIcon) {
    	this.small_icon = smallIcon;
		this.large_icon = largeIcon;
    }

	public void cancelByType(String notificationNameId) {
        if (! initialized) {
            Log.w("["+TAG+"]", "Local Notification Plugin not initialized. Please call init() before using cancelByType");
            return;
        }
        try{
            if(activity == null) {activity = getActivity();}
            Log.d(TAG, "cancelByType "+ notificationNameId);
			
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            
            // Must match the intent used in scheduleNotification, which sets no action
            Intent notificationIntent = new Intent(activity, LocalNotificationRunner.class);
            // The name's hashCode is the alarm's identity, so two names with equal hashes, such as
            // "Aa" and "BB" (both 2112), share one slot.
            int requestCode = notificationNameId.hashCode();
            // PendingIntent equality ignores extras, so this intent with no extras still matches
            // the scheduled one.
            PendingIntent pIntent = PendingIntent.getBroadcast(activity, requestCode, notificationIntent, 0);
            alarmManager.cancel(pIntent);
			
        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
        
    }

    public void scheduleNotification(String notificationNameId, double delay,
										String notificationTitle, String notificationLabel, String filename,
										boolean hasSound) {
        // Uses whichever small icon init or changeIcons last stored.
        scheduleNotification(notificationNameId, delay, notificationTitle,notificationLabel,filename,hasSound,small_icon);
    }

	public void scheduleNotification(String notificationNameId, double delay,
										String notificationTitle, String notificationLabel, String filename,
										boolean hasSound,
										String icon) {

		if (! initialized) {
			Log.w("["+TAG+"]", "Local Notification Plugin not initialized. Please call init() before using scheduleNotification");
			return;
		}

		// Make the notification
		Notification notification = createNotification(notificationNameId, notificationTitle, notificationLabel,notificationTitle, hasSound, filename, icon);

		// Schedule it
		Intent notificationIntent = new Intent(activity, LocalNotificationRunner.class);
		int requestCode = notificationNameId.hashCode();
		notificationIntent.putExtra("notification-id", requestCode);
		notificationIntent.putExtra("notification", notification);

		// FLAG_UPDATE_CURRENT swaps in the new extras when the name is scheduled again, and
		// setting an alarm with an equal PendingIntent replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(alarmManager == null) {alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);}
		// The delay is in seconds: 2.5 becomes 2500 ms, and any part below a millisecond is
		// dropped by the cast.
		long futureInMillis = System.currentTimeMillis() + (long)(delay * 1000.0);

		// RTC does not wake a sleeping device, so the alarm may fire only once the device wakes.
		alarmManager.set(AlarmManager.RTC, futureInMillis, pendingIntent);
    }

    private Notification createNotification(String notificationNameId, String notificationTitle, String notificationLabel, String messageContent, boolean hasSound, String filename, String small_icon_name) {
    	if(activity == null) {activity = getActivity();}
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
    	Resources res = activity.getResources();
        // getIdentifier returns 0 when no drawable has that name.
        int smallIconID = res.getIdentifier(small_icon_name, "drawable", activity.getPackageName());

        int largeIconID = res.getIdentifier(large_icon, "drawable", activity.getPackageName());
        // decodeResource returns null if the resource cannot be decoded, and the notification then
        // has no large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(res, largeIconID);
        
    	mBuilder.setContentTitle(notificationTitle);
    	mBuilder.setContentText(notificationLabel);
    	mBuilder.setTicker(messageContent);
    	mBuilder.setSmallIcon(smallIconID);

    	mBuilder.setLargeIcon(largeIcon);
        mBuilder.setAutoCancel(true);

        // Handle the sound
        if(hasSound){mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });}
        // A custom tone is set for any filename except the empty string. The name is appended to
        // the app's android.resource URI.
        if(!"".equals(filename)){
	    	String notificationAlertToneUri = "android.resource://" + activity.getPackageName() + "/" + filename;
	    	Uri notificationAlertTone = Uri.parse(notificationAlertToneUri);
	    	mBuilder.setSound(notificationAlertTone);
        }

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(activity, activity.getClass());
	    resultIntent.setAction("ACTION_VIEW");

        int requestCode = notificationNameId.hashCode();
        // This activity PendingIntent uses the same request code as the alarm's broadcast one, but
        // the two stay distinct because they differ in kind.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, requestCode, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);

        // Return the notification

        return mBuilder.build();
    }
}
