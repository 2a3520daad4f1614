/*
 * Runs a picture word-guessing round. A question and its image are loaded in the background, the
 * answer text becomes a row of boxes, and a shuffled pool of tiles (the answer's distinct letters
 * plus at most six filler letters) lets the player fill those boxes from left to right.
 * onCreateView finds the views, initGame restores coins and level from PrefsStore, and
 * loadQuestion fetches a question whose onPostExecute sizes the image and calls buildAnswerBoxes,
 * which then calls populateLetterPool. The boxes, letters and typedLetters share one index per
 * answer character, and typedCount points at the next box to fill. Each new question goes through
 * resetRound, markShown and loadQuestion in that order.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.category;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.evlalor.testler_ve_sinaqlar.MyApplication;
import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.util.ImageLoader;
import info.evlalor.testler_ve_sinaqlar.util.NetworkChecker;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.util.ShareHelper;
import info.evlalor.testler_ve_sinaqlar.util.Utils;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.ProverbDao;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.WhatIsDao;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.OrderedItem;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhatWhoWhereFragment extends Fragment implements View.OnClickListener{

    /**
     * Child i of answerFlexbox is the box for character i of the answer, so its indexes line up
     * with letters and typedLetters; letterPoolFlexbox holds the tiles in shuffled order.
     */
    private FlexboxLayout answerFlexbox, letterPoolFlexbox;
    private ScrollView scrollView;
    private ProverbDao proverbDao;
    private TextView coinText, levelText, questionText, titleText, imageIdText;
    private WhatIsDao questionRepository;
    /**
     * One entry per answer character, spaces and punctuation included, appended by
     * buildAnswerBoxes; it must be empty before a new answer is built, because buildAnswerBoxes
     * reads it back at the same index it is writing.
     */
    private List<OrderedItem> letters;
    /**
     * typedLetters has one slot per answer character and is replaced by populateLetterPool; null
     * or "" marks an empty box. words is the answer split on single spaces and drives the
     * first-letter and first-word hints.
     */
    private String[] typedLetters, words;
    /**
     * Both strings grow one character at a time in buildAnswerBoxes, answer with the raw text and
     * normalizedAnswer with its Turkish lowercase form, so resetRound must clear them before the
     * next answer is built.
     */
    private String answer = "", normalizedAnswer = "";
    private ImageView questionImage;
    private LinearLayout greyBox;
    /**
     * The two hint flags stop a hint from being bought twice in one round and are cleared by
     * resetRound; dialogShown keeps the back key from stacking exit dialogs.
     */
    private boolean  firstWordShown, firstLetterShown, dialogShown;
    /**
     * typedCount is the index of the next answer box a tile tap may fill; level and coins mirror
     * the "www_level" and "coins" preferences.
     */
    private int typedCount, level, coins, columnCount, scrollViewWidth;
    /**
     * 0 means not measured yet; after the first question these hold the grey box size used to fit
     * every later image.
     */
    private double greyBoxWidth, greyBoxHeight;
    /**
     * Set when a question arrives; its id is the prefetch cursor in loadQuestion and the id marked
     * shown when moving on.
     */
    private Proverb2 currentQuestion;
    private View rootView;
    private MyApplication app;
    private PrefsStore prefs;

    /**
     * Restores coins and level from PrefsStore and writes them straight back, so both keys are
     * stored after the first launch. It needs the text views found in onCreateView and reads the
     * screen title from the "kot_tam" argument.
     */
    public void initGame() {
        letters =  new ArrayList<>();

        prefs = new PrefsStore(getActivity());

        coins = prefs.getInt("coins");
        boolean coinFirst = prefs.getBoolean("coinFirst");
        level = prefs.getInt("www_level");

        // On the first launch (no "coinFirst" flag yet) the player starts with 300 coins, and the
        // flag is set so the gift is given once.
        if (!coinFirst) {
            coins = 300;
            showMessage("Sizin 300 qızılınız var");
            prefs.putBoolean("coinFirst", true);
        }

        // A stored level below 1 becomes 1, so 0 turns into 1 while 4 stays 4.
        level = level >= 1 ? level : 1;

        prefs.putInt("coins", coins);
        prefs.putInt("www_level", level);

        coinText.setText(coins +"");
        levelText.setText("Level "+ level);
        titleText.setText(getArguments().getString("kot_tam"));
    }

    /**
     * Clears the finished round's state; typedLetters is left alone because populateLetterPool
     * replaces it. Call this before loadQuestion, otherwise buildAnswerBoxes appends the new
     * answer to the old one.
     */
    private void resetRound() {
        letters.clear();

        answer = "";
        normalizedAnswer = "";
        firstWordShown = false;
        firstLetterShown = false;
        typedCount = 0;
    }

    /**
     * doInBackground runs off the main thread. It asks for the items after the current question's
     * id (0 before any question) and caches each one's image under the same URL pattern the online
     * branch uses, then returns the first unshown item for the rubric. onPostExecute runs on the
     * main thread and either builds the whole round from that item or leaves the screen when there
     * is none.
     */
    private void loadQuestion(final String rubric) {
        new AsyncTask<Void, Void, Proverb2>() {
            @Override
            protected Proverb2 doInBackground(Void... params) {
                List<Proverb2> items = questionRepository.getItemSummariesAfter(currentQuestion == null ? 0 : currentQuestion.id, 1);
                if (items != null) {
                    for (Proverb2 item : items) {
                        ImageLoader.cacheImage(getActivity(), "http://pictures.example/pics/nedir_kimdir_haradir/"+item.id+"-"+item.pictureNameShort+".jpg");
                    }
                }
                return questionRepository.getFirstUnshownItem(rubric);
            }

            @Override
            protected void onPostExecute(Proverb2 question) {
                super.onPostExecute(question);

                if (question != null) {
                    currentQuestion = question;

                    double width = currentQuestion.width;
                    double height = currentQuestion.height;

                    // Fit the image into the grey box while keeping its aspect ratio
                    double pictureRatio = height / width;
                    double boxRatio = 0;
                    // The box size is read from greyBox only the first time (0 means unset) and
                    // then kept in greyBoxWidth and greyBoxHeight for every later question.
                    double boxWidth = greyBoxWidth == 0 ? greyBox.getMeasuredWidth() : greyBoxWidth;
                    double boxHeight = greyBoxHeight == 0 ? greyBox.getMeasuredHeight() : greyBoxHeight;

                    greyBoxWidth = boxWidth;
                    greyBoxHeight = boxHeight;

                    boxRatio = boxHeight / boxWidth;

                    Log.e("initVariables", "initVariables: greyBoxHeight " + boxWidth + " greyBoxWidth " + boxHeight + " width " + width + " height " + height + " pictureRatio " + pictureRatio + " boxRatio " + boxRatio);

                    // Taller than the box: the height becomes the box height minus 20 and the
                    // width follows the ratio. Example: box 300×400 (boxRatio 1.33) and image
                    // 200×400 (pictureRatio 2.0) give 190×380.
                    if (pictureRatio > boxRatio) {
                        height = boxHeight - 20;
                        width = height / pictureRatio;
                    }

                    // Wider than the box: use the box width minus 5 and scale the height by the
                    // image ratio. Example: box 300×400 (boxRatio 1.33) and image 400×200
                    // (pictureRatio 0.5) give 295×142 after the int cast. When the ratios are
                    // equal, neither branch runs and the image's own pixel size is used.
                    if (pictureRatio < boxRatio) {
                        width = boxWidth - 5;
                        height = (width * pictureRatio) - 5;
                    }

                    Log.e("initVariables", "initVariables: greyBoxHeight " + boxWidth + " greyBoxWidth " + boxHeight + " width " + width + " height " + height);
                    // The casts truncate the fitted size to whole pixels before it becomes the
                    // image's layout size.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)width, (int)height);
                    questionImage.setLayoutParams(param);


                    // "offline" images ship as assets in folder "www" named id-pictureNameShort.jpg.
                    // Anything else is loaded by the same name pattern as the prefetch above.
                    if (question.usageType.equals("offline")) {
                        Drawable drawable = Utils.loadAssetDrawable(getActivity(), question.id + "-" + question.pictureNameShort, "www", "jpg");
                        questionImage.setImageDrawable(drawable);
                    }
                    else {
                        // Being offline only opens a warning dialog; the load below still runs,
                        // with R.drawable.loading as the placeholder.
                        if (!NetworkChecker.getInstance().isOnline(getActivity())) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Internet qoşul")
                                    .setMessage("Şəkilin yüklənməsi üçün internetə qoşulmaq gərəkdir")
                                    .setPositiveButton("Yaxşı", null)
                                    .show();
                        }
                        String openImageUrl = "http://pictures.example/pics/nedir_kimdir_haradir/" + question.id + "-" + question.pictureNameShort + ".jpg";
                        ImageLoader.loadImage(getActivity(), openImageUrl, R.drawable.loading, questionImage);
                    }

                    imageIdText.setText("Şəkil ID - " + question.id + ". ");

                    questionText.setText(question.question);
                    // The answer is the trimmed pictureName, so no hidden space box is made at
                    // either end.
                    buildAnswerBoxes(question.pictureName.trim());
                } else {
                    // No question is left for this rubric, so the fragment pops itself off the
                    // back stack and shows a toast.
                    getFragmentManager().popBackStack();
                    Toast.makeText(getActivity(), "Sual yoxdur", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Requests one banner for each of the two ad views; a view whose ad fails to load is set to
     * GONE so it takes no room.
     */
    private void loadAds(View view) {
        final AdView adView = (AdView) view.findViewById(R.id.adView);
        final AdView adView2 = (AdView) view.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest2 = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });

        adView2.loadAd(adRequest2);
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps each character once, compared in Turkish lowercase and leaving out spaces and
     * punctuation, then lets addFillerLetters top the list up and shuffles it. Example: "Ana ata"
     * gives A, n and t, plus fillers q, w, e, r, y and u (t is skipped because it is already
     * there), so nine tiles. This must run after buildAnswerBoxes has filled letters, because
     * typedLetters is sized from it.
     */
    private void populateLetterPool() {
        letterPoolFlexbox.removeAllViews();
        List<OrderedItem> uniqueLetters = new ArrayList<>();

        for (OrderedItem letter : letters) {
            if (!letterExists(uniqueLetters, letter)) {
                if (!Utils.isPunctuation(letter.name) && !letter.name.equals(" "))
                    uniqueLetters.add(letter);
            }
        }

        addFillerLetters(uniqueLetters);

        Collections.shuffle(uniqueLetters);

        final int letterPoolSize = uniqueLetters.size();
        final int answerFieldSize = letters.size();
        // A fresh array of nulls, one slot per answer character, so every box starts empty.
        typedLetters = new String[answerFieldSize];

        for (int i = 0; i < letterPoolSize; i++) {
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(51, 56);
            layoutParams.setMargins(4, 4, 4, 4);

            final OrderedItem currentLetter = uniqueLetters.get(i);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View rootLayout = inflater.inflate(R.layout.letter_item_textview, null, false);
            RelativeLayout boxLayout = (RelativeLayout) rootLayout.findViewById(R.id.itemLayout);

            TextView textView = (TextView) rootLayout.findViewById(R.id.letter);
            textView.setText(Utils.toLowerTurkish(uniqueLetters.get(i).name));

            boxLayout.setBackgroundResource(R.drawable.rectangle_g);

            letterPoolFlexbox.addView(rootLayout, i, layoutParams);

            // Each tap writes this tile's letter into the first empty box at or after typedCount.
            // It then auto-fills a following punctuation box and a following space box, so the
            // next tap lands on the next real letter.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (typedCount >= answerFieldSize) return;

                    /* jump over filled out answer boxes */
                    while (typedCount < typedLetters.length) {
                        if (typedLetters[typedCount] == null || typedLetters[typedCount].isEmpty()) break;
                        typedCount++;
                    }
                    // every box after typedCount is filled already
                    if (typedCount >= answerFieldSize) return;

                    View currentView = answerFlexbox.getFlexItemAt(typedCount);
                    TextView letter = (TextView) currentView.findViewById(R.id.letter);

                    String workingLetter;
                    if (currentLetter.name.equals("İ")) {
                        workingLetter  = "i";
                    } else {
                        workingLetter = Utils.toLowerTurkish(currentLetter.name);
                    }
                    letter.setText(workingLetter);
                    // This stored value is what checkAnswer later joins and compares with
                    // normalizedAnswer.
                    typedLetters[typedCount] = workingLetter;

                    typedCount++;

                    // The last box is filled, so there is nothing to auto-fill, and reading
                    // letters at typedCount would go out of range.
                    if (typedCount >= answerFieldSize) return;

                    // Example with "Ana ata": after the third letter typedCount is 3 and
                    // letters[3] is a space, so slot 3 gets " " and the next tap goes to index 4.
                    // The space check tests the bound again because the punctuation step may
                    // already have reached the end.
                    boolean nextCharacterPunctuation = Utils.isPunctuation(letters.get(typedCount).name);
                    if (nextCharacterPunctuation) {
                        typedLetters[typedCount] = letters.get(typedCount).name;
                        typedCount += 1;
                    }

                    boolean nextCharacterSpace = typedCount < answerFieldSize && letters.get(typedCount).name.equals(" ");
                    if (nextCharacterSpace) {
                        typedLetters[typedCount] = " ";
                        typedCount += 1;
                    }
                }
            });
        }
    }

    /**
     * Linear search that compares names in Turkish lowercase, so "A" and "a" count as one letter;
     * it logs each comparison.
     */
    private boolean letterExists(List<OrderedItem> list, OrderedItem letter) {

        Log.e("checkIfLetterExist", "checkIfLetterExist: " + letter.name);
        for (OrderedItem itemLetter: list) {
            Log.e("checkIfLetterExist", "checkIfLetterExist inside: " + letter);
            if(Utils.toLowerTurkish(letter.name).equals(Utils.toLowerTurkish(itemLetter.name))) {
                Log.e("checkIfLetterExist", "checkIfLetterExist: Equals");
                return true;
            }
        }

        return false;
    }

    /**
     * Adds fillers to the pool list it is given (the parameter hides the letters field), in
     * keyboard order. A filler the pool already has is skipped, and adding stops after six have
     * been added or when the 32 candidates run out.
     */
    private void addFillerLetters(List<OrderedItem> letters) {
        String[] fillerLetters = new String[] {
                "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h",
                "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "ç", "ş", "ı", "ə", "ö", "ğ"
        };

        int totalAdded = 0;

        for (int i = 0; i < fillerLetters.length; i++) {
            String fillerLetter = fillerLetters[i];

            boolean exists = false;
            for (OrderedItem letter : letters) {
                if (letter.name.toLowerCase().equals(fillerLetter)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                OrderedItem item = new OrderedItem();
                item.name = fillerLetter;
                letters.add(item);
                totalAdded += 1;
            }

            if (totalAdded > 5) {
                /* limit the added fillers to 6 */
                break;
            }
        }
    }

    /**
     * Subtracts the amount, then stores and displays the new balance so the preference and
     * coinText stay in step.
     */
    private void deductCoins(int amount) {
        coins -= amount;
        prefs.putInt("coins", coins);
        coinText.setText(coins +"");
    }

    /**
     * Finds every view first, because initGame and loadQuestion write to them, then starts the
     * first question for the "kot_qisa" argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_game_what_who_where, container, false);

        loadAds(rootView);

        answerFlexbox = (FlexboxLayout) rootView.findViewById(R.id.flexbox);
        answerFlexbox.setFlexDirection(FlexDirection.ROW);

        letterPoolFlexbox = (FlexboxLayout) rootView.findViewById(R.id.flexbox2);
        letterPoolFlexbox.setFlexDirection(FlexDirection.ROW);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        questionImage = (ImageView) rootView.findViewById(R.id.image);
        coinText = (TextView) rootView.findViewById(R.id.coin);
        levelText = (TextView) rootView.findViewById(R.id.level);
        questionText = (TextView) rootView.findViewById(R.id.question);
        titleText = (TextView) rootView.findViewById(R.id.title);
        imageIdText = (TextView) rootView.findViewById(R.id.imageId);


        greyBox = (LinearLayout) rootView.findViewById(R.id.greyBox);
        // Measured now so that greyBox already has a measured size when the first question's image
        // is fitted.
        greyBox.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // All six buttons go to this fragment's onClick, which tells them apart by view id.
        rootView.findViewById(R.id.checkAnswer).setOnClickListener(this);
        rootView.findViewById(R.id.showNew).setOnClickListener(this);
        rootView.findViewById(R.id.help).setOnClickListener(this);
        rootView.findViewById(R.id.removeChar).setOnClickListener(this);
        rootView.findViewById(R.id.shareFB).setOnClickListener(this);
        rootView.findViewById(R.id.shareWP).setOnClickListener(this);

        scrollViewWidth = Utils.measureWidth(scrollView);
        // Example: a 900 pixel wide scroll view gives (900 - 35) / 43 - 1 = 20 - 1 = 19 in integer
        // division.
        columnCount = (scrollViewWidth - 35) / (40 + 3) - 1;

        ImageView shareFBImage = (ImageView) rootView.findViewById(R.id.shareFBImage);
        shareFBImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_facebook", "proverb", "png"));

        ImageView shareWPImage = (ImageView) rootView.findViewById(R.id.shareWPImage);
        shareWPImage.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "share_wp", "proverb", "png"));

        app = (MyApplication) getActivity().getApplication();
        proverbDao = new ProverbDao(getActivity());
        questionRepository = new WhatIsDao(getActivity());

        initGame();
        loadQuestion(getArguments().getString("kot_qisa"));

        return rootView;
    }

    /**
     * Makes one flex item per answer character and records the character in letters, answer and
     * normalizedAnswer. Spaces get a transparent box set to GONE, punctuation boxes show their
     * character from the start, and other boxes start blank. It ends by building the tile pool,
     * which needs the finished letters list.
     */
    private void buildAnswerBoxes(String answerText) {
        answerFlexbox.removeAllViews();
        int size = answerText.length();
        int spaceIndex = -1;
        words = answerText.split(" ");

        for (int i = 0; i < size; i++) {
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(47, 52);
            layoutParams.setMargins(4, 4, 4, 4);
            OrderedItem currentLetter = new OrderedItem();
            currentLetter.name = answerText.substring(i, i + 1);

            // spaceIndex points at the character after a space. Example "Ana ata": the space at 3
            // sets it to 4, so index 4 starts the second line and is marked selected.
            if (currentLetter.name.equals(" ")) spaceIndex = i + 1;

            // every word after the first starts on a new line
            if (spaceIndex == i) {
                layoutParams.wrapBefore = true;
                currentLetter.selected = true;
            }

            answer += currentLetter.name;
            normalizedAnswer += Utils.toLowerTurkish(currentLetter.name);
            letters.add(currentLetter);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View rootLayout = inflater.inflate(R.layout.letter_item_textview, null, false);
            TextView textView = (TextView) rootLayout.findViewById(R.id.letter);
            RelativeLayout boxLayout = (RelativeLayout) rootLayout.findViewById(R.id.itemLayout);


            // letters.get(i) is the item just added only because letters was empty on entry.
            if (Utils.isPunctuation(letters.get(i).name)) textView.setText(currentLetter.name);

            if (letters.get(i).name.equals(" ")) {
                boxLayout.setBackgroundColor(Color.TRANSPARENT);
                rootLayout.setVisibility(View.GONE);
            } else {
                boxLayout.setBackgroundResource(R.drawable.rectangle_b);
            }

            answerFlexbox.addView(rootLayout, i, layoutParams);
        }

        populateLetterPool();
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Təbriklər")
                .setMessage(message)
                .setPositiveButton("Yaxşı", null)
                .show();
    }

    /**
     * A solved question is worth one level and 50 coins, both stored and shown at once.
     */
    private void advanceLevel() {
        level += 1;
        coins += 50;

        prefs.putInt("www_level", level);
        prefs.putInt("coins", coins);


        levelText.setText("Level "+ level);
        coinText.setText(coins +"");
    }

    @Override
    public void onClick(View view) {
        // Joins typedLetters in Turkish lowercase, counting null and the text "null" as empty, and
        // compares the result with normalizedAnswer.
        if (view.getId() == R.id.checkAnswer) {
            String userAnswer = "";
            int typedLength = typedLetters.length;
            for (int i = 0; i < typedLength; i++) {
                String letter = (typedLetters[i] != null && !typedLetters[i].equals("null")) ? Utils.toLowerTurkish(typedLetters[i]) : "";
                userAnswer += letter;
            }

            // On a wrong answer, typedCount goes back to 0 so the next tap searches from the first
            // box for the first cleared one. Every typed non-punctuation slot is checked against
            // answer at the same index: wrong ones are emptied and get the blank box look back,
            // and right ones turn green. Example: answer "Ana" typed as "ama" clears index 1 and
            // turns 0 and 2 green.
            if (!userAnswer.toLowerCase().equals(normalizedAnswer.toLowerCase())) {
                typedCount = 0;
                Toast.makeText(getActivity(), "Cavab səhvdir", Toast.LENGTH_SHORT).show();



                for (int i = 0; i < typedLength; i++) {
                    if (typedLetters[i] != null && !Utils.isPunctuation(typedLetters[i])) {
                        View currentView = answerFlexbox.getFlexItemAt(i);
                        TextView letterView = (TextView) currentView.findViewById(R.id.letter);
                        RelativeLayout boxLayout = (RelativeLayout) currentView.findViewById(R.id.itemLayout);
                        String correctLetter = answer.substring(i, i + 1);

                        /* deselect the wrong characters */
                        if (!Utils.toLowerTurkish(typedLetters[i]).equals(Utils.toLowerTurkish(correctLetter))) {
                            letterView.setText("");
                            typedLetters[i] = "";
                            if (!Utils.isPunctuation(correctLetter)) {
                                boxLayout.setBackgroundResource(R.drawable.rectangle_b);
                            }
                        } else {
                            letterView.setText(correctLetter);
                            boxLayout.setBackgroundColor(Color.GREEN);
                        }
                    }
                }

            } else {
                // On a right answer, level and coins are raised first; then the non-cancelable
                // dialog's button moves to the next question at no cost.
                advanceLevel();
                new AlertDialog.Builder(getActivity())
                    .setTitle("Təbriklər")
                    .setCancelable(false)
                    .setMessage("Cavab düzgündür. Siz 50 qızıl qazandınız və növbəti mərhələyə keçdiniz.\nCavab: \"" + answer +"\"")
                    .setPositiveButton("YENİLƏ", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            revealAnswer (false);
                        }

                    })
                    .show();

            }

        } else if (view.getId() == R.id.showNew) {
            // Skipping asks for confirmation before charging 15 coins.
            revealAnswer(true);
        } else if (view.getId() == R.id.removeChar) {
            // Clears the position just before typedCount, whether it was typed or hinted. Spaces
            // and punctuation filled in after a letter are stepped back over to that letter.
            while (typedCount > 1 && (letters.get(typedCount - 1).name.equals(" ")
                    || Utils.isPunctuation(letters.get(typedCount - 1).name))) typedCount--;
            // Example "Ana ata" with typedCount 4, right after the auto-filled space: the loop
            // steps back to 3, index 2 is cleared and typedCount becomes 2, while the space slot
            // keeps its " ".
            if (typedCount - 1 >= 0) {
                int index = typedCount - 1;
                View currentView = answerFlexbox.getFlexItemAt(index);
                TextView letterView = (TextView) currentView.findViewById(R.id.letter);
                letterView.setText("");
                typedLetters[index] = "";
                typedCount = typedCount == 1 ? 0 : typedCount - 1;
            }
        } else if (view.getId() == R.id.shareFB) {
            // Scrolls up, then captures the drawer layout as an image for the share dialog.
            scrollView.smoothScrollBy(0, -1300);
            View rootView = getActivity().findViewById(R.id.drawer_layout);
            ShareHelper.showFacebookDialog(getActivity(), Utils.captureView(rootView));
        } else if (view.getId() == R.id.shareWP) {
            scrollView.smoothScrollBy(0, -1300);
            View rootView =  getActivity().findViewById(R.id.drawer_layout);

            ShareHelper.showWhatsAppDialog(getActivity(), Utils.captureView(rootView));
        } else if (view.getId() == R.id.help) {
            // The help dialog is dimmed to 0.85 and offers three paid hints; each handler below
            // works on the current round's words and typedLetters.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View rootLayout = inflater.inflate(R.layout.www_help_dialog_layout, null);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(rootLayout).show();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount=0.85f;
            dialog.getWindow().setAttributes(lp);

            View firstLtr = rootLayout.findViewById(R.id.showFirstLtr);
            firstLtr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Costs 7 coins once per round and fills the first box of every word.
                    // startIndex skips each word plus its space, so "Ana ata" gets boxes 0 and 4.
                    // typedCount is left as it is, since the tile handler steps over filled boxes.
                    if (!firstLetterShown) {
                        deductCoins(7);
                        int startIndex = 0;
                        int wordsCount = words.length;
                        firstLetterShown = true;
                        for (int i = 0; i < wordsCount; i++) {
                            View currentView = answerFlexbox.getFlexItemAt(startIndex);
                            typedLetters[startIndex] = Utils.toLowerTurkish(words[i].substring(0, 1));
                            startIndex = startIndex + words[i].length() + 1;
                            TextView letterView = (TextView) currentView.findViewById(R.id.letter);
                            letterView.setText(words[i].substring(0, 1));
                            dialog.cancel();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Ilk hərflər göstərilib", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            View firstWord = rootLayout.findViewById(R.id.showFirstWord);
            firstWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single word, the first word is the whole answer, so this hint costs
                    // 21 coins and ends the round the same way as the full reveal.
                    if (words == null || words.length <= 1) {
                        deductCoins(21);
                        dialog.cancel();
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Təəssüf olsun")
                                .setCancelable(false)
                                .setMessage("Siz 21 qızıl itirdiniz.\nCavab: \"" + answer +"\"")
                                .setPositiveButton("YENİLƏ", new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        revealAnswer (false);
                                    }
                                })
                                .show();
                        return;
                    }
                    // Costs 14 coins once per round and fills every box of the first word; like
                    // the first-letter hint, it leaves typedCount where it was.
                    if (!firstWordShown) {
                        deductCoins(14);
                        firstWordShown = true;

                        String sampleWord = words[0];

                        for (int i = 0; i < sampleWord.length(); i++) {
                            View currentView = answerFlexbox.getFlexItemAt(i);
                            typedLetters[i] = sampleWord.substring(i, i + 1);
                            TextView letterView = (TextView) currentView.findViewById(R.id.letter);
                            letterView.setText(sampleWord.substring(i, i + 1));
                            // The slot after the first word's last letter is the space between the
                            // first two words, since this branch only runs when there are at least
                            // two words.
                            if (i == sampleWord.length() - 1) typedLetters[i + 1] = " ";
                        }
                        dialog.cancel();
                    } else {
                        Toast.makeText(getActivity(), "Ilk söz göstərilib", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            View showAll = rootLayout.findViewById(R.id.showFull);
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Costs 21 coins every time and shows the answer; its button moves to the next
                    // question with no further charge.
                    deductCoins(21);
                    dialog.cancel();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Təəssüf olsun")
                            .setCancelable(false)
                            .setMessage("Siz 21 qızıl itirdiniz.\nCavab: \"" + answer +"\"")
                            .setPositiveButton("YENİLƏ", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    revealAnswer (false);
                                }

                            })
                            .show();
                }
            });
        }
    }

    /**
     * Moves to the next question. With spend true, the player must first confirm a 15 coin charge;
     * with false, it happens at once. Both paths clear the round, mark the current question shown,
     * reload for the "kot_qisa" rubric and scroll up.
     */
    public void revealAnswer(boolean spend) {

        if (spend) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Yenilə")
                    .setMessage("Sizin 15 qızılınız silinəcək. İstəyirsinizsə dostunuza göndərin o yardım etsin. Bunun üçün WHATSAPP ilə paylaşmaqdan istifadə edin")
                    .setPositiveButton("YENİLƏ", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            deductCoins(15);
                            resetRound();

                            new WhatIsDao(getActivity()).markShown(currentQuestion.id);

                            loadQuestion(getArguments().getString("kot_qisa"));

                            scrollView.smoothScrollBy(0, -1000);
                        }

                    })
                    .setNegativeButton("Oyuna davam", null)
                    .show();
        } else {
            resetRound();
            new WhatIsDao(getActivity()).markShown(currentQuestion.id);
            loadQuestion(getArguments().getString("kot_qisa"));
            scrollView.smoothScrollBy(0, -1000);
        }



    }

    /**
     * Catches the back key while the fragment is shown; the root view is made focusable and
     * focused so that its key listener receives the event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null) {
            dialogShown = false;
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener( new View.OnKeyListener() {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ) {
                    // Back is consumed whether or not a dialog opens. The listener sees both the
                    // press and the release, and dialogShown lets only the first one open the exit
                    // dialog; the flag is cleared again by the continue button and by the next
                    // onResume.
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        if (!dialogShown) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Oyundan çıxmaq")
                                    .setMessage("Oyundan çıxmağa əminsiniz?")
                                    .setCancelable(false)
                                    .setNegativeButton("Oyuna davam", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialogShown = false;
                                        }

                                    })
                                    .setPositiveButton("Bəli", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming pops this fragment off the back stack.
                                            getFragmentManager().popBackStack();
                                        }
                                    })
                                    .show();

                            dialogShown = true;
                        }


                        return true;
                    }
                    return false;
                }
            } );
        }
    }
}
