/*
 * Gives each test a fresh QuizServer built from the sample data and sets it up with useAsProxy so
 * the app's requests reach it. The server is stopped once the test's background work has finished.
 * Robolectric runs the main looper only when told to, so waitFor and its helpers alternate idling
 * that looper with short sleeps while AsyncTask threads finish and post their results. The other
 * helpers show fragments, lay out views, and find, read or click views by their visible text, so
 * tests act on what a user would see.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import example.server.QuizServer;
import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.service.Updater;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in for each test and drives the app's looper and background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final File SAMPLE_DATA = new File("stubs/example/server/sample-data.json");
    protected QuizServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new QuizServer(SAMPLE_DATA);
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        // The background work that the test started ends within it, so none of it reaches the
        // next test's main looper.
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both the active count and the queue are checked, because a task can wait in the queue
        // while no thread is running it yet.
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        server.stop();
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // 1000 rounds, each with a sleep of at least 10 ms, allow at least ten seconds before the
        // wait fails.
        for (int i = 0; i < 1000; i++) {
            // Runs every task already posted to the main looper, such as onPostExecute of a
            // finished AsyncTask, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep lets background threads run; without it the loop would use up its
                // rounds almost at once.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** As waitFor, moving the app's clock on too: Picasso hands pictures over in timed batches. */
    protected static void waitForPicture(BooleanSupplier condition) {
        waitFor(() -> {
            // Each round moves the clock 100 ms, so the full wait covers up to 100 seconds of app
            // time.
            later(100);
            return condition.getAsBoolean();
        });
    }

    /** Moves the app's clock on. */
    protected static void later(long millis) {
        // Runs the tasks due within that time, including delayed posts that a plain idle leaves
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The database as the first launch leaves it, filled by Updater from the server. */
    protected void installDatabase(boolean update) throws Exception {
        DatabaseHelper helper = new DatabaseHelper(app);
        // The database is put in place and opened before any test step reads it. With update
        // false, no request for newer data is sent.
        helper.initDatabase();
        helper.openDatabase();
        if (update) {
            runUpdater();
        }
    }

    protected void runUpdater() {
        // Starts the service with flags 0 and start id 1, then waits until it stops itself. If the
        // Updater never stops itself, the test fails once the wait runs out.
        final ServiceController<Updater> updater = Robolectric.buildService(Updater.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(updater.get()).isStoppedBySelf());
    }

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // 400 ms of app time lets work that MainActivity posts with a delay at startup run before
        // the test looks at the screen.
        later(400);
        main = mainController.get();
        return main;
    }

    /** The view of the fragment the main screen shows. */
    protected View content() {
        // The main screen holds one child in mainContent, the view of the fragment shown last.
        return ((ViewGroup) main.findViewById(R.id.mainContent)).getChildAt(0);
    }

    protected String text(int id) {
        return ((TextView) content().findViewById(id)).getText().toString();
    }

    /** Shows a fragment in the main screen on the back stack, as the app's lists do. */
    protected static <T extends Fragment> T show(MainActivity main, T fragment) {
        return show(main, fragment, true);
    }

    protected static <T extends Fragment> T show(MainActivity main, T fragment, boolean backStack) {
        FragmentTransaction transaction = main.getSupportFragmentManager().beginTransaction();
        if (backStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.mainContent, fragment).commit();
        // commit only schedules the transaction, and idling runs it so the fragment's view exists
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Measures and lays out the view so that lists make their rows. */
    protected static View layout(View view) {
        // The view is exactly 720 wide and at most 4000 tall, so a list makes only as many rows as
        // fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
        return view;
    }

    /** The visible texts under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible view is skipped together with all its children, even children that are
        // themselves set visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every visible row icon under the view shows its picture from the assets. */
    protected static void assertIcons(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only the three row icon ids are checked, so other images may stay empty.
        if (view instanceof ImageView && (view.getId() == R.id.image || view.getId() == R.id.image_subject
                || view.getId() == R.id.image_class) && ((ImageView) view).getDrawable() == null) {
            fail("no icon in " + view.getParent());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertIcons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The first visible view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE) {
            // The search is depth-first in child order, so the first match wins. An empty text
            // matches empty fields, which the forgot-password test relies on.
            if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
                return root;
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View found = withText(((ViewGroup) root).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** Clicks the row holding the text: its nearest clickable parent. */
    protected static void clickText(View root, String text) {
        View view = withText(layout(root), text);
        // A text view often has no listener of its own, so the search climbs to the nearest parent
        // that has one, such as the list row.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // fail throws, so performClick below is never reached with null.
        if (view == null) {
            fail("nothing clickable shows " + text);
        }
        view.performClick();
        // Runs what the click posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static android.app.AlertDialog latestDialog() {
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest dialog. */
    protected static void press(int button) {
        // Acts on the newest dialog only, so a dialog opened after the intended one would receive
        // the press.
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
