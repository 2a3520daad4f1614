/*
 * Schedules a repeating broadcast and decides whether a periodic update is due. It does so by
 * comparing the current time with the time stored under "update_time" in PrefsStore. The static
 * interval holds, in milliseconds, the last interval computed from a server config.
 */
package info.evlalor.testler_ve_sinaqlar.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import info.evlalor.testler_ve_sinaqlar.data.model.Note;

public class UpdateScheduler {

    /**
     * Shared mutable state: isUpdateDueByConfig overwrites it on every call that has a non-null
     * config.
     */
    public static long interval = 120000; // 2 minutes
    public static void scheduleAlarm(Activity activity, long interval, Class receiver) {
        // Construct an intent that will execute the given receiver
        Intent intent = new Intent(activity, receiver);
        // Create a PendingIntent to be triggered when the alarm goes off
        PendingIntent pIntent = PendingIntent.getBroadcast(activity, 234324243, intent,
                0);
        // Setup periodic alarm every interval ms
        // First parameter is alarm type, second is time and third is a pending intent that
        // gets executed when the alarm goes off.
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        // Fires right away and then roughly every interval ms; being inexact, the system may batch
        // it. The request code and intent are the same every time, so rescheduling replaces the
        // earlier alarm.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                interval, pIntent);
    }

    /**
     * The int parameter shadows the static interval. When "update_time" is absent, this stores the
     * current time and returns true, since currentTime - (-1) far exceeds any interval. Storing a
     * new time after a sync is left to the caller.
     */
    public static boolean isUpdateDue(PrefsStore prefsStore, int interval) {
        long currentTime = System.currentTimeMillis();
        long lastSyncTime = prefsStore.getLong("update_time");
        if (lastSyncTime == -1) {
            prefsStore.putLong("update_time", currentTime);
        }
        return (currentTime - lastSyncTime) >= interval;
    }
    public static boolean isUpdateDueByConfig(PrefsStore prefsStore, Note config) {
        if (config != null) {
            // parameterValue must be an integer string, or parseInt throws NumberFormatException.
            // For example, "5" with "degige" gives 5*60000+60000 = 360000 ms, "30" with "saniye"
            // gives 30*1000+10000 = 40000, and "2" with "saat" gives 7260000. Any other unit
            // leaves the raw number as milliseconds.
            interval = Integer.parseInt(config.parameterValue);
            if (config.parameterSubject.equals("degige")) {
                interval = interval * 60 * 1000+60000;// millisecond
            } else if (config.parameterSubject.equals("saniye")) {
                interval = interval * 1000+10000;// millisecond
            } else if (config.parameterSubject.equals("saat")) {
                interval = interval * 60 * 60 * 1000+60000;// millisecond
            }
        }

        // With a null config, the interval left from an earlier call is used, 120000 by default.
        long currentTime = System.currentTimeMillis();
        long lastSyncTime = prefsStore.getLong("update_time");
        if (lastSyncTime == -1) {
            prefsStore.putLong("update_time", currentTime);
        }
        return (currentTime - lastSyncTime) >= interval;
    }
}
