/*
 * Turns each incoming push message into a system notification. onMessageReceived reads the title
 * and body strings from the message bundle and passes them to showNotification, together with an
 * intent that opens MainActivity. showNotification wraps that intent in a PendingIntent and builds
 * a notification with the app logo, the default notification sound, vibration and lights.
 */
package info.evlalor.testler_ve_sinaqlar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;

public class MyGcmListenerService extends GcmListenerService {
    int counter=0;

    private void showNotification(String title, String message,Intent notificationIntent) {

        PendingIntent contentIntent = PendingIntent.getActivity(MyGcmListenerService.this, 1,
                notificationIntent,0);
        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel removes the notification once the user taps it and MainActivity opens.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.loqo))
                        .setSmallIcon(R.mipmap.loqo)
                        .setVibrate(new long[]{1000})
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(notificationSoundURI).setLights(255,222,100)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // The fixed ID 1 means each new message replaces the previous notification if it is still
        // shown, rather than adding another.
        notificationManager.notify(1 /* ID of notification */, notification);
    }




    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.e("onMessageReceived", "data " + data.toString());

        Intent intent = new Intent(MyGcmListenerService.this, MainActivity.class);

        // Bundle.getString returns null when the "title" or "body" key is absent.
        showNotification(data.getString("title"),data.getString("body"),intent);
    }




}
