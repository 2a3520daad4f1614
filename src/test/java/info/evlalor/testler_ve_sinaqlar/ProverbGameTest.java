/*
 * Drives the proverb board end to end under Robolectric. openBoard installs the database, may
 * change it with SQL, opens the main activity with the board fragment, and waits until the letter
 * box holds one child per proverb character and the category box two tiles. The helpers then act
 * as the user: openCategory swaps in a category's question tiles, rightAnswer peeks at a tile's
 * question id to look it up in RIGHT, and answer touches a choice. The tests check the letter
 * lists on the application object, the boxes' layout order, toasts, dialogs, the saved level and
 * what the server received.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.ProverbDao;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.OrderedItem;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.ProverbAnswerActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game.ProverbGameFragment2;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ProverbGameTest extends AppTestBase {

    /** The right answer of each local question, by id (atalar_sozlerini_tap_testler). */
    private static final String RIGHT = "2134213412";
    /**
     * The game keeps hiddenLetters, revealedLetters and proverbLetters on the application object,
     * so the tests read them through this cast.
     */
    private MyApplication state() {
        return (MyApplication) app;
    }

    private FlexboxLayout box(int id) {
        return (FlexboxLayout) content().findViewById(id);
    }

    /**
     * Extra SQL runs after the database is installed and before the main activity starts, so the
     * board reads the changed rows; letters is the expected box count, one per character of the
     * proverb including spaces and punctuation.
     */
    private void openBoard(final int letters, String... sql) throws Exception {
        installDatabase(true);
        for (String statement : sql) {
            new DatabaseHelper(app).db.execSQL(statement);
        }
        startMain();
        show(main, new ProverbGameFragment2());
        // Waiting on both counts makes sure the fragment has finished loading the proverb and its
        // two category tiles before any test touches them.
        waitFor(() -> box(R.id.flexbox).getChildCount() == letters && box(R.id.flexbox2).getChildCount() == 2);
    }

    private String proverbId() {
        return ((TextView) content().findViewById(R.id.proverbId)).getText().toString();
    }

    private void openCategory(String name, final int questions) {
        clickText(content(), name);
        // Clicking a category replaces the board's second box, so the wait first checks that it
        // exists again before counting its question tiles.
        waitFor(() -> content().findViewById(R.id.flexbox2) != null && box(R.id.flexbox2).getChildCount() == questions);
    }

    /** Opens question tile i and touches the given answer. */
    private void answer(int tile, int answer) {
        box(R.id.flexbox2).getChildAt(tile).findViewById(R.id.layoutQuizzes).performClick();
        View question = latestDialog().getWindow().getDecorView();
        // answer runs from 1 to 5; 0 or 6 would throw ArrayIndexOutOfBoundsException here.
        int id = new int[]{R.id.cavab1, R.id.cavab2, R.id.cavab3, R.id.cavab4, R.id.cavab5}[answer - 1];
        // A lone ACTION_UP at (1, 1) is sent rather than a click; idling the main looper
        // afterwards runs whatever the touch posted, so the toast, tile colour and letters are in
        // place before the caller checks them.
        question.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int rightAnswer(int tile) {
        box(R.id.flexbox2).getChildAt(tile).findViewById(R.id.layoutQuizzes).performClick();
        String id = ((TextView) latestDialog().getWindow().getDecorView().findViewById(R.id.sinagId)).getText().toString();
        // The peek dialog is dismissed so that the next answer call finds the dialog it opens
        // itself as the latest one.
        latestDialog().dismiss();
        // Question ids start at 1: id 3 reads RIGHT.charAt(2), the character '3', and subtracting
        // '0' gives the answer number 3.
        return RIGHT.charAt(Integer.parseInt(id) - 1) - '0';
    }

    /** The boxes stand in the proverb's order: each right of the one before, or on a lower row. */
    private static void assertInProverbOrder(FlexboxLayout boxes) {
        // Boxes must be laid out first, since getTop and getLeft stay zero until then.
        layout(boxes);
        for (int i = 1; i < boxes.getChildCount(); i++) {
            View before = boxes.getChildAt(i - 1), box = boxes.getChildAt(i);
            // A flex row wraps onto the next line, so each box must sit lower than the one before
            // or on the same row further right; the same top with a smaller left would mean the
            // order broke.
            assertTrue("box " + i, box.getTop() > before.getTop()
                    || box.getTop() == before.getTop() && box.getLeft() > before.getLeft());
        }
    }

    private int visibleLetters() {
        int visible = 0;
        for (int i = 0; i < box(R.id.flexbox).getChildCount(); i++) {
            // Only the letter view inside each box is checked; a hidden letter leaves its box in
            // place, which keeps the box count equal to the proverb length.
            if (box(R.id.flexbox).getChildAt(i).findViewById(R.id.letter).getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        return visible;
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void theBoardHidesTheProverbAndACategoryOpensItsQuestionsAndTheReportForm() throws Exception {
        // The proverb has 23 characters, so the board waits for 23 letter boxes.
        openBoard("Dost dar gündə tanınar.".length());
        assertEquals("ATALAR SÖZÜ İD - 1", proverbId());
        assertEquals("only the full stop shows", 1, visibleLetters());
        layout(box(R.id.flexbox));
        // With the 800dp qualifier, box 0 ('D') and box 5 ('d' of the second word) must share a
        // top, so the first two words fit on one row.
        assertEquals("on a wide screen short words share a line", box(R.id.flexbox).getChildAt(0).getTop(),
                box(R.id.flexbox).getChildAt("Dost ".length()).getTop());
        assertTrue(texts(box(R.id.flexbox2)).contains("Coğrafiya\nƏdəbiyyat"));
        assertIcons(box(R.id.flexbox2));

        openCategory("Coğrafiya", 10 / 2 + 4);
        assertEquals("SUAL 1\n", texts(box(R.id.flexbox2).getChildAt(0)));
        box(R.id.flexbox2).getChildAt(0).findViewById(R.id.layoutQuizzes).performClick();
        // The report button inside the question dialog opens a second dialog with the form, which
        // becomes the latest one.
        latestDialog().getWindow().getDecorView().findViewById(R.id.report).performClick();
        View form = latestDialog().getWindow().getDecorView();
        // Sending with both fields empty only raises a toast; the next try has an address without
        // a top-level domain, which is refused too, and only the third, complete address reaches
        // the server's feedback list.
        form.findViewById(R.id.button2).performClick();
        assertEquals("Boşluqları doldurun", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.email)).setText("aysel@example");
        ((EditText) form.findViewById(R.id.text)).setText("Sualda səhv var");
        form.findViewById(R.id.button2).performClick();
        assertEquals("Email düzgün deyil", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.email)).setText("aysel@example.com");
        form.findViewById(R.id.button2).performClick();
        waitFor(() -> server.feedback.size() == 1);
        assertEquals("Sualda səhv var", server.feedback.get(0).get("text"));
        assertEquals("Göndərildi", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void eachRightAnswerRevealsTwoLettersUntilTheProverbIsSolved() throws Exception {
        openBoard("Dost dar gündə tanınar.".length());
        StringBuilder hidden = new StringBuilder();
        // In this proverb each entry's order equals how often its letter occurs with case ignored:
        // 'D' stands for D, d and d, giving 3.
        for (OrderedItem letter : state().hiddenLetters) {
            hidden.append(letter.name).append(letter.order);
        }
        // Sorted by that count ascending: the six single letters, then t and r twice each, then D,
        // a and n three times each; spaces and the full stop have no entry.
        assertEquals("one entry per letter, fewest first", "o1s1g1ü1ə1ı1t2r2D3a3n3", hidden.toString());
        openCategory("Coğrafiya", 9);
        assertInProverbOrder(box(R.id.flexbox));

        int right = rightAnswer(0);
        // Choosing 2 when the right answer is 1, and 1 otherwise, always gives a wrong answer,
        // which colours the tile red and reveals nothing.
        answer(0, right == 1 ? 2 : 1);
        assertEquals("Cavab səhvdir", ShadowToast.getTextOfLatestToast());
        assertEquals(android.graphics.Color.RED, ((ColorDrawable) box(R.id.flexbox2).getChildAt(0).getBackground()).getColor());
        assertEquals(0, state().revealedLetters.size());

        // A right answer takes the last two entries, n then a, so revealing runs from the most
        // frequent letters down.
        answer(1, rightAnswer(1));
        assertEquals("n", state().revealedLetters.get(0).name);
        assertEquals("a", state().revealedLetters.get(1).name);
        // Three n and three a boxes plus the full stop give 7 visible.
        assertEquals("three n, three a and the full stop", 7, visibleLetters());
        // Eleven letters were hidden; tile 1 revealed 2, and tiles 2 to 6 give five more right
        // answers, room for 10 of the remaining 9, so the list must be empty after tile 6.
        for (int tile = 2; tile < 7; tile++) {
            answer(tile, rightAnswer(tile));
        }
        assertEquals(0, state().hiddenLetters.size());
        assertEquals("Cavab düzgündur\n\"Dost dar gündə tanınar.\"", shadowOf(latestDialog()).getMessage().toString());
        // The negative button leaves the board, and the level stored in preferences moves from the
        // solved proverb 1 to 2.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> content().findViewById(R.id.flexbox) == null);
        assertEquals(2, new PrefsStore(app).getInt("proverb_level"));
        assertEquals("the solved proverb is played", 2, new ProverbDao(app).getUnplayedProverb().id);
    }

    @Test
    public void newMarksTheProverbPlayedAndTheServerGivesTheNextOnesOnceTheLocalOnesRunOut() throws Exception {
        openBoard("Dost dar gündə tanınar.".length());
        // Each new-proverb request asks for confirmation first, and only the positive button moves
        // on.
        content().findViewById(R.id.showNew).performClick();
        assertEquals("Atalar sözü yenilənsin?", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "ATALAR SÖZÜ İD - 2".equals(proverbId()));
        content().findViewById(R.id.showNew).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // After the two local proverbs, ids 1 and 2, the next ones, 101 and 102, come from the
        // server, and they still open a category with 9 tiles.
        waitFor(() -> "ATALAR SÖZÜ İD - 101".equals(proverbId()));
        content().findViewById(R.id.showNew).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "ATALAR SÖZÜ İD - 102".equals(proverbId()));
        openCategory("Ədəbiyyat", 9);
    }

    @Test
    public void aProverbEndingInASpaceIsShown() throws Exception {
        // The SQL appends a space to proverb 1, and openBoard's wait for 24 boxes is the whole
        // check: the trailing space still gets a box.
        openBoard("Dost dar gündə tanınar. ".length(), "update atalar_sozlerini_tap_local set text = text || ' ' where id = 1");
    }

    @Test
    public void theAnswerScreenChecksTheTypedLetters() throws Exception {
        openBoard("Dost dar gündə tanınar.".length());
        content().findViewById(R.id.checkAnswer).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The answer screen is built from the exact intent the board started, so it receives the
        // same extras.
        ProverbAnswerActivity answer = Robolectric.buildActivity(ProverbAnswerActivity.class, started).setup().get();
        FlexboxLayout cells = answer.findViewById(R.id.flexbox);
        assertInProverbOrder(cells);
        // Every enabled cell but the last two gets its right letter from proverbLetters; cell
        // count − 2 is the final r and count − 1 the full stop, so the first check fails with the
        // r missing and the second, after it is typed, succeeds.
        for (int i = 0; i < cells.getChildCount() - 2; i++) {
            EditText cell = cells.getFlexItemAt(i).findViewById(R.id.letter);
            if (cell.isEnabled()) {
                cell.setText(state().proverbLetters.get(i).name);
            }
        }
        answer.findViewById(R.id.check).performClick();
        assertEquals("Cavab düzgün deyil", ShadowToast.getTextOfLatestToast());
        ((EditText) cells.getFlexItemAt(cells.getChildCount() - 2).findViewById(R.id.letter)).setText("r");
        answer.findViewById(R.id.check).performClick();
        assertEquals("Cavab düzgündur\n\"Dost dar gündə tanınar.\"", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answer.isFinishing());
        assertEquals(2, new PrefsStore(app).getInt("proverb_level"));

        // Back on the board, the next proverb comes in.
        mainController.pause().resume();
        waitFor(() -> "ATALAR SÖZÜ İD - 2".equals(proverbId()));
    }
}
