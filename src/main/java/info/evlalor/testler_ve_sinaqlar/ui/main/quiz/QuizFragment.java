/*
 * Runs one timed quiz. Questions for the id passed under "sinag_id" come from the local database,
 * or from the server when none are stored, and are shown one at a time in web views with up to
 * five answers. Each question has its own countdown. Touching an answer records it, colours the
 * choice and starts a one-second timer that moves on; the next button and a countdown running out
 * also move on. Moving past the last question, or confirming exit with the back key, turns
 * startTime into elapsed seconds and calls finishQuiz, which scores, saves and sends the result,
 * then replaces this fragment with the result screen. The load task, the timers and the touch
 * handler share these fields, so initViews must run before loadQuestions or any advance.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.Note;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.Result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the touch listener for all five answer web views, so onTouch tells the answers apart by
 * view id.
 */
public class QuizFragment extends Fragment implements View.OnTouchListener {
    private TextView progressView, questionIdView;
    private WebView questionWebView, answerWebView1, answerWebView2, answerWebView3, answerWebView4, answerWebView5;
    private TextView answerLabel1, answerLabel2, answerLabel3, answerLabel4, answerLabel5;
    private LinearLayout answerLayout5, answerLayout4, answerLayout3, answerLayout2, answerLayout1;
    private Button nextButton;
    private ProgressBar loadingBar;

    /**
     * questionTimer counts down the limit for the question on screen. advanceTimer waits one
     * second after an answer before moving on. Each initViews call builds both again.
     */
    private CountDownTimer questionTimer, advanceTimer;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;


    private String quizId;
    /**
     * questions and userAnswers line up by index. An empty string in userAnswers means no answer
     * was given, which finishQuiz counts as skipped.
     */
    private List<Question> questions;
    private String[] userAnswers;
    /**
     * Stays null until the first question is shown, which lets the exit dialog tell that the quiz
     * has not started.
     */
    private Question currentQuestion;



    /**
     * questionIndex is set to -1 after loading, so the first nextQuestion call shows index 0.
     */
    private int questionCount, questionIndex;
    /**
     * Holds the start time in milliseconds while the quiz runs. Just before finishQuiz it is
     * overwritten with the elapsed seconds, and finishQuiz reads it as seconds.
     */
    private long startTime = 0;
    /**
     * These two are static, so a limit read in loadQuestions stays for later instances. The
     * questionTimer takes the value at the moment initViews builds it, again once the limit is read.
     */
    private static int timeLimitMillis = 120 * 1000;
    private static String timeLimitLabel = "02:00";

    private View rootView;








    /****************************Initializing*******************************/

    public void loadQuestions(final String sinaqId) {
        // Loads the question list and time limit off the main thread, then starts the quiz on
        // success or leaves the screen on failure. initViews must already have set loadingBar,
        // since onPreExecute shows it.
        loadTask = new AsyncTask<Void, Void, Boolean>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                /*
                 * Load questions from local database
                * */
                boolean success = false;

                // The same dao serves both the question lookup and the time-limit setting.
                QuizDao dao = new QuizDao(getActivity());
                List<Question> questionList = dao.getQuestions(sinaqId);

                /*
                * If no entry in local database, load questions
                * from network api
                * */
                if(questionList == null || questionList.isEmpty())
                    questionList = new ServerApi().getServerTests("<ACCESS_TOKEN>", sinaqId);

                // Fresh state for a new quiz: every answer starts empty, so a question never
                // answered counts as skipped.
                if(questionList != null && !questionList.isEmpty()) {
                    questions = questionList;
                    questionCount = questions.size();
                    userAnswers = new String[questionCount];
                    for(int i = 0; i < questionCount; i++)
                        userAnswers[i] = "";

                    questionIndex = -1;

                    /*
                    * Get allowed question solving time from local
                    * database
                    * */

                    Note setting = dao.getSetting("bir suala verilen vaxt"); // time for solving
                    if(setting != null) {
                        // parameterValue must parse as an int, or parseInt throws. Any other unit
                        // leaves the number as raw milliseconds and keeps the old label.
                        timeLimitMillis = Integer.parseInt(setting.parameterValue);
                        if(setting.parameterSubject.equals("degige")) {
                            // A single digit gets a leading zero. For example, value 5 with
                            // "degige" gives "05:00" and 300000 ms.
                            if(timeLimitMillis /10 == 0)
                                timeLimitLabel = "0" + timeLimitMillis +":00";
                            else timeLimitLabel = timeLimitMillis +":00";
                            timeLimitMillis = timeLimitMillis * 60 * 1000;

                        } else if(setting.parameterSubject.equals("saniye")) {
                            // For example, 45 with "saniye" gives "00:45" and 45000 ms, and 5
                            // gives "00:05".
                            if((timeLimitMillis /10) == 0)
                                timeLimitLabel = "00:0" + timeLimitMillis;
                            else timeLimitLabel = "00:" + timeLimitMillis;
                            timeLimitMillis *= 1000;
                        } else if(setting.parameterSubject.equals("saat")) {
                            // The label is in minutes, so 1 with "saat" gives "60:00" and 3600000
                            // ms.
                            timeLimitLabel = timeLimitMillis * 60 + ":00";
                            timeLimitMillis = timeLimitMillis * 60 * 60 * 1000;
                        }
                    }
                    // Success depends only on getting questions. A missing setting keeps the
                    // current limit and label.
                    success = true;
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                super.onPostExecute(loaded);
                if(loaded) {
                    // Builds the timers again, so the question timer runs for the limit just read.
                    initViews(rootView);
                    nextQuestion();
                    startTime = System.currentTimeMillis();
                } else {
                    // On failure a short message shows and the back stack pops, returning to the
                    // previous screen.
                    Toast.makeText(getActivity(), "Testlər tapilmadi", Toast.LENGTH_SHORT).show();
                    getFragmentManager().popBackStack();
                }
                loadingBar.setVisibility(View.GONE);
            }
        }.execute();
    }


    /**
     * Looks up every view and wires the listeners and both timers. The timers capture timeView and
     * read the static limit when they are built, so only a later call picks up a changed limit.
     */
    private void initViews(View rootView) {
        questionWebView = (WebView) rootView.findViewById(R.id.sual);
        questionWebView.setBackgroundColor(Color.TRANSPARENT);
        progressView = (TextView) rootView.findViewById(R.id.current);
        questionIdView = (TextView) rootView.findViewById(R.id.questionNumber);
        final TextView timeView = (TextView) rootView.findViewById(R.id.time);
        TextView sinagIdView = (TextView) rootView.findViewById(R.id.sinagId);
        // quizId must be set before this call, as onCreateView does.
        sinagIdView.setText(quizId);



        answerWebView1 = (WebView) rootView.findViewById(R.id.cavab1);
        answerWebView2 = (WebView) rootView.findViewById(R.id.cavab2);
        answerWebView3 = (WebView) rootView.findViewById(R.id.cavab3);
        answerWebView4 = (WebView) rootView.findViewById(R.id.cavab4);
        answerWebView5 = (WebView) rootView.findViewById(R.id.cavab5);

        answerWebView1.setBackgroundColor(Color.TRANSPARENT);
        answerWebView2.setBackgroundColor(Color.TRANSPARENT);
        answerWebView3.setBackgroundColor(Color.TRANSPARENT);
        answerWebView4.setBackgroundColor(Color.TRANSPARENT);
        answerWebView5.setBackgroundColor(Color.TRANSPARENT);

        // All five share onTouch, and these listeners are the only path that records an answer.
        answerWebView1.setOnTouchListener(this);
        answerWebView2.setOnTouchListener(this);
        answerWebView3.setOnTouchListener(this);
        answerWebView4.setOnTouchListener(this);
        answerWebView5.setOnTouchListener(this);


        answerLayout5 = (LinearLayout) rootView.findViewById(R.id.cavab5Layout);
        answerLayout4 = (LinearLayout) rootView.findViewById(R.id.cavab4Layout);
        answerLayout3 = (LinearLayout) rootView.findViewById(R.id.cavab3Layout);
        answerLayout2 = (LinearLayout) rootView.findViewById(R.id.cavab2Layout);
        answerLayout1 = (LinearLayout) rootView.findViewById(R.id.cavab1Layout);



        answerLabel1 = (TextView) rootView.findViewById(R.id.ans1);
        answerLabel2 = (TextView) rootView.findViewById(R.id.ans2);
        answerLabel3 = (TextView) rootView.findViewById(R.id.ans3);
        answerLabel4 = (TextView) rootView.findViewById(R.id.ans4);
        answerLabel5 = (TextView) rootView.findViewById(R.id.ans5);


        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);

        nextButton = (Button) rootView.findViewById(R.id.next);
        // Cancels both timers first so neither fires a second advance after this manual one. The
        // question stays unanswered.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionTimer.cancel();
                advanceTimer.cancel();
                nextQuestion();
            }
        });


        // Ticks every second. For example, 125000 ms left gives minute 2 and second 5, shown as
        // "02:05". Minutes of ten or more print without padding.
        questionTimer = new CountDownTimer(timeLimitMillis, 1000) {
            public void onFinish() {
                // On the last question nextQuestion finishes the quiz instead of restarting this
                // timer. The label then shows the full limit again.
                nextQuestion();
                timeView.setText(timeLimitLabel);
            }

            public void onTick(long millisUntilFinished) {
                long minute = millisUntilFinished / 1000 / 60;
                long second = (millisUntilFinished / 1000) % 60;

                String separator = "";
                if((second / 10) == 0)
                    separator = ":0"; else separator = ":";
                String minutes = "";
                if((minute / 10) == 0)
                    minutes = "0" + minute; else minutes = minute + "";

                String timeLeft = minutes + separator + second;

                timeView.setText(timeLeft);
            }
        };



        // A one-shot delay of one second. onTick does nothing and only onFinish matters, which
        // leaves time to see the coloured answer before moving on.
        advanceTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                nextQuestion();
            }
        };
    }

    /**
     * Disabled views don't pass touches to their OnTouchListener, so this blocks a second answer
     * to the same question while advanceTimer runs.
     */
    private void setAnswersEnabled(boolean enabled) {
        answerWebView1.setEnabled(enabled);
        answerWebView2.setEnabled(enabled);
        answerWebView3.setEnabled(enabled);
        answerWebView4.setEnabled(enabled);
        answerWebView5.setEnabled(enabled);
        nextButton.setEnabled(enabled);
    }


    /**
     * Marks a label green only when the given answer is right. onTouch has already marked a wrong
     * choice red, and in that case the right answer is not shown.
     */
    private void showCorrectAnswer(String userAnswer) {
        if(userAnswer.equals(currentQuestion.correctAnswer)) {
            if(currentQuestion.correctAnswer.equals("1"))
                answerLabel1.setBackgroundResource(R.drawable.test_item_bg_true);
            else if(currentQuestion.correctAnswer.equals("2"))
                answerLabel2.setBackgroundResource(R.drawable.test_item_bg_true);
            else if(currentQuestion.correctAnswer.equals("3"))
                answerLabel3.setBackgroundResource(R.drawable.test_item_bg_true);
            else if(currentQuestion.correctAnswer.equals("4"))
                answerLabel4.setBackgroundResource(R.drawable.test_item_bg_true);
            else if(currentQuestion.correctAnswer.equals("5"))
                answerLabel5.setBackgroundResource(R.drawable.test_item_bg_true);
        }
    }

    /**
     * Resets all five labels so colours from the previous question don't carry over.
     */
    private void clearAnswerBackgrounds() {
        answerLabel1.setBackgroundResource(R.drawable.test_item_bg);
        answerLabel2.setBackgroundResource(R.drawable.test_item_bg);
        answerLabel3.setBackgroundResource(R.drawable.test_item_bg);
        answerLabel4.setBackgroundResource(R.drawable.test_item_bg);
        answerLabel5.setBackgroundResource(R.drawable.test_item_bg);
    }


    /**
     * Shows the next question and restarts its countdown or, past the last question, stops the
     * countdown and finishes. It is reached from the next button, the end of either timer and a
     * finished load.
     */
    private void nextQuestion() {

        // Guards calls from a timer or the button that come before any questions exist.
        if(questions == null || questions.isEmpty())
            return;

        if(questionIndex < (questionCount - 1)) {

            clearAnswerBackgrounds();

            questionIndex++;
            currentQuestion = questions.get(questionIndex);

            // The text is wrapped in a coloured span and loaded as inline HTML with no base URL.
            questionWebView.loadDataWithBaseURL(null, "<span style='color:#0e7642'>" + currentQuestion.questionText + "</span>", "text/html", "utf-8", null);


            answerWebView1.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + currentQuestion.answer1 + "</span>", "text/html", "utf-8", null);
            answerWebView2.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + currentQuestion.answer2 + "</span>", "text/html", "utf-8", null);
            answerWebView3.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + currentQuestion.answer3 + "</span>", "text/html", "utf-8", null);

            // The fifth answer shows only when it has text and answerCount is above four. The
            // fourth shows whenever it has text. Answers 1 to 3 always show.
            if(currentQuestion.answer5 != null && !currentQuestion.answer5.isEmpty() && currentQuestion.answerCount > 4) {
                answerLayout5.setVisibility(View.VISIBLE);
                answerWebView5.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + currentQuestion.answer5 + "</span>", "text/html", "utf-8", null);
            } else answerLayout5.setVisibility(View.GONE);

            if(currentQuestion.answer4 != null && !currentQuestion.answer4.isEmpty()) {
                answerLayout4.setVisibility(View.VISIBLE);
                answerWebView4.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + currentQuestion.answer4 + "</span>", "text/html", "utf-8", null);
            }else answerLayout4.setVisibility(View.GONE);


            // Slides the answer rows in from alternating sides and the button up from below over
            // 500 ms. On older versions they simply appear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                answerLayout1.  setTranslationX(-600f);
                answerLayout2.setTranslationX(600f);
                answerLayout3. setTranslationX(-600f);
                answerLayout4.setTranslationX(600f);
                answerLayout5. setTranslationX(-600f);
                nextButton.setTranslationY(600);


                answerLayout1.animate().translationX(0f).setDuration(500);
                answerLayout2.animate().translationX(0f).setDuration(500);
                answerLayout3.animate().translationX(0f).setDuration(500);
                answerLayout4.animate().translationX(0f).setDuration(500);
                answerLayout5.animate().translationX(0f).setDuration(500);
                nextButton.  animate().translationY(0f).setDuration(500);

            }

            questionIdView.setText("Sual ID - " + currentQuestion.id);

            // 1 + questionIndex is added as numbers before the string joins, so index 0 of 10
            // shows "1/10".
            progressView.setText(1 + questionIndex + "/" + questionCount);



            // Restarting resets the countdown to the full limit for each question.
            questionTimer.start();
            setAnswersEnabled(true);
            // Focus returns to the root so the key listener set in onResume keeps receiving the
            // back key.
            if(rootView != null) {
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        } else {
            questionTimer.cancel();
            // Turns the start time into whole elapsed seconds; for example, 125400 ms elapsed
            // becomes 125.
            startTime = System.currentTimeMillis() - startTime;
            startTime /= 1000;
            finishQuiz();
        }
    }


    /****************************Lifecycle Methods******************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before loadQuestions because the load task's onPreExecute uses loadingBar
        // and nextQuestion needs the timers.
        rootView = inflater.inflate(R.layout.activity_quiz, container, false);

        // The fragment must be created with arguments holding "sinag_id".
        quizId = getArguments().getString("sinag_id");
        initViews(rootView);
        loadQuestions(quizId);

        final AdView adView = (AdView) rootView.findViewById(R.id.adView),
                adView2 = (AdView) rootView.findViewById(R.id.adView2);
        AdRequest adRequest1 = new AdRequest.Builder().build(),
                adRequest2 = new AdRequest.Builder().build();

        // Each banner hides itself if its ad fails to load, so an empty slot takes no space.
        adView.loadAd(adRequest1);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });

        adView2.loadAd(adRequest2);
        adView2.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView2.setVisibility(View.GONE);
            }
        });




        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a call before initViews has built the timers. Cancelling stops
        // either timer, or questions still loading, from calling nextQuestion later.
        if(questionTimer != null)
            questionTimer.cancel();
        if(advanceTimer != null)
            advanceTimer.cancel();
        if(loadTask != null)
            loadTask.cancel(false);
    }

    /**
     * Only the answer views reach here. Returning false lets the web view still handle the touch
     * itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Stays empty unless an ACTION_UP lands on one of the five answers.
        String answer = "";
        switch (v.getId()) {
            case R.id.cavab1:
                // Only ACTION_UP counts, so a touch is recorded once when the finger lifts. Other
                // events leave answer empty.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    answer = "1";
                    if(!currentQuestion.correctAnswer.equals("1"))
                        answerLabel1.setBackgroundResource(R.drawable.test_item_bg_false);
                }
                break;
            case R.id.cavab2:
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    answer = "2";
                    if(!currentQuestion.correctAnswer.equals("2"))
                        answerLabel2.setBackgroundResource(R.drawable.test_item_bg_false);
                }
                break;
            case R.id.cavab3:
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    answer = "3";
                    if(!currentQuestion.correctAnswer.equals("3"))
                        answerLabel3.setBackgroundResource(R.drawable.test_item_bg_false);
                }

                break;
            case R.id.cavab4:
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    answer = "4";
                    if(!currentQuestion.correctAnswer.equals("4"))
                        answerLabel4.setBackgroundResource(R.drawable.test_item_bg_false);
                }

                break;
            case R.id.cavab5:
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    answer = "5";
                    if(!currentQuestion.correctAnswer.equals("5"))
                        answerLabel5.setBackgroundResource(R.drawable.test_item_bg_false);
                }

                break;
        }

        if(!answer.isEmpty()) {
            // Records the answer, shows the feedback, then lets advanceTimer move on after one
            // second. The question's own countdown stops, so only advanceTimer moves on.
            questionTimer.cancel();
            setAnswersEnabled(false);
            // Writes the answer at the current index. The answer views are disabled just above, so
            // only one touch per question counts.
            userAnswers[questionIndex] = answer;
            showCorrectAnswer(answer);
            advanceTimer.start();
        }
        return false;
    }

    /**
     * Stops a second back press from stacking another confirmation dialog while one is open.
     */
    private boolean exitDialogShown;
    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset on every resume, and the key listener is installed here again each
        // time the fragment returns to the front.
        if(rootView != null) {
            exitDialogShown = false;
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key is consumed here, so it never pops the fragment directly and
                    // leaving goes through the dialog.
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        if(!exitDialogShown) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Sınaqdan çıxmaq").setMessage("Sınaqdan çıxmağa əminsiniz?").setCancelable(false).setNegativeButton("Xeyr", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing with "Xeyr" lets the next back press open the dialog
                                    // again.
                                    exitDialogShown = false;

                                }
                            }).setPositiveButton("Bəli", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both timers stop first so neither advances while the results
                                    // are computed.
                                    questionTimer.cancel();
                                    advanceTimer.cancel();
                                    // Questions still loading: nothing was taken, so nothing is scored,
                                    // and leaving (onDestroy) stops the loading.
                                    if (currentQuestion == null) {
                                        getFragmentManager().popBackStack();
                                        return;
                                    }
                                    // The same conversion as in nextQuestion, giving elapsed
                                    // seconds for finishQuiz.
                                    startTime = System.currentTimeMillis() - startTime;
                                    startTime /= 1000;
                                    finishQuiz();
                                }
                            }).show();

                            exitDialogShown = true;
                        }
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Scores the answers and stores the result in the background behind a progress dialog that
     * can't be cancelled, then opens QuizResultFragment with it. startTime must already hold
     * elapsed seconds, and userAnswers must be as long as questions.
     */
    public void finishQuiz() {
        new AsyncTask<Void, Void, Result>(){
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(getActivity());
                dialog.setTitle("Zəhmət olmasa gözləyin");
                dialog.setMessage("Nəticələr hesablanır");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Result doInBackground(Void... params) {
                // Each question counts once: an empty answer is skipped, a match with
                // correctAnswer is correct, and anything else is wrong.
                int correct = 0, wrong = 0, empty = 0, score = 0;
                for(int i = 0; i < questions.size(); i++) {
                    if(userAnswers[i].equals(""))
                        empty++;
                    else if(questions.get(i).correctAnswer.equals(userAnswers[i]))
                        correct++;
                    else wrong++;
                }

                Result result = new Result();
                result.correctCount = correct;
                result.wrongCount = wrong;
                result.skippedCount = empty;
                result.totalCount = questionCount;
                result.testId = quizId;
                FragmentActivity activity = getActivity();
                Context context = getContext();
                // The nickname comes from stored preferences. With neither an activity nor a
                // context, it keeps its default.
                if(activity != null)
                    result.nickname = new PrefsStore(activity).getString("niklogged");
                else if (context != null) {
                    result.nickname = new PrefsStore(context).getString("niklogged");
                }

                // Five points for each right answer, minus three for each wrong one, with a floor
                // of zero; skipped questions cost nothing. For example, 8 right and 2 wrong give
                // 34, while 1 right and 3 wrong give -4, stored as 0.
                score = (correct * 5) - (wrong * 3);


                result.score = (score >= 0) ? score : 0;
                result.date = new SimpleDateFormat("dd.MM.yyy", Locale.US).format(new Date());
                // "HH" is the 24-hour clock hour (00 to 23).
                result.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                result.timestamp = System.currentTimeMillis();

                // For example, 125 seconds gives "2 dəq 5 san ".
                String time = "";
                long min = startTime / 60;
                long sec = startTime % 60;

                time += min + " dəq ";
                time += sec + " san ";
                result.duration = time;
                result.timeSpent = startTime;

                // The result is saved locally first, then sent to the server, both before the
                // dialog closes.
                QuizDao dao = new QuizDao(getActivity());
                dao.saveResult(result);

                ServerApi api = new ServerApi();
                api.sendResult("<ACCESS_TOKEN>", result);

                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // The result travels as a Parcelable under "result" to the next fragment.
                Bundle args = new Bundle();
                args.putParcelable("result", result);
                dialog.dismiss();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                try {
                    Fragment resultFragment = QuizResultFragment.class.newInstance();
                    resultFragment.setArguments(args);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack("QuizListActivity");
                    // Set before replace so these animations apply to it, including the reverse
                    // pair when the back stack pops.
                    ft.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left, R.anim.pull_in_from_left, R.anim.push_out_to_right);
                    ft.replace(R.id.mainContent, resultFragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }


}
