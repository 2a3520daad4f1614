/*
 * Tests the main activity's navigation drawer, options menu, news badge and home menu against the
 * local server. Drawer entries are clicked by position and then given 400 ms, the delay before the
 * drawer's choice takes effect. The screen shown is identified by a view id, or by the adapter
 * class of the list in the content area. Login state comes from preferences stored before
 * startMain. Logout restarts the activity, so tests call startMain again to see the rebuilt
 * screen. Entries 0 to 5 are home, news, about, contact, rating, and login or logout.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import example.server.QuizServer;

import info.evlalor.testler_ve_sinaqlar.adapter.CategoryListAdapter;
import info.evlalor.testler_ve_sinaqlar.adapter.MenuItemAdapter;
import info.evlalor.testler_ve_sinaqlar.adapter.NotificationAdapter;
import info.evlalor.testler_ve_sinaqlar.ui.login.LoginActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    private static void clickEntry(MainActivity main, int position) {
        ListView entries = main.findViewById(R.id.nav_menu);
        // Clicks with no row view and the position as the id; the 400 ms that follow cover the
        // drawer's delay.
        entries.performItemClick(null, position, position);
        later(400);
    }

    /** A view of the drawer's header (the home menu's rows use the same ids). */
    private View header(int id) {
        return main.findViewById(R.id.nav_view).findViewById(id);
    }

    /**
     * Builds the row fresh from the adapter rather than reading a visible child, so the label
     * follows the adapter's current state even if the list has not laid out.
     */
    private static String entryLabel(MainActivity main, int position) {
        ListView entries = main.findViewById(R.id.nav_menu);
        View row = entries.getAdapter().getView(position, null, entries);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theDrawerShowsTheGuestAndOpensEachScreen() throws Exception {
        installDatabase(true);
        startMain();
        assertEquals("Qonaq", ((TextView) header(R.id.nik)).getText().toString());
        assertEquals(View.GONE, header(R.id.name).getVisibility());
        // A guest's friend code is shown as exactly eight digits.
        assertTrue(((TextView) header(R.id.fCode)).getText().toString().matches("\\d{8}"));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer toggle is the toolbar's ImageButton child, and clicking it opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_view).getVisibility());
        // Back with the drawer open closes the drawer instead of finishing the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
        assertFalse(main.isFinishing());

        clickEntry(main, 1);
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() instanceof NotificationAdapter);
        assertEquals("Yeniliklər", main.getTitle().toString());
        clickEntry(main, 2);
        assertTrue(texts(content()).contains(main.getString(R.string.about_text)));
        clickEntry(main, 3);
        assertNotNull(content().findViewById(R.id.button2));
        clickEntry(main, 4);
        assertNotNull(content().findViewById(R.id.ratingList));
        assertEquals("Ümumi reytinq", main.getTitle().toString());
        clickEntry(main, 0);
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() instanceof MenuItemAdapter);
        // Home is shown again first, then entry 5 is checked: for a guest it is the login entry,
        // and clicking it opens LoginActivity.
        assertEquals("Daxil ol", entryLabel(main, 5));
        clickEntry(main, 5);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The options menu opens its screens at once, without the drawer's delay.
        shadowOf(main).clickMenuItem(R.id.about);
        waitFor(() -> texts(content()).contains(main.getString(R.string.about_text)));
        shadowOf(main).clickMenuItem(R.id.contact);
        waitFor(() -> content().findViewById(R.id.button2) != null);
        shadowOf(main).clickMenuItem(R.id.totalRating);
        waitFor(() -> content().findViewById(R.id.ratingList) != null);
        shadowOf(main).clickMenuItem(R.id.home);
        waitFor(() -> content().findViewById(R.id.list) != null);
    }

    @Test
    public void aLoggedInUserSeesTheirNameAndLogoutRebuildsTheScreenAsGuest() throws Exception {
        installDatabase(false);
        PrefsStore prefs = new PrefsStore(app);
        prefs.putString("niklogged", "aysel");
        prefs.putString("ufname", "Aysel Məmmədova");
        startMain();
        assertEquals("Aysel Məmmədova", ((TextView) header(R.id.name)).getText().toString());
        assertEquals("aysel", ((TextView) header(R.id.nik)).getText().toString());
        assertEquals("Hesabdan çıx", entryLabel(main, 5));

        clickEntry(main, 5);
        // Logout asks for confirmation first; only the positive button clears the stored nick.
        assertEquals("Hesabdan çıxılsın?", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, prefs.getString("niklogged"));
        // After logout MainActivity is started again and the current instance finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        startMain();
        assertEquals("Qonaq", ((TextView) header(R.id.nik)).getText().toString());
    }

    @Test
    public void theNewsBadgeShowsTheServersCountAndTappingItOpensTheNews() throws Exception {
        installDatabase(false);
        startMain();
        final TextView count = main.findViewById(R.id.notifCount);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The count arrives from the server after the screen opens, hence the wait for the badge
        // to become visible.
        assertEquals("3", count.getText().toString());

        main.findViewById(R.id.notifIcon).performClick();
        // Tapping the icon hides the badge and resets it to 0 at once, before the 400 ms wait
        // opens the news.
        assertEquals(View.INVISIBLE, count.getVisibility());
        assertEquals("0", count.getText().toString());
        later(400);
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() instanceof NotificationAdapter);
    }

    @Test
    public void newsThatDidNotComeLeaveTheBadgeCount() throws Exception {
        installDatabase(false);
        startMain();
        // With the server down, opening the news fails; the progress bar going away marks the end
        // of that attempt.
        server.stop();
        main.findViewById(R.id.notifIcon).performClick();
        later(400);
        waitFor(() -> content().findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // A fresh server from the same sample data lets the next main screen fetch the count
        // again. Seeing 3 once more shows that news which never arrived did not clear the count.
        server = new QuizServer(SAMPLE_DATA);
        server.useAsProxy();
        startMain();
        final TextView count = main.findViewById(R.id.notifCount);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());
    }

    @Test
    public void theHomeMenuListsItsRowsFromTheFirstLaunchAndOpensEachGame() throws Exception {
        installDatabase(false);
        startMain();
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() != null);
        // texts ends each shown text with a line break. The section headers are in capitals, and
        // the crossword row is marked as coming soon.
        assertEquals("TESTLƏR\nFənlər üzrə sınaqlar\nOYUNLAR\nAtalar sözünü tap\nBu nədir?\nKrossvord (tezliklə)\n",
                texts(layout(content().findViewById(R.id.list))));
        assertIcons(content());

        clickText(content(), "Fənlər üzrə sınaqlar");
        // The subject quizzes open as an ExpandableListView. After each back press the home list's
        // adapter is awaited before the next row is clicked.
        assertTrue(content().findViewById(R.id.list) instanceof ExpandableListView);
        main.onBackPressed();
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() != null);
        clickText(content(), "Atalar sözünü tap");
        assertNotNull(content().findViewById(R.id.proverbId));
        main.onBackPressed();
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() != null);
        clickText(content(), "Bu nədir?");
        // The picture game opens on its category list.
        waitFor(() -> ((ListView) content().findViewById(R.id.list)).getAdapter() instanceof CategoryListAdapter);
    }
}
