/*
 * Exercises the app's background work under Robolectric: the repeating alarm that the main screen
 * sets up, the interval check its receiver makes before starting Updater, the table-by-table
 * refresh Updater does against the local QuizServer, push-token registration and its rerun on
 * token refresh, and how a push message becomes a notification. Each test prepares state through
 * the AppTestBase helpers and stored preferences. It then drives the services directly with
 * Robolectric controllers. The results are read back from shadows, from QuizDao and from the
 * requests the server recorded.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import example.server.QuizServer;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.service.MyGcmListenerService;
import info.evlalor.testler_ve_sinaqlar.service.MyInstanceIDListenerService;
import info.evlalor.testler_ve_sinaqlar.service.RegistrationIntentService;
import info.evlalor.testler_ve_sinaqlar.service.Updater;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BackgroundTest extends AppTestBase {

    /**
     * Looked up from the test application on each call; shadowOf over it exposes the alarms the
     * app has scheduled.
     */
    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void theFirstMainScreenSchedulesTheAlarmWhoseReceiverStartsUpdaterWhenTheIntervalHasPassed() throws Exception {
        installDatabase(true);
        startMain();
        // The first main screen leaves exactly one alarm. Its interval is 3000, a value
        // AlarmManager reads as milliseconds.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(3000, alarm.interval);
        // Cancelling removes the alarm from the shadow's list. The emptiness check after the
        // second startMain therefore proves the main screen did not schedule again, rather than
        // showing that the old alarm was still there.
        alarms().cancel(alarm.operation);
        startMain();
        assertTrue("scheduled once only", shadowOf(alarms()).getScheduledAlarms().isEmpty());
        // Drains every service the main screen queued, so the null check below sees only what the
        // alarm's receiver starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the push registration the main screen starts
        }

        // "yenileme intervli" is 30 degige in the server's settings.
        PrefsStore prefs = new PrefsStore(app);
        // Tests one minute on either side of the interval. A last update 29 minutes ago is still
        // inside it, so sending the alarm starts nothing. At 31 minutes ago it has passed, so the
        // same alarm starts Updater.
        prefs.putLong("update_time", System.currentTimeMillis() - 29 * 60 * 1000);
        // Sending the alarm's PendingIntent delivers its broadcast to the receiver, as the alarm
        // firing would.
        alarm.operation.send();
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedService());
        prefs.putLong("update_time", System.currentTimeMillis() - 31 * 60 * 1000);
        alarm.operation.send();
        waitFor(() -> true);
        // getNextStartedService consumes the intent it returns; after the drain and the null check
        // above, this one can only come from the second send.
        assertEquals(Updater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Runs Updater three times. The first run loads everything, the second finds no table version
     * changed, and the third follows a server whose first_menu version was raised.
     */
    @Test
    public void updaterRefreshesOnlyTheTablesWhoseVersionChangedAndClearsTheImageCache() throws Exception {
        installDatabase(false);
        // A file is put in the image cache directory before the first run, so the test can see
        // Updater delete it.
        File cached = new File(app.getCacheDir(), "images/picture");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        QuizDao dao = new QuizDao(app);
        // The first run against the sample data brings all four menu rows, records both table
        // versions as 1, removes the cached picture and stamps update_time.
        runUpdater();
        assertEquals(4, dao.getMenuItems().size());
        assertEquals(1, dao.getVersion("first_menu"));
        assertEquals(1, dao.getVersion("update_images"));
        assertFalse(cached.exists());
        assertTrue(new PrefsStore(app).getLong("update_time") > 0);

        // The stored version still equals the server's, so a second run must skip the table and
        // the emptied table stays empty.
        dao.clearMenuItems();
        runUpdater();
        assertEquals("same version: not fetched again", 0, dao.getMenuItems().size());

        // Builds a newer data set by copying the sample JSON and raising only first_menu's
        // version, from 1 to 2.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8));
        data.getJSONObject("tables").getJSONObject("first_menu").put("version", 2);
        // The picture folder and keystore are given as absolute paths beside the sample data file,
        // because the copy is written under target/ and does not sit next to them.
        data.put("pictures", new File(SAMPLE_DATA.getAbsoluteFile().getParentFile(), "pics").getPath());
        data.put("keystore", new File(SAMPLE_DATA.getAbsoluteFile().getParentFile(), "quizapp.p12").getPath());
        File newer = new File("target/newer-data.json");
        Files.write(newer.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is replaced by one serving the newer file and registered as proxy
        // again, so the app's requests reach it.
        server.stop();
        server = new QuizServer(newer);
        server.useAsProxy();
        runUpdater();
        // The version change alone triggers the refetch: the four rows return and version 2 is
        // stored.
        assertEquals(4, dao.getMenuItems().size());
        assertEquals(2, dao.getVersion("first_menu"));
    }

    /**
     * Covers the full registration flow: the main screen queues RegistrationIntentService, running
     * it posts the token with the user's data and broadcasts completion, and a token refresh
     * queues it again.
     */
    @Test
    public void pushRegistersTheTokenWithFriendCodeAndNickAndAgainOnRefresh() throws Exception {
        // The nick and friend code are stored before startMain, so the registration has them to
        // send.
        installDatabase(false);
        PrefsStore prefs = new PrefsStore(app);
        prefs.putString("niklogged", "aysel");
        prefs.putLong("fr_code", 12345678);
        startMain();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The recorded intent is handed to a real service controller, because Robolectric only
        // records started services and does not run them.
        final ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The server checks below rely on the service having finished, which stopSelf marks.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The friend code, stored as a long, reaches the server as its decimal string under
        // dostluq_kodu.
        assertEquals("12345678", server.tokens.get(0).get("dostluq_kodu"));
        assertEquals("aysel", server.tokens.get(0).get("nik"));
        assertTrue(server.tokens.get(0).get("notification_tokens").length() > 10);
        // Only the last broadcast is checked, so broadcasts sent earlier by the main screen do not
        // matter.
        assertEquals("registrationComplete", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // A token refresh must queue the registration service again, with no other start in
        // between.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The incoming intent's title and body extras must become the notification's title and text,
     * and the notification's content intent must target MainActivity.
     */
    @Test
    public void aPushMessageShowsANotificationThatOpensMain() {
        Intent message = new Intent().putExtra("title", "Yeni sınaq").putExtra("body", "Qədim dövr testi əlavə olundu");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(1) finds the notification only if the listener posts it under id 1.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Yeni sınaq", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Qədim dövr testi əlavə olundu", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
