/*
 * Drives the splash screen through its timed hand-off. On first launch it copies the bundled
 * database, sets is_loaded and, about 1.2 seconds in, opens the main screen and finishes; later
 * launches skip the copy. Time is advanced with later(). Results are read from the
 * started-activity record, toasts, preferences and QuizDao. An application whose AssetManager is
 * empty makes the copy fail, and a back press before the delay must leave nothing to open.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;

import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.ui.login.SplashScreen;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    /** An install whose assets can't be read, so the database copy fails. */
    public static class NoAssetsApplication extends TestApplication {
        @Override
        public AssetManager getAssets() {
            // A newly built AssetManager holds none of the app's assets, so reading the database
            // asset fails.
            return new AssetManager();
        }
    }

    @Test
    public void firstLaunchCopiesTheDatabaseAndLaterLaunchesGoStraightToMain() {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 1100 ms nothing has started yet; the further 100 ms moves past the delay.
        later(1100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        later(100);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(new PrefsStore(app).getBoolean("is_loaded"));
        QuizDao dao = new QuizDao(app);
        // Version 0 is what the copied database holds, since no update has run.
        assertEquals(0, dao.getVersion("first_menu"));

        // A marker version is written before the second launch: a second copy would replace it
        // with the bundled 0.
        dao.updateVersion("first_menu", 7);
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        later(1200);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no second copy", 7, new QuizDao(app).getVersion("first_menu"));
    }

    @Test
    @Config(application = NoAssetsApplication.class)
    public void aFailedCopyShowsTheErrorAndStays() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A failed copy shows the error toast, starts nothing, keeps the splash screen open and
        // leaves is_loaded false.
        later(1200);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Xəta baş verdi. Programi yenidən çalışdırın", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertFalse(new PrefsStore(app).getBoolean("is_loaded"));
    }

    @Test
    public void backWithinTheFirstSecondsOpensNothingLater() {
        // With is_loaded set, this launch skips the copy and only the delay remains.
        new PrefsStore(app).putBoolean("is_loaded", true);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        // The activity is fully torn down before the delay runs out; a start still pending would
        // show up in the check below.
        splash.pause().stop().destroy();
        later(1200);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
