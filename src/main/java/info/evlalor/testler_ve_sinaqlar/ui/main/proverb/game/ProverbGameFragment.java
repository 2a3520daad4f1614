/*
 * Runs one round of a proverb-guessing game: the proverb's letters are laid out as tiles, and
 * answering quiz questions correctly uncovers them. The game state lives on the shared
 * MyApplication object: the proverb, its letter list, the hidden and revealed letters, and the
 * answered questions. Because of that, onCreateView rebuilds the tiles and reapplies earlier
 * reveals whenever the view is recreated. Questions load in a background task, either from the
 * server or from the local ProverbDao. Each question tile opens a dialog, and a correct answer
 * there uncovers two hidden letters through revealNextLetter. When no hidden letters remain, a
 * result dialog raises the stored level and sets static flags before popping the back stack, and
 * onResume pops too whenever those flags are set.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.evlalor.testler_ve_sinaqlar.MyApplication;
import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.network.api.ProverbApi;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.util.NetworkChecker;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.util.ShareHelper;
import info.evlalor.testler_ve_sinaqlar.util.Utils;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.ProverbDao;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.OrderedItem;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.ProverbAnswerActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.HomeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class ProverbGameFragment extends Fragment implements View.OnClickListener
{
    /**
     * Holds one tile per entry of app.proverbLetters, added in the same order by buildLetterTiles,
     * so the reveal methods look tiles up with the same index they use on that list.
     */
    private FlexboxLayout letterBox;
    /**
     * Holds one tile per loaded question, added at the list's index, which markQuestionDone uses
     * as its index argument.
     */
    private FlexboxLayout questionBox;
    private TextView messageField;
    /**
     * Static and public, so these flags survive this instance being recreated. onCreateView clears
     * only the first two. onResume pops the back stack when either of them is set.
     */
    public static boolean newProverbRequested, returnToHome, newProverbSelected;
    private ProverbDao repository;
    private MyApplication app;
    /**
     * Reassigned each time a question dialog opens. The touch handlers read these fields rather
     * than locals, so they always refer to the views of the most recently opened dialog.
     */
    private TextView answerText1, answerText2, answerText3, answerText4, answerText5;
    /**
     * dialogShown keeps the win dialog from being shown twice. fromServer is read from the
     * arguments and chooses the question source in loadQuestions.
     */
    private boolean dialogShown, fromServer;
    /**
     * Anchored at both ends, so find() only succeeds on a whole-string match. The final label must
     * be 2 to 6 letters and case is ignored.
     */
    private static final Pattern emailPattern = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Inflates one tile per proverb letter into letterBox, keeping list index i equal to child
     * index i.
     */
    private void buildLetterTiles()
    {
        for (int i = 0; i < app.proverbLetters.size(); i++)
        {
            // Fixed tile size and margins in pixels, passed straight to the layout params.
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(35, 40);
            params.setMargins(4, 4, 4, 4);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.proverb_item, null, false);
            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
            EditText letter = (EditText) v.findViewById(R.id.letter);
            // The letter text is always set. Whether it shows depends on visibility, which only
            // the punctuation check below and the reveal methods change here.
            letter.setText(app.proverbLetters.get(i).name);
            // punctuation is always shown
            if (app.proverbLetters.get(i).name.equals(",") || app.proverbLetters.get(i).name.equals("-") || app.proverbLetters.get(i).name.equals("!") ||
                    app.proverbLetters.get(i).name.equals("?!") || app.proverbLetters.get(i).name.equals("!?") || app.proverbLetters.get(i).name.equals("?") ||
                    app.proverbLetters.get(i).name.equals(".") || app.proverbLetters.get(i).name.equals(":") || app.proverbLetters.get(i).name.equals(";"))
                letter.setVisibility(View.VISIBLE);
            // A space gets no tile border, so word gaps show as empty slots.
            if (app.proverbLetters.get(i).name.equals(" "))
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            else
                relativeLayout.setBackgroundResource(R.drawable.rectangle_b);
            params.j = app.proverbLetters.get(i).order;
            // Adding at index i keeps the child position aligned with the list index that
            // revealNextLetter and revealSavedLetters pass to getFlexItemAt.
            letterBox.addView(v, i, params);
        }
    }

    /**
     * Shows the win dialog once all hidden letters are gone. It is called after every reveal,
     * including the second reveal of a correct answer, so dialogShown keeps it from stacking. For
     * example, with one letter left, the first reveal empties the list and shows the dialog. The
     * second reveal finds nothing to remove and only reaches this guard.
     */
    private void showResultDialog()
    {
        if (app.hiddenLetters.isEmpty())
        {
            if (!dialogShown)
            {
                // Not cancelable, so the user must choose one of the two buttons, and both raise
                // the level and leave the screen.
                new AlertDialog.Builder(getActivity()).setTitle("Təbriklər").setCancelable(false).setMessage("Cavab düzgündur\n\"" + app.currentProverb.text + "\"").setPositiveButton("Yenidən oyna", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Reads the stored level and writes it back one higher, so a stored 3
                        // becomes 4.
                        new PrefsStore(getActivity()).putInt("proverb_level", new PrefsStore(getActivity()).getInt("proverb_level") + 1);
                        // Asks for a new proverb without returning home, and clears
                        // newProverbSelected, which the showNew button sets to true.
                        newProverbRequested = true;
                        newProverbSelected = false;
                        getFragmentManager().popBackStack();
                    }
                }).setNegativeButton("Bağla", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new PrefsStore(getActivity()).putInt("proverb_level", new PrefsStore(getActivity()).getInt("proverb_level") + 1);
                        // Sets both flags, so the previous screen sees a finished round and a
                        // request to go home. newProverbSelected is left as it was.
                        returnToHome = true;
                        newProverbRequested = true;
                        getFragmentManager().popBackStack();
                    }
                }).show();
            }
            // Set even when the dialog was skipped, so later calls stay silent for the life of
            // this instance.
            dialogShown = true;
        }
    }

    /**
     * Uncovers the last letter in app.hiddenLetters, then checks for a win. Each call removes at
     * most one entry, so a correct answer's two calls uncover at most two distinct letters.
     */
    private void revealNextLetter()
    {
        if (app.hiddenLetters.size() > 0)
        {
            // Takes from the end of the list, so letters are uncovered in reverse list order.
            OrderedItem item = app.hiddenLetters.get(app.hiddenLetters.size() - 1);
            for (int i = 0; i < app.proverbLetters.size(); i++)
            {
                // The comparison ignores case, so one hidden entry "a" uncovers every "a" and "A"
                // tile in the proverb. Null entries in the letter list are skipped.
                if (app.proverbLetters.get(i) != null && app.proverbLetters.get(i).name.toLowerCase().equals(item.name.toLowerCase()))
                {
                    EditText letter = (EditText) letterBox.getFlexItemAt(i).findViewById(R.id.letter);
                    letter.setVisibility(View.VISIBLE);
                }
            }
            // Recording the letter lets revealSavedLetters show it again after the view is
            // rebuilt.
            app.revealedLetters.add(item);
            app.hiddenLetters.remove(app.hiddenLetters.size() - 1);
            Toast.makeText(getActivity(), "\"" + item.name + "\" hərfi açıldı", Toast.LENGTH_SHORT).show();
        }
        // Runs even when nothing was hidden, so it also covers the already-won case.
        showResultDialog();
    }

    /**
     * Greys out a question tile and colours it green when isCorrect is 1 or red otherwise. When
     * qid is positive, it also stores {qid, isCorrect} in app.answeredQuestions.
     */
    private void markQuestionDone(int index, int isCorrect, int qid)
    {
        // a non-positive id only restores the look of an already answered question
        if (qid > 0)
            app.answeredQuestions.add(new Integer[]{qid, isCorrect});
        // index must be a valid child position in questionBox, as set by showQuestions.
        View view = questionBox.getFlexItemAt(index);
        view.setEnabled(false);
        TextView textView = (TextView) view.findViewById(R.id.name);
        if (isCorrect == 1)
            view.setBackgroundColor(Color.GREEN);
        else
            view.setBackgroundColor(Color.RED);
        textView.setTextColor(Color.GRAY);
    }

    /**
     * Starts loading both banner ads. A banner that fails to load is set to GONE, so it takes no
     * space in the layout.
     */
    private void setupAds(View v)
    {
        final AdView adView = (AdView) v.findViewById(R.id.adView);
        final AdView adView2 = (AdView) v.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
        adView2.loadAd(adRequest2);
        adView2.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                adView2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the question list off the main thread and passes it to showQuestions. It needs
     * fromServer, repository and app to be set first, which onCreateView does before calling it.
     */
    private void loadQuestions(final String subjectName, final String subjectShort)
    {
        new AsyncTask<Void, Void, List<Question>>()
        {
            @Override
            protected List<Question> doInBackground(Void... voids)
            {
                if (fromServer)
                {
                    ProverbApi proverbApi = new ProverbApi();
                    // The server path takes the subject's short code. The local path takes the
                    // full subject name.
                    return proverbApi.getTests("accesstoken123", subjectShort);
                }
                else
                {
                    // The local query asks for a count based on the hidden letters, using integer
                    // division. With 10 hidden letters it asks for 10/2 + 4 = 9 questions, and
                    // with 7 it asks for 3 + 4 = 7. Each correct answer uncovers two letters, so
                    // 10 hidden letters need 5 correct answers out of the 9.
                    return repository.getQuestions(subjectName, (app.hiddenLetters.size()/2) + 4);
                }
            }

            @Override
            protected void onPostExecute(List<Question> questions)
            {
                super.onPostExecute(questions);
                // A null or empty result leaves the screen, since a round cannot be played without
                // questions.
                if (questions == null || questions.isEmpty())
                {
                    // For a server load with no connection, the message asks the user to check
                    // their internet. Any other empty result gets a plain not-found message.
                    if (fromServer && !NetworkChecker.getInstance().isOnline(getActivity()))
                    {
                        Toast.makeText(getActivity(), "Testlər tapılmadı. Internet əlaqənizi yoxlayın", Toast.LENGTH_SHORT).show();
                        getFragmentManager().popBackStack();
                        return;
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                        Toast.makeText(getActivity(), "Testlər tapılmadı", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                showQuestions(questions);
            }
        }.execute();
    }

    /**
     * Rebuilds questionBox with one numbered tile per question. It restores the look of questions
     * already answered and attaches a click handler that opens that question's dialog.
     */
    private void showQuestions(List<Question> list)
    {
        questionBox.removeAllViews();
        for (int i = 0; i < list.size(); i++)
        {
            final Question question = list.get(i);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(110, 80);
            params.setMargins(5, 5, 5, 5);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.question_item_proverb, null, false);
            TextView textView = (TextView) v.findViewById(R.id.name);
            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.layoutQuizzes);
            final int position = i;
            // Tiles are numbered from 1, so the first question reads "SUAL 1".
            textView.setText("SUAL " + (i + 1));
            questionBox.addView(v, i, params);
            relativeLayout.setBackgroundColor(randomColor());
            // The list is created lazily here, so the loop below and markQuestionDone can add to
            // it without a null check.
            if (app.answeredQuestions == null)
                app.answeredQuestions = new ArrayList<>();
            // entries are {question id, 1 if answered correctly}
            for (int j = 0, size = app.answeredQuestions.size(); j < size; j++)
            {
                if (app.answeredQuestions.get(j)[0] == question.id)
                {
                    // Passing -1 as the id only repaints the tile and does not record the answer
                    // again, so reopening the screen adds no duplicate entries.
                    markQuestionDone(position, app.answeredQuestions.get(j)[1], -1);
                    break;
                }
            }
            // Each click builds a fresh dialog for this question. position and question are
            // captured finals, so every handler below refers to this tile.
            relativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    final View v = inflater.inflate(R.layout.question_layout_proverb, null, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(v);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    ImageView shareFBImage = (ImageView) v.findViewById(R.id.shareFBImage);
                    ImageView shareWPImage = (ImageView) v.findViewById(R.id.shareWPImage);
                    ImageView shareRImage = (ImageView) v.findViewById(R.id.shareRImage);
                    // Share and report icons are loaded from the app's assets, not from resources.
                    shareFBImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_facebook", "proverb", "png"));
                    shareWPImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_wp", "proverb", "png"));
                    shareRImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_testde_sehv", "proverb", "png"));
                    final LinearLayout cl5 = (LinearLayout) v.findViewById(R.id.cavab5Layout);
                    LinearLayout cl4 = (LinearLayout) v.findViewById(R.id.cavab4Layout);
                    answerText1 = (TextView) v.findViewById(R.id.ans1);
                    answerText2 = (TextView) v.findViewById(R.id.ans2);
                    answerText3 = (TextView) v.findViewById(R.id.ans3);
                    answerText4 = (TextView) v.findViewById(R.id.ans4);
                    answerText5 = (TextView) v.findViewById(R.id.ans5);
                    TextView questionIdText = (TextView) v.findViewById(R.id.sinagId);
                    WebView answer1 = (WebView) v.findViewById(R.id.cavab1);
                    WebView answer2 = (WebView) v.findViewById(R.id.cavab2);
                    WebView answer3 = (WebView) v.findViewById(R.id.cavab3);
                    WebView answer4 = (WebView) v.findViewById(R.id.cavab4);
                    WebView answer5 = (WebView) v.findViewById(R.id.cavab5);
                    WebView tapsiriq = (WebView) v.findViewById(R.id.sual);
                    // Transparent WebViews let the dialog background show behind the HTML-rendered
                    // question and answers.
                    tapsiriq.setBackgroundColor(Color.TRANSPARENT);
                    answer1.setBackgroundColor(Color.TRANSPARENT);
                    answer2.setBackgroundColor(Color.TRANSPARENT);
                    answer3.setBackgroundColor(Color.TRANSPARENT);
                    answer4.setBackgroundColor(Color.TRANSPARENT);
                    answer5.setBackgroundColor(Color.TRANSPARENT);
                    // The question and answer texts are put into the HTML as they are, so any
                    // markup they contain is rendered.
                    tapsiriq.loadDataWithBaseURL(null, "<span style='color:#0e7642'>" + question.questionText + "</span>", "text/html", "utf-8", null);
                    answer1.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + question.answer1 + "</span>", "text/html", "utf-8", null);
                    answer2.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + question.answer2 + "</span>", "text/html", "utf-8", null);
                    answer3.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + question.answer3 + "</span>", "text/html", "utf-8", null);
                    // The fifth option only shows when its text is non-empty and answerCount is
                    // above 4. The fourth option only needs non-empty text.
                    if (question.answer5 == null || question.answer5.isEmpty() || question.answerCount <= 4)
                    {
                        cl5.setVisibility(View.GONE);
                    }
                    else
                    {
                        cl5.setVisibility(View.VISIBLE);
                        answer5.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + question.answer5 + "</span>", "text/html", "utf-8", null);
                    }
                    if (question.answer4 == null || question.answer4.isEmpty())
                    {
                        cl4.setVisibility(View.GONE);
                    }
                    else
                    {
                        cl4.setVisibility(View.VISIBLE);
                        answer4.loadDataWithBaseURL(null, "<span style='color:#15244e'>" + question.answer4 + "</span>", "text/html", "utf-8", null);
                    }
                    // Shows the question id in the dialog, so it appears in the shared screenshot
                    // and on the report form.
                    questionIdText.setText("" + question.id);
                    // Acts on ACTION_UP only, so a press and release counts once. correctAnswer is
                    // compared as the string "1" to "5", matching the handler's option number.
                    answer1.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                            {
                                if (question.correctAnswer.equals("1"))
                                {
                                    // A correct answer records the question, marks the chosen
                                    // option, and uncovers two letters.
                                    markQuestionDone(position, 1, question.id);
                                    answerText1.setBackgroundResource(R.drawable.test_item_bg_true);
                                    Toast.makeText(getActivity(), "Cavab düzgündür", Toast.LENGTH_SHORT).show();
                                    revealNextLetter();
                                    revealNextLetter();
                                }
                                else
                                {
                                    markQuestionDone(position, 0, question.id);
                                    answerText1.setBackgroundResource(R.drawable.test_item_bg_false);
                                    Toast.makeText(getActivity(), "Cavab səhvdir", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                            // Returns false, so the WebView still receives and handles the touch
                            // itself.
                            return false;
                        }
                    });
                    answer2.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                            {
                                if (question.correctAnswer.equals("2"))
                                {
                                    markQuestionDone(position, 1, question.id);
                                    answerText2.setBackgroundResource(R.drawable.test_item_bg_true);
                                    Toast.makeText(getActivity(), "Cavab düzgündür", Toast.LENGTH_SHORT).show();
                                    revealNextLetter();
                                    revealNextLetter();
                                }
                                else
                                {
                                    markQuestionDone(position, 0, question.id);
                                    answerText2.setBackgroundResource(R.drawable.test_item_bg_false);
                                    Toast.makeText(getActivity(), "Cavab səhvdir", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });
                    answer3.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                            {
                                if (question.correctAnswer.equals("3"))
                                {
                                    markQuestionDone(position, 1, question.id);
                                    answerText3.setBackgroundResource(R.drawable.test_item_bg_true);
                                    Toast.makeText(getActivity(), "Cavab düzgündür", Toast.LENGTH_SHORT).show();
                                    revealNextLetter();
                                    revealNextLetter();
                                }
                                else
                                {
                                    markQuestionDone(position, 0, question.id);
                                    answerText3.setBackgroundResource(R.drawable.test_item_bg_false);
                                    Toast.makeText(getActivity(), "Cavab səhvdir", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });
                    answer4.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                            {
                                if (question.correctAnswer.equals("4"))
                                {
                                    // Here the letters are uncovered before the question is
                                    // recorded, unlike the other options. Both steps still happen
                                    // before the dialog is dismissed.
                                    answerText4.setBackgroundResource(R.drawable.test_item_bg_true);
                                    Toast.makeText(getActivity(), "Cavab düzgündür", Toast.LENGTH_SHORT).show();
                                    revealNextLetter();
                                    revealNextLetter();
                                    markQuestionDone(position, 1, question.id);
                                }
                                else
                                {
                                    answerText4.setBackgroundResource(R.drawable.test_item_bg_false);
                                    Toast.makeText(getActivity(), "Cavab səhvdir", Toast.LENGTH_SHORT).show();
                                    markQuestionDone(position, 0, question.id);
                                }
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });
                    answer5.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                            {
                                if (question.correctAnswer.equals("5"))
                                {
                                    markQuestionDone(position, 1, question.id);
                                    answerText5.setBackgroundResource(R.drawable.test_item_bg_true);
                                    Toast.makeText(getActivity(), "Cavab düzgündür", Toast.LENGTH_SHORT).show();
                                    revealNextLetter();
                                    revealNextLetter();
                                }
                                else
                                {
                                    markQuestionDone(position, 0, question.id);
                                    answerText5.setBackgroundResource(R.drawable.test_item_bg_false);
                                    Toast.makeText(getActivity(), "Cavab səhvdir", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });
                    // Captures the whole question dialog view as an image and hands it to the
                    // share dialog.
                    v.findViewById(R.id.shareFB).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ShareHelper.showFacebookDialog(getActivity(), Utils.captureView(v));
                        }
                    });
                    v.findViewById(R.id.shareWP).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ShareHelper.showWhatsAppDialog(getActivity(), Utils.captureView(v));
                        }
                    });
                    // Opens a contact form for reporting a problem with this question. The local v
                    // inside is the form's view, not the question dialog's view.
                    v.findViewById(R.id.report).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View v = inflater.inflate(R.layout.contact_fragment, null, false);
                            v.findViewById(R.id.imageView).setVisibility(View.GONE);
                            final TextView email = (TextView) v.findViewById(R.id.email);
                            // Stored in a field because sendFeedback clears this text after
                            // sending starts.
                            messageField = (TextView) v.findViewById(R.id.text);
                            v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Both fields must be non-empty before the email is checked,
                                    // and the send step runs only when both checks pass.
                                    if (email.getText().toString().equals("") ||
                                            messageField.getText().toString().equals(""))
                                    {
                                        Toast.makeText(getActivity(), "Boşluqları doldurun", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (!isValidEmail(email.getText().toString()))
                                    {
                                        Toast.makeText(getActivity(), "Email düzgün deyil", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    sendFeedback("accesstoken123", email.getText().toString(), messageField.getText().toString());
                                }
                            });
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(v);
                            builder.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Makes visible every tile whose letter matches, ignoring case, an entry in
     * app.revealedLetters. This restores progress on a freshly built board whose other tiles are
     * hidden again.
     */
    private void revealSavedLetters()
    {
        if (app.revealedLetters != null && !app.revealedLetters.isEmpty())
        {
            for (int i = 0; i < app.revealedLetters.size(); i++)
            {
                OrderedItem item = app.revealedLetters.get(i);
                for (int j = 0; j < app.proverbLetters.size(); j++)
                {
                    if (app.proverbLetters.get(j) != null && app.proverbLetters.get(j).name.toLowerCase().equals(item.name.toLowerCase()))
                    {
                        EditText letter = (EditText) letterBox.getFlexItemAt(j).findViewById(R.id.letter);
                        letter.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public static boolean isValidEmail(String email)
    {
        return emailPattern.matcher(email).find();
    }

    /**
     * Returns an opaque colour with each channel in 0 to 99, out of 255, so tiles stay dark. A new
     * Random is created on every call.
     */
    public int randomColor()
    {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(100), rnd.nextInt(100), rnd.nextInt(100));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the board from the shared game state and starts loading questions. It returns the
        // inflated view even when it pops the back stack for lack of state.
        View v = inflater.inflate(R.layout.fragment_game_proverb, container, false);
        setupAds(v);
        letterBox = (FlexboxLayout) v.findViewById(R.id.flexbox);
        // Both boxes lay their children out in a row, wrapping according to the layout's own
        // settings.
        letterBox.setFlexDirection(FlexDirection.ROW);
        questionBox = (FlexboxLayout) v.findViewById(R.id.flexbox2);
        questionBox.setFlexDirection(FlexDirection.ROW);
        v.findViewById(R.id.checkAnswer).setOnClickListener(this);
        v.findViewById(R.id.showNew).setOnClickListener(this);
        v.findViewById(R.id.shareFB).setOnClickListener(this);
        v.findViewById(R.id.shareWP).setOnClickListener(this);
        ImageView shareFBImage = (ImageView) v.findViewById(R.id.shareFBImage);
        ImageView shareWPImage = (ImageView) v.findViewById(R.id.shareWPImage);
        shareFBImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_facebook", "proverb", "png"));
        shareWPImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_wp", "proverb", "png"));
        // Cleared on every view creation so leftover values do not act on this instance's
        // onResume().
        newProverbRequested = false;
        // newProverbSelected is not reset here and keeps its last value.
        returnToHome = false;
        repository = new ProverbDao(getActivity());
        app = (MyApplication) getActivity().getApplication();
        // Created when absent so that revealNextLetter and revealSavedLetters can use it without a
        // null check.
        app.revealedLetters = app.revealedLetters == null ? new ArrayList<OrderedItem>() : app.revealedLetters;
        // The board needs prepared proverb state. If any list is missing or empty, nothing is
        // built and the back stack is popped instead.
        if (app.proverbCategories == null || app.proverbCategories.isEmpty() || app.hiddenLetters == null || app.hiddenLetters.isEmpty() || app.proverbLetters == null || app.proverbLetters.size() < 1)
            getFragmentManager().popBackStack();
        else
        {
            // Must be set before loadQuestions, whose background work reads it. Requires arguments
            // carrying these keys.
            fromServer = getArguments().getBoolean("isProverbFromServer");
            // The tiles must exist before revealSavedLetters runs, because it finds them by child
            // index.
            buildLetterTiles();
            revealSavedLetters();
            // Runs after the board is built, because showQuestions can call markQuestionDone on
            // question tiles but never touches the letter tiles.
            loadQuestions(getArguments().getString("fenn_tam"), getArguments().getString("fenn_qisa"));
            int level = new PrefsStore(getActivity()).getInt("proverb_level");
            // A stored value of 0 or below is shown as level 1.
            if (level <= 0)
                level = 1;
            ((TextView) v.findViewById(R.id.level)).setText("LEVEL " + level);
            ((TextView) v.findViewById(R.id.proverbId)).setText("ATALAR SÖZÜ İD - " + app.currentProverb.id);
        }
        return v;
    }

    /**
     * Sends a feedback message in the background, along with the stored login name. The thank-you
     * dialog is shown in onPreExecute, so it appears before the request runs and does not depend
     * on its outcome.
     */
    public void sendFeedback(final String token, final String email, final String message)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                PrefsStore prefsStore = new PrefsStore(getActivity());
                // Reads the stored value under the key "niklogged" and passes it along as the
                // sender.
                String logged = prefsStore.getString("niklogged");
                ServerApi api = new ServerApi();
                api.sendFeedback(token, logged, email, message);
                return null;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                new AlertDialog.Builder(getActivity()).setTitle("Göndərildi").setMessage("Təşəkkürlər").setPositiveButton("Tamam", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FragmentManager manager = getFragmentManager();
                        try
                        {
                            // Clears the whole back stack and puts a fresh HomeFragment into
                            // mainContent, so OK returns the user to home instead of this game.
                            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            manager.beginTransaction().replace(R.id.mainContent, HomeFragment.class.newInstance()).commit();
                        }
                        catch (InstantiationException e)
                        {
                            // A failed reflective creation of HomeFragment is only logged, which
                            // leaves the back stack cleared with nothing replacing the content.
                            e.printStackTrace();
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).show();
                // Clears the message as soon as sending starts, while the form is still open
                // behind the thank-you dialog.
                messageField.setText("");
            }
        }.execute();
    }

    /**
     * Handles the four buttons wired in onCreateView. The two share buttons capture the activity's
     * drawer_layout, which is the whole screen, not just this fragment.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.checkAnswer)
            startActivity(new Intent(getActivity(), ProverbAnswerActivity.class));
        else if (v.getId() == R.id.showNew)
        {
            // Leaves the screen to ask for a different proverb, marking that the user chose to
            // skip.
            newProverbRequested = true;
            newProverbSelected = true;
            getFragmentManager().popBackStack();
        }
        else if (v.getId() == R.id.shareFB)
            ShareHelper.showFacebookDialog(getActivity(), Utils.captureView(getActivity().findViewById(R.id.drawer_layout)));
        else if (v.getId() == R.id.shareWP)
            ShareHelper.showWhatsAppDialog(getActivity(), Utils.captureView(getActivity().findViewById(R.id.drawer_layout)));
    }

    /**
     * Because the flags are static, a value set while this fragment was paused, such as by the
     * result dialog's buttons, makes it pop as soon as it resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (returnToHome)
            getFragmentManager().popBackStack();
        else if (newProverbRequested)
            getFragmentManager().popBackStack();
    }
}
