/*
 * Exercises the quiz side of the app under Robolectric: subject and grade lists, taking a quiz,
 * scoring and saving the result, the answer timer, the result colour, rankings and news. Most
 * tests install the database, start the main activity and show a fragment built with with(), then
 * wait on the question counter or on a view the next screen adds. Timers are moved on with later,
 * while short real sleeps let background tasks finish; the recording server's results list shows
 * what the app sent.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.Note;
import info.evlalor.testler_ve_sinaqlar.data.model.Result;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.ui.login.RegisterActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.HomeFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.NotificationFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizListFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizRatingFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizResultFragment;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

public class QuizFlowTest extends AppTestBase {

    /**
     * Replaces any arguments the fragment had with a single string, and returns the same fragment
     * so it can be passed straight to show.
     */
    private static <T extends Fragment> T with(T fragment, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        return fragment;
    }

    private void startQuiz(String testId, int count) throws Exception {
        installDatabase(true);
        startMain();
        show(main, with(new QuizFragment(), "sinag_id", testId));
        // The counter reads position/total, so "1/3" means the first of three questions has
        // loaded.
        waitFor(() -> ("1/" + count).equals(text(R.id.current)));
    }

    /** Touches an answer; the next question follows a second later. */
    private void answer(int number) {
        int id = new int[]{R.id.cavab1, R.id.cavab2, R.id.cavab3, R.id.cavab4, R.id.cavab5}[number - 1];
        // A lone ACTION_UP is sent instead of a click; the move to the next question then waits
        // for later to advance the clock by a second.
        content().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private int background(int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so
        // right and wrong answers are told apart by comparing with test_item_bg_true and
        // test_item_bg_false.
        return shadowOf(content().findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String loaded(View webView) {
        // List rows render their titles in WebViews, so the test reads the HTML last passed to
        // loadDataWithBaseURL instead of view text.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void subjectsListTheirGradesAndAGradeListsItsTests() throws Exception {
        installDatabase(true);
        startMain();
        show(main, new HomeFragment());
        final ExpandableListView subjects = content().findViewById(R.id.list);
        waitFor(() -> subjects.getExpandableListAdapter() != null);
        assertEquals(2, subjects.getExpandableListAdapter().getGroupCount());
        subjects.expandGroup(0);
        // Two subjects are listed; after expanding only the first, the texts show its two grades
        // and just the second subject's header.
        assertEquals("Riyaziyyat\n5-ci sinif\n6-cı sinif\nTarix\n", texts(layout(subjects)));
        assertIcons(subjects);

        clickText(subjects, "5-ci sinif");
        final ListView tests = content().findViewById(R.id.listView);
        waitFor(() -> tests.getAdapter() != null);
        layout(tests);
        assertEquals("Riyaziyyat", text(R.id.fenn_tam));
        assertEquals(2, tests.getChildCount());
        assertEquals("Natural ədədlər", loaded(tests.getChildAt(0).findViewById(R.id.lblListItem)));
        // The second test carries the red online marker, and the fragment's error view stays
        // hidden while tests are listed.
        assertEquals("Kəsrlər <font color=red>(online)</font>", loaded(tests.getChildAt(1).findViewById(R.id.lblListItem)));
        assertEquals("Sınaq-ID - R5-002", ((TextView) tests.getChildAt(1).findViewById(R.id.sinaq_id)).getText().toString());
        assertEquals(View.GONE, content().findViewById(R.id.error).getVisibility());
        assertIcons(content());
        Bitmap testIcon = ((BitmapDrawable) ((ImageView) tests.getChildAt(0).findViewById(R.id.image)).getDrawable()).getBitmap();
        // The row icon must match pixel for pixel the bitmap loaded from the asset of that name.
        assertTrue("a test's icon", testIcon.sameAs(((BitmapDrawable) Utils.loadAssetDrawable(app, "riy_sinaq", "proverb", "png")).getBitmap()));

        Bundle args = new Bundle();
        args.putString("fenn_tam", "Tarix");
        args.putString("sinif_tam", "8-ci sinif");
        QuizListFragment none = new QuizListFragment();
        none.setArguments(args);
        show(main, none);
        // A subject and grade with no tests shows the error view instead.
        waitFor(() -> content().findViewById(R.id.error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLocalQuizIsScoredSavedSentAndShownAsAResult() throws Exception {
        startQuiz("R5-001", 3);
        answer(2);
        // The first answer, 2, is right and its background becomes test_item_bg_true; the counter
        // moves only after another second.
        assertEquals(R.drawable.test_item_bg_true, background(R.id.ans2));
        later(1000);
        assertEquals("2/3", text(R.id.current));
        answer(2);
        // The same choice on question 2 is wrong; question 3 is then skipped with next, which ends
        // the quiz.
        assertEquals(R.drawable.test_item_bg_false, background(R.id.ans2));
        later(1000);
        content().findViewById(R.id.next).performClick();
        waitFor(() -> content().findViewById(R.id.total) != null);

        // The totals trace those steps: 3 questions, 1 right, 1 wrong, 1 skipped, so 2 completed;
        // the 2 points show in red.
        assertEquals("3 test", text(R.id.total));
        assertEquals("1", text(R.id.correct));
        assertEquals("1", text(R.id.incorrect));
        assertEquals("1", text(R.id.skipped));
        assertEquals("2 test", text(R.id.completed));
        assertEquals("2 bal", text(R.id.result));
        assertEquals(Color.RED, ((TextView) content().findViewById(R.id.result)).getCurrentTextColor());
        // The score is saved in the local results table and also sent, with the wrong count and
        // question count, to the server as strings.
        Cursor saved = new DatabaseHelper(app).db.rawQuery("select yigdigi_bal from sinaqlarin_neticesi where sinag_id=?", new String[]{"R5-001"});
        assertTrue(saved.moveToFirst());
        assertEquals(2, saved.getInt(0));
        assertEquals("2", server.results.get(0).get("yigdigi_bal"));
        assertEquals("1", server.results.get(0).get("sehv_cavablarin_sayi"));
        assertEquals("3", server.results.get(0).get("suallarin_sayi"));

        content().findViewById(R.id.warning2).performClick();
        // warning2 opens registration, and total_ratinq opens the ranking for this quiz.
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        content().findViewById(R.id.total_ratinq).performClick();
        waitFor(() -> content().findViewById(R.id.ratingList) != null);
        assertEquals("R5-001", text(R.id.sinaq_id));
        main.onBackPressed();
        content().findViewById(R.id.home).performClick();
        waitFor(() -> content().findViewById(R.id.list) != null);
        // The quiz left behind is not started again, so no second result comes later.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds each advance the clock 30 s, ten minutes in all, with 50 ms of real
            // sleep so background tasks can run; any timer left by the abandoned quiz would have
            // fired and sent a second result.
            Thread.sleep(50);
            later(30000);
        }
        assertEquals(1, server.results.size());
        assertTrue(content().findViewById(R.id.list) != null);
    }

    @Test
    public void aQuizMissingLocallyComesFromTheServerAndItsScoreStopsAtZero() throws Exception {
        startQuiz("R5-002", 2);
        answer(2);
        later(1000);
        answer(1);
        later(1000);
        waitFor(() -> content().findViewById(R.id.total) != null);
        // Two wrong answers and no right one leave the score at 0, both on screen and in what the
        // server received.
        assertEquals("0 bal", text(R.id.result));
        assertEquals("2", text(R.id.incorrect));
        assertEquals("0", server.results.get(0).get("yigdigi_bal"));
    }

    /** Back as the window delivers it outside touch mode: to the view that holds the focus. */
    private void pressBack() {
        assertFalse(content().isInTouchMode());
        // Laying the content out first gives the views sizes, so one can hold focus when the key
        // is dispatched from the root.
        layout(content()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backAsksBeforeLeavingTheQuiz() throws Exception {
        startQuiz("R5-001", 3);
        pressBack();
        assertEquals("Sınaqdan çıxmağa əminsiniz?", shadowOf(latestDialog()).getMessage().toString());
        // The negative button keeps the quiz at its first question; the positive one then ends it
        // with all three questions skipped.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1/3", text(R.id.current));
        pressBack();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> content().findViewById(R.id.total) != null);
        assertEquals("3", text(R.id.skipped));
    }

    @Test
    public void leavingWhileTheQuestionsLoadScoresNothing() throws Exception {
        installDatabase(true);
        startMain();
        // Background work runs one task at a time: this one holds the quiz's loading back.
        final CountDownLatch loading = new CountDownLatch(1);
        // The task blocks on the latch in the background, so the quiz's own loading task queues
        // behind it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    loading.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        show(main, with(new QuizFragment(), "sinag_id", "R5-001"));
        // Back is confirmed while the questions are still held back, and only then is the latch
        // released.
        pressBack();
        press(DialogInterface.BUTTON_POSITIVE);
        loading.countDown();
        // Twenty rounds of 50 ms real sleep and one second of clock let the released loading
        // finish; afterwards neither the counter nor a result screen exists and the server got no
        // result.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            later(1000);
        }
        assertTrue(content().findViewById(R.id.total) == null && content().findViewById(R.id.current) == null);
        assertEquals(0, server.results.size());
    }

    @Test
    public void theTimeLimitSettingIsReadInItsUnit() throws Exception {
        installDatabase(true);
        startMain();
        // Each row holds the stored value, its unit and the expected limit in milliseconds: 2 ×
        // 3,600,000 = 7,200,000, 3 × 60,000 = 180,000 and 45 × 1,000 = 45,000.
        String[][] settings = {{"2", "saat", "7200000"}, {"3", "degige", "180000"}, {"45", "saniye", "45000"}};
        QuizDao dao = new QuizDao(app);
        for (String[] setting : settings) {
            Note limit = new Note();
            limit.parameterName = "bir suala verilen vaxt";
            limit.parameterValue = setting[0];
            limit.parameterSubject = setting[1];
            // Settings are cleared first so each quiz reads only the one inserted here.
            dao.clearSettings();
            dao.insertSetting(limit);
            // The quiz that reads the setting runs its timer for that long.
            show(main, with(new QuizFragment(), "sinag_id", "R5-001"), false);
            waitFor(() -> "1/3".equals(text(R.id.current)));
            // One second before the limit the first question still shows; the final second moves
            // the counter to 2/3.
            later(Long.parseLong(setting[2]) - 1000);
            assertEquals("1/3", text(R.id.current));
            later(1000);
            assertEquals("2/3", text(R.id.current));
        }
        // An answer in the question's last second moves on once, to the next question.
        show(main, with(new QuizFragment(), "sinag_id", "R5-001"), false);
        waitFor(() -> "1/3".equals(text(R.id.current)));
        // The clock is stepped 100 ms at a time until the timer reads 00:00, so the answer lands
        // in the question's last moment.
        while (!"00:00".equals(text(R.id.time))) {
            later(100);
        }
        answer(1);
        later(1000);
        // 2/3 rather than 3/3 shows the answer and the running-out time did not both advance.
        assertEquals("2/3", text(R.id.current));
    }

    @Test
    public void theResultColourShowsHowCloseTheScoreIsToTheTop() throws Exception {
        installDatabase(false);
        startMain();
        // Each case holds right answers, total, score and expected colour: 4 of 5 yellow, 5 of 5
        // green, 3 of 5 red.
        int[][] cases = {{4, 5, 20, Color.YELLOW}, {5, 5, 25, Color.GREEN}, {3, 5, 15, Color.RED}};
        for (int[] c : cases) {
            Result result = new Result();
            result.correctCount = c[0];
            result.totalCount = c[1];
            result.score = c[2];
            Bundle args = new Bundle();
            args.putParcelable("result", result);
            QuizResultFragment screen = new QuizResultFragment();
            screen.setArguments(args);
            show(main, screen);
            assertEquals(c[3], ((TextView) content().findViewById(R.id.result)).getCurrentTextColor());
        }
    }

    @Test
    public void rankingsAreSummedByTheServerFromTheResultsItReceived() throws Exception {
        // Results go straight to the server through ServerApi before the app starts, so the
        // rankings shown are what the server computed.
        String[][] sent = {{"aysel", "R5-001", "10"}, {"murad", "R5-001", "12"}, {"aysel", "T7-001", "5"}, {"null", "R5-001", "30"}};
        for (String[] s : sent) {
            Result result = new Result();
            result.nickname = s[0];
            result.testId = s[1];
            result.score = Integer.parseInt(s[2]);
            new ServerApi().sendResult("token", result);
        }
        installDatabase(false);
        startMain();
        show(main, new QuizRatingFragment());
        final ListView overall = content().findViewById(R.id.ratingList);
        waitFor(() -> overall.getAdapter() != null);
        // The overall list sums per nickname: the first nickname's 10 and 5 give 15, ahead of the
        // second's 12; the entry whose nickname is the text "null" is not listed despite its 30.
        assertEquals("No\nNik\nYığdığı bal\n1.\naysel\n15\n2.\nmurad\n12\n", texts(layout(overall)));

        show(main, with(new QuizRatingFragment(), "sinagId", "R5-001"));
        final ListView test = content().findViewById(R.id.ratingList);
        waitFor(() -> test.getAdapter() != null);
        // Limited to R5-001 only those results count, so 12 ranks above 10.
        assertEquals("No\nNik\nYığdığı bal\n1.\nmurad\n12\n2.\naysel\n10\n", texts(layout(test)));
        assertEquals("R5-001", text(R.id.sinaq_id));

        // With no active network the rating screen shows its error view at once, without waiting
        // on a load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        show(main, new QuizRatingFragment());
        assertEquals(View.VISIBLE, content().findViewById(R.id.error).getVisibility());
    }

    @Test
    public void newsAreGroupedByDateOpenTheirQuizAndViewingThemIsRecorded() throws Exception {
        installDatabase(true);
        startMain();
        show(main, new NotificationFragment());
        final ListView news = content().findViewById(R.id.list);
        waitFor(() -> news.getAdapter() != null);
        layout(news);
        // The first two rows open different date groups, while the third belongs to the group
        // above and hides its date.
        assertEquals("10.12.2026", ((TextView) news.getChildAt(0).findViewById(R.id.date)).getText().toString());
        assertEquals("05.12.2026", ((TextView) news.getChildAt(1).findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, news.getChildAt(2).findViewById(R.id.date).getVisibility());
        assertEquals("Qədim dövr", loaded(news.getChildAt(0).findViewById(R.id.lblListItem)));
        assertIcons(news);
        // Showing the list records a viewed time, and asking the server for news newer than it
        // returns 0.
        long viewed = new DatabaseHelper(app).getLastUpdateViewedTime();
        assertTrue(viewed > 0);
        assertEquals(0, new ServerApi().getNewCount("token", viewed));

        // Touching the first news row opens its quiz, T7-001, with a single question.
        news.getChildAt(0).findViewById(R.id.layout).performClick();
        waitFor(() -> content().findViewById(R.id.current) != null && "1/1".equals(text(R.id.current)));
        assertEquals("T7-001", text(R.id.sinagId));
    }
}
