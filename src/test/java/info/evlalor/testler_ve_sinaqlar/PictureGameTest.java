/*
 * Plays the picture quiz. The category screen opens the first picture of the only published
 * category; the player taps letter tiles (flexbox2) into answer boxes (flexbox), and coins, level
 * and dialogs are checked after each move. openPlaces can run SQL on the installed database before
 * the main screen starts, which lets a test change the stored answer. Coins start at 300: a right
 * answer adds 50, the three hints cost 7, 14 and 21, and a new question costs 15.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.category.CategoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PictureGameTest extends AppTestBase {

    private FlexboxLayout box(int id) {
        return (FlexboxLayout) content().findViewById(id);
    }

    /**
     * Reads the letter in box i of the answer row when answer is true, or of the tile row
     * otherwise.
     */
    private String box(int i, boolean answer) {
        return ((TextView) box(answer ? R.id.flexbox : R.id.flexbox2).getChildAt(i).findViewById(R.id.letter)).getText().toString();
    }

    /** Opens the published category, past the first-run coins message. */
    private void openPlaces(String... sql) throws Exception {
        installDatabase(true);
        for (String statement : sql) {
            // The SQL runs after installation but before startMain, so the game reads the changed
            // rows.
            new DatabaseHelper(app).db.execSQL(statement);
        }
        startMain();
        show(main, new CategoryFragment());
        final ListView categories = content().findViewById(R.id.list);
        waitFor(() -> categories.getAdapter() != null);
        assertEquals("Yerlər\nŞəxslər (tezliklə)\n", texts(layout(categories)));
        assertIcons(categories);
        // A published category's row reused for the unpublished one opens nothing.
        View reused = categories.getAdapter().getView(1, categories.getAdapter().getView(0, null, categories), categories);
        reused.findViewById(R.id.layout).performClick();
        // Idling the main looper lets any navigation the click posted happen before the list is
        // checked to be still shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(content().findViewById(R.id.list));
        clickText(categories, "Yerlər");
        // The wait ends only once the game shows picture 1.
        waitFor(() -> content().findViewById(R.id.imageId) != null && text(R.id.imageId).equals("Şəkil ID - 1. "));
        assertEquals("Sizin 300 qızılınız var", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Tiles are not used up: the answer repeats q, a and ı while each letter has one tile, so the
     * first match is tapped every time.
     */
    private void tap(String letter) {
        for (int i = 0; i < box(R.id.flexbox2).getChildCount(); i++) {
            if (box(i, false).equals(letter)) {
                box(R.id.flexbox2).getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    /**
     * Opens the help dialog, then clicks the chosen option inside it.
     */
    private void help(int option) {
        content().findViewById(R.id.help).performClick();
        latestDialog().getWindow().getDecorView().findViewById(option).performClick();
    }

    @Test
    public void aRightAnswerEarnsFiftyCoinsAndALevelAndTheNextPictureIsDownloaded() throws Exception {
        openPlaces();
        assertEquals("Yerlər", text(R.id.title));
        assertEquals("300", text(R.id.coin));
        assertEquals("Bakıdakı bu qala necə adlanır?", text(R.id.question));
        assertTrue("bundled picture", ((ImageView) content().findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // "Qız qalası" is 3 letters, a space and 6 letters, so 10 boxes; box 3 holds the space and
        // is hidden.
        assertEquals("one box per character of \"Qız qalası\"", 10, box(R.id.flexbox).getChildCount());
        assertEquals(View.GONE, box(R.id.flexbox).getChildAt(3).getVisibility());
        assertEquals("six letters and six decoys", 12, box(R.id.flexbox2).getChildCount());

        tap("q");
        tap("ı");
        tap("z");
        // Remove takes back the word's last letter, not the space filled in after it.
        content().findViewById(R.id.removeChar).performClick();
        // After the removal the boxes hold q and ı. The seven taps put z back and fill the six
        // boxes after the hidden space.
        for (String letter : new String[]{"z", "q", "a", "l", "a", "s", "ı"}) {
            tap(letter);
        }
        content().findViewById(R.id.checkAnswer).performClick();
        assertEquals("350", text(R.id.coin));
        assertEquals("Level 2", text(R.id.level));
        // 300 plus the 50 earned gives the 350 checked above.
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Cavab düzgündür. Siz 50 qızıl qazandınız"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(R.id.imageId).equals("Şəkil ID - 2. "));
        final ImageView picture = content().findViewById(R.id.image);
        // Picture 2 is not bundled, so the wait lasts until its download replaces the loading
        // drawable.
        waitForPicture(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anAnswerInCapitalsEndingInAFullStopIsTypedToItsEnd() throws Exception {
        // The stored answer is in capitals and ends in a full stop. Nine lowercase taps still earn
        // 50 coins, so neither the case nor the stop blocks the answer.
        openPlaces("update nedir_kimdir_haradir_shekiller set shekilin_adi = 'QIZ QALASI.' where id = 1");
        for (String letter : new String[]{"q", "ı", "z", "q", "a", "l", "a", "s", "ı"}) {
            tap(letter);
        }
        content().findViewById(R.id.checkAnswer).performClick();
        assertEquals("350", text(R.id.coin));
    }

    @Test
    public void wrongLettersAreClearedAndHintsAndNewQuestionsCostCoins() throws Exception {
        openPlaces();
        // Only the first tap, w, is wrong. After checking, box 0 is emptied while the right
        // letters stay and turn green.
        for (String letter : new String[]{"w", "ı", "z", "q", "a", "l", "a", "s", "ı"}) {
            tap(letter);
        }
        content().findViewById(R.id.checkAnswer).performClick();
        assertEquals("Cavab səhvdir", ShadowToast.getTextOfLatestToast());
        assertEquals("", box(0, true));
        assertEquals("ı", box(1, true));
        assertEquals(Color.GREEN, ((ColorDrawable) box(R.id.flexbox).getChildAt(1).findViewById(R.id.itemLayout).getBackground()).getColor());
        // The only empty box takes the next tile; more tiles have nowhere to go.
        tap("q");
        tap("a");
        assertEquals("q", box(0, true));

        // 300 - 7 = 293. The hint writes a capital Q into box 0 over the tapped q, and box 4 keeps
        // its q.
        help(R.id.showFirstLtr);
        assertEquals("293", text(R.id.coin));
        assertEquals("Q", box(0, true));
        assertEquals("q", box(4, true));
        // 293 - 14 = 279; the first word appears as Qız.
        help(R.id.showFirstWord);
        assertEquals("279", text(R.id.coin));
        assertEquals("Qız", box(0, true) + box(1, true) + box(2, true));
        // 279 - 21 = 258, and the dialog reports the 21 coins lost along with the answer.
        help(R.id.showFull);
        assertEquals("258", text(R.id.coin));
        assertEquals("Siz 21 qızıl itirdiniz.\nCavab: \"Qız qalası\"", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(R.id.imageId).equals("Şəkil ID - 2. "));

        // The new question is confirmed in a dialog and costs 15: 258 - 15 = 243, with picture 3
        // loaded.
        content().findViewById(R.id.showNew).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("243", text(R.id.coin));
        waitFor(() -> text(R.id.imageId).equals("Şəkil ID - 3. "));
        assertNotNull(text(R.id.question));
    }
}
