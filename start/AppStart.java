/*
 * The start: runs the app under Robolectric as its host. It starts the server stand-in from
 * stubs/ on loopback with its sample data, launches the launcher activity named in the manifest,
 * and then does what the device would: it moves the clock, fires the alarms the app set, runs the
 * services the app started and opens the drawer with the toolbar's button, as a user would. At
 * the end it prints the visible texts of the main screen and its drawer.
 *
 * Run it with: mvn -q test -Dtest=AppStart -Dquiet.tests=false
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import example.server.QuizServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Robolectric's application for this run, used to resolve the launcher, reach the alarm
     * service and drain the started-services queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The sample data path is relative to the working directory; the finally block stops the
        // server even when a step throws.
        QuizServer server = new QuizServer(new File("stubs/example/server/sample-data.json"));
        server.useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The first activity the manifest offers for the launcher intent is used; with none,
            // get(0) throws.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            Activity activity = startActivity(launcher.activityInfo.name, launch);
            // The splash screen waits 1.2 s, then opens the next screen.
            Intent next = null;
            // Polls in 100 ms steps of looper time for the splash screen's next intent, giving up
            // after 30 s of it.
            for (long waited = 0; next == null && waited < 30000; waited += 100) {
                runLooper(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException("the launcher activity opened nothing");
            }
            // The next screen is built from the splash screen's own intent, so it receives the
            // same extras.
            activity = startActivity(next.getComponent().getClassName(), next);
            // Alarms and services are handled only after the second screen is set up, so whatever
            // it scheduled or started is seen.
            fireDueAlarms();
            runStartedServices();
            runLooper(1000);
            // The user opens the drawer with the toolbar's navigation button.
            Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
            if (toolbar != null) {
                // The first toolbar child with a click listener is taken as the navigation button.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    if (toolbar.getChildAt(i).hasOnClickListeners()) {
                        toolbar.getChildAt(i).performClick();
                        break;
                    }
                }
            }
            runLooper(500);
            View decor = activity.getWindow().getDecorView();
            // An exact 720 × 1280 pass gives every view its size before the texts are printed.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            System.out.println("==== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            printTexts(decor, "");
        } finally {
            server.stop();
        }
    }

    private static Activity startActivity(String className, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for the given time, letting background work finish meanwhile. */
    private static void runLooper(long millis) throws InterruptedException {
        // Looper time moves in 50 ms steps, so a request not divisible by 50 rounds up: 120 runs
        // three steps, 150 ms; each step also sleeps 10 ms of real time so background threads can
        // progress.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private void fireDueAlarms() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only alarms due by the real wall clock and holding a PendingIntent fire; listener
            // alarms, whose operation is null, are skipped.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis() && alarm.operation != null) {
                alarm.operation.send();
            }
        }
        // Idling afterwards delivers what the sent intents posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each service the app started, waiting for an IntentService to finish its work. */
    private void runStartedServices() throws Exception {
        List<ServiceController<? extends Service>> running = new ArrayList<>();
        Intent intent;
        // The queue is drained and every service created and started before any waiting; services
        // started later are not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            running.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
        for (ServiceController<? extends Service> service : running) {
            // Only an IntentService is waited on, until it stops itself or 30 s of looper time
            // pass; other services are left running.
            for (long waited = 0; service.get() instanceof IntentService
                    && !shadowOf(service.get()).isStoppedBySelf() && waited < 30000; waited += 50) {
                runLooper(50);
            }
        }
    }

    /**
     * Depth first, returning the first android.widget.Toolbar found; other toolbar classes are not
     * matched.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indentation grows two spaces per tree level, including levels that print
                // nothing.
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
