/*
 * Runs a proverb-guessing screen: it lays out one box per character of the current proverb, with
 * letters hidden and punctuation shown, and below it lists proverb categories that open
 * ProverbGameFragment. Most game state lives on the shared MyApplication instance (currentProverb,
 * proverbLetters, hiddenLetters, revealedLetters, proverbCategories). onCreateView therefore
 * either rebuilds the boxes from that cached state or, when the proverb or categories are missing,
 * loads them on a background task. A proverb comes from the local database first and otherwise
 * from ProverbApi using a stored played number. Renewing marks that source as used, releases the
 * caches and loads again, and static flags on ProverbGameFragment decide when onResume renews or
 * leaves.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.TRANSPARENT;
import static android.graphics.Color.YELLOW;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import info.evlalor.testler_ve_sinaqlar.data.database.dao.ProverbDao;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.OrderedItem;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb;
import info.evlalor.testler_ve_sinaqlar.network.api.ProverbApi;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.ProverbAnswerActivity;
import info.evlalor.testler_ve_sinaqlar.util.NetworkChecker;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.util.ShareHelper;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProverbGameFragment2 extends Fragment implements View.OnClickListener {

    private View rootView;
    private MyApplication app;
    /**
     * answerFlexbox holds one child per character of the proverb, and child j must stay aligned
     * with app.proverbLetters index j because revealSavedLetters looks boxes up by that index.
     */
    private FlexboxLayout answerFlexbox, categoryFlexbox;
    private ProverbDao repository;
    /**
     * exitDialogShowing stops repeated back presses from stacking exit dialogs; fromServer is set
     * by loadProverbs and decides whether renewing marks a database row or advances playedNumber.
     */
    private boolean exitDialogShowing, fromServer;
    /**
     * screenWidth is measured from scrollView and sizes the category tiles; maxCharsPerLine is
     * derived from it for line wrapping; playedNumber mirrors the "played_number" preference and
     * is at least 1.
     */
    private int screenWidth, playedNumber, maxCharsPerLine;
    private ScrollView scrollView;
    private PrefsStore prefs;

    /**
     * A stored level of zero or less, including an unset one, becomes 1 and is written back, so
     * the header never shows LEVEL 0. Needs app.currentProverb to be non-null for the id line.
     */
    private void showLevelHeader(){
        int currentLevel = prefs.getInt("proverb_level");
        currentLevel = currentLevel > 0 ? currentLevel : 1;
        prefs.putInt("proverb_level", currentLevel);
        ((TextView) rootView.findViewById(R.id.level)).setText("LEVEL "+currentLevel);
        ((TextView) rootView.findViewById(R.id.proverbId)).setText("ATALAR SÖZÜ İD - "+app.currentProverb.id);
    }

    /**
     * Each category becomes a tile about half the screen wide, so two fit per row; e.g.
     * screenWidth 720 gives tiles 330 wide and 77 high. Tapping a tile replaces mainContent with a
     * new ProverbGameFragment that carries the category names and the current fromServer flag.
     */
    private void showCategories(){
        categoryFlexbox.removeAllViews();
        // One LayoutParams object is shared by every tile, so all tiles get the same size.
        FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(screenWidth/2-30, 77);
        for (int i = 0; i < app.proverbCategories.size(); i++) {
            final Subject subject = app.proverbCategories.get(i);
            View item = LayoutInflater.from(getActivity())
                    .inflate(R.layout.sbject_item_proverb, null, false);

            ImageView image = (ImageView) item.findViewById(R.id.image);
            TextView name = (TextView) item.findViewById(R.id.name);
            RelativeLayout rlItem = (RelativeLayout) item.findViewById(R.id.layoutQuizzes);

            name.setText(subject.subjectName);
            image.setImageDrawable(Utils.loadAssetDrawable(getActivity(), "cateqoriya_" + subject.shortName,
                    "proverb", "png"));

            categoryFlexbox.addView(item, i, fParams);
            // Copied into a final local so the anonymous listener below can capture the tile's
            // position.
            final int index = i;

            rlItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fenn_tam", app.proverbCategories.get(index).subjectName);
                    bundle.putString("fenn_qisa", app.proverbCategories.get(index).shortName);
                    bundle.putBoolean("isProverbFromServer", fromServer);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    // Reflective creation can throw; any exception is only printed, and no
                    // navigation happens.
                    try {
                        Fragment fragment =
                                ProverbGameFragment.class.newInstance();

                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Adding to the back stack lets the back key return to this screen from
                        // the category screen.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
                        fragmentTransaction.replace(R.id.mainContent, fragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Every box whose letter matches a revealed letter is shown, ignoring case, so all occurrences
     * of that letter appear. Child j of answerFlexbox must match app.proverbLetters index j, so
     * this runs only after the boxes are built.
     */
    private void revealSavedLetters() {
        if (app.revealedLetters != null && !app.revealedLetters.isEmpty()){
            for (int i = 0; i < app.revealedLetters.size(); i++) {
                OrderedItem arrayItem = app.revealedLetters.get(i);

                for (int j = 0; j < app.proverbLetters.size(); j++) {
                    if (app.proverbLetters.get(j) == null) continue;

                    if (app.proverbLetters.get(j).name.toLowerCase().equals(arrayItem.name.toLowerCase())) {
                        // The cast expects the LinearLayout boxes built by buildAnswerBoxes, whose
                        // first and only child is the letter's EditText.
                        LinearLayout itemLayout = (LinearLayout) answerFlexbox.getFlexItemAt(j);
                        EditText text = (EditText) itemLayout.getChildAt(0);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the boxes from app.proverbLetters without reparsing the proverb text, used when
     * returning to cached state. Letters start hidden, listed punctuation is shown, spaces get a
     * transparent box, and line breaks come back from each item's selected flag.
     */
    private void buildAnswerBoxes(){
        showLevelHeader();
        answerFlexbox.removeAllViews();
        for (int i = 0; i < app.proverbLetters.size(); i++) {
            // Each box is 35 wide plus 4 margin on each side, 43 in all, the same width per
            // character that onCreateView uses to compute maxCharsPerLine.
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(35, 40);
            params.setMargins(4, 4, 4, 4);

            LinearLayout llItem = new LinearLayout(getActivity());
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT);
            llItem.setLayoutParams(lParams);
            llItem.setBackgroundColor(BLACK);

            EditText text = new EditText(getActivity());
            text.setTextColor(YELLOW);
            text.setBackgroundColor(TRANSPARENT);
            text.setVisibility(View.GONE);
            text.setTextSize(17);
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(lParams);
            text.setPadding(0,0,0,0);
            // Disabled so the player cannot type into or change a box; the EditText only displays
            // the character.
            text.setEnabled(false);

            text.setText(app.proverbLetters.get(i).name);

            // Only characters in this fixed list are visible from the start; any other non-letter
            // that is not a space stays hidden like a letter.
            if (app.proverbLetters.get(i).name.equals(",") || app.proverbLetters.get(i).name.equals("-") || app.proverbLetters.get(i).name.equals("!") || app.proverbLetters.get(i).name.equals("?!") ||
                    app.proverbLetters.get(i).name.equals("!?") || app.proverbLetters.get(i).name.equals("?") || app.proverbLetters.get(i).name.equals(".") || app.proverbLetters.get(i).name.equals(":") || app.proverbLetters.get(i).name.equals(";")) {
                text.setVisibility(View.VISIBLE);
            }

            llItem.addView(text);

            if (app.proverbLetters.get(i).name.equals(" ")) {
                llItem.setBackgroundColor(TRANSPARENT);
            } else {
                llItem.setBackgroundResource(R.drawable.rectangle_b);
            }

            // selected was set by fillLetterBoxes on the first character of a wrapped line, so
            // this reproduces the original line breaks.
            params.wrapBefore = app.proverbLetters.get(i).selected;
            answerFlexbox.addView(llItem, i, params);
        }
    }

    /**
     * Each banner loads on its own, and a failed load hides only that banner so it takes no space.
     */
    private void setupAds(View v) {
        final AdView adView = (AdView) v.findViewById(R.id.adView);
        final AdView adView2 = (AdView) v.findViewById(R.id.adView2);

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
     * The database and network work runs in doInBackground off the main thread, and all view
     * changes happen in onPostExecute on the main thread.
     */
    private void loadProverbs(){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Categories are read from the database only when none are cached yet.
                app.proverbCategories = app.proverbCategories == null ? repository.getSubjects() : app.proverbCategories;

                // An unplayed local proverb is preferred; only when none is left does fromServer
                // become true and the proverb is requested from ProverbApi for the current
                // playedNumber.
                Proverb proverb = new ProverbDao(getActivity()).getUnplayedProverb();
                fromServer = proverb == null;

                return  fromServer ? new ProverbApi().sendPlayedNumber("YOUR_ACCESS_TOKEN", playedNumber) : proverb;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The raw AsyncTask passes an Object, which is either the local Proverb or
                // whatever the API call returned, cast back here.
                Proverb proverb = (Proverb) o;

                // Fresh lists replace the old ones before fillLetterBoxes appends to them, so
                // letters from a previous proverb do not remain.
                if (proverb != null){
                    app.proverbLetters = new ArrayList<>();
                    app.hiddenLetters = new ArrayList<>();

                    app.currentProverb = proverb;
                    fillLetterBoxes(proverb.text);
                } else if (fromServer && !NetworkChecker.getInstance().isOnline(getActivity())){
                    Toast.makeText(getActivity(), "Xəta baş verdi. Internet əlaqənizi yoxlayın", Toast.LENGTH_SHORT).show();
                }
                // Categories are shown whether or not a proverb was obtained.
                if (app.proverbCategories != null) showCategories();
            }
        }.execute();
    }

    /**
     * Walks the text one character at a time, adding an OrderedItem per character to
     * app.proverbLetters and a matching inflated box to answerFlexbox, so both stay index-aligned.
     * charCount counts letters and wordCharCount counts spaces on the current line; punctuation
     * counts toward neither. wordNumber indexes the word that follows the next space.
     */
    private void fillLetterBoxes(String text) {
        showLevelHeader();

        answerFlexbox.removeAllViews();

        FlexboxLayout.LayoutParams params;
        OrderedItem orderedItem;
        final int length = text.length();

        // -1 keeps a trailing empty word, so a space at the end still has a word after it.
        String[] words = text.split(" ", -1);
        int wordCharCount = 0, charCount = 0, wordNumber = 1, previousIndexOfSpace = -1;

        for (int i = 0; i < length; i++) {
            params = new FlexboxLayout.LayoutParams(35, 40);
            params.setMargins(4, 4, 4, 4);

            orderedItem = new OrderedItem();
            orderedItem.name = text.substring(i, i + 1);
            Log.e("fillTheLetterArray", "fillTheLetterArray: " + orderedItem.name);

            // A letter is an ASCII letter, the capital dotted İ or one of the listed extra letters,
            // compared in lower case so upper-case forms count too. Anything else that is not a
            // space is punctuation.
            if (!orderedItem.name.equals(" ") &&
                    (Pattern.matches("[a-zA-Zİ]+", orderedItem.name) || orderedItem.name.toLowerCase().equals("ö")
                    || orderedItem.name.toLowerCase().equals("ğ") || orderedItem.name.toLowerCase().equals("ü")
                    || orderedItem.name.toLowerCase().equals("ç") || orderedItem.name.toLowerCase().equals("ı")
                    || orderedItem.name.toLowerCase().equals("ş") || orderedItem.name.toLowerCase().equals("ə"))) {
                charCount++;
                // app.hiddenLetters keeps one entry per distinct letter, ignoring case. Each repeat
                // bumps that entry's order instead of adding another entry.
                int found = findLetterIndex(orderedItem.name);

                if (found >= 0) app.hiddenLetters.get(found).order++;
                else if (!orderedItem.name.equals(" ")) app.hiddenLetters.add(orderedItem);
            } else if (orderedItem.name.equals(" ")) {
                wordCharCount++;

                // wrap before the next word when it would not fit on the current line
                final int wordCharacterNumber = words[wordNumber].length()+ wordCharCount + charCount;
                if ( wordCharacterNumber >= maxCharsPerLine){
                    previousIndexOfSpace = i + 1;
                    wordCharCount = 0;
                    charCount = 0;
                }

                wordNumber ++;
            }

            // previousIndexOfSpace points at the character right after a wrapping space, so the
            // wrap lands on the first character of the next word.
            if (previousIndexOfSpace == i) {
                params.wrapBefore = true;
                // selected stores the line break so buildAnswerBoxes can restore the same layout
                // from app.proverbLetters without re-measuring.
                orderedItem.selected = true;
            }

            // Added before the lookups below, so app.proverbLetters index i refers to this same
            // item.
            app.proverbLetters.add(orderedItem);
            View item = LayoutInflater.from(getActivity())
                    .inflate(R.layout.proverb_item, null, false);

            RelativeLayout rlItem = (RelativeLayout) item.findViewById(R.id.itemLayout);
            EditText letterText = (EditText) item.findViewById(R.id.letter);
            letterText.setText(app.proverbLetters.get(i).name);

            if (app.proverbLetters.get(i).name.equals(",") || app.proverbLetters.get(i).name.equals("-") || app.proverbLetters.get(i).name.equals("!") || app.proverbLetters.get(i).name.equals("?!") ||
                    app.proverbLetters.get(i).name.equals("!?") || app.proverbLetters.get(i).name.equals("?") || app.proverbLetters.get(i).name.equals(".") || app.proverbLetters.get(i).name.equals(":") || app.proverbLetters.get(i).name.equals(";")) {
                // Listed punctuation is made visible explicitly; other characters keep the
                // visibility given by the proverb_item layout.
                letterText.setVisibility(View.VISIBLE);
            }

            if (app.proverbLetters.get(i).name.equals(" ")) {
                rlItem.setBackgroundColor(TRANSPARENT);
            } else {
                rlItem.setBackgroundResource(R.drawable.rectangle_b);
            }

            // Inserting at index i keeps child order equal to the order of app.proverbLetters.
            answerFlexbox.addView(item, i, params);
        }
        // Sorts the distinct letters by OrderedItem's own ordering once all counts in order are
        // final.
        Collections.sort(app.hiddenLetters);
    }

    /**
     * Case-insensitive linear search of app.hiddenLetters; returns the first matching index, or -1
     * when none match, and skips null entries.
     */
    private int findLetterIndex(String name) {
        for (int i = 0; i < app.hiddenLetters.size(); i++) {
            if (app.hiddenLetters.get(i) == null) continue;

            if (app.hiddenLetters.get(i).name.toLowerCase().equals(name.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Views and the width measurement are set up before app, repository and prefs, and all of
     * these must be ready before loadProverbs or buildAnswerBoxes runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_game_proverb, container, false);

        setupAds(rootView);

        answerFlexbox = (FlexboxLayout) rootView.findViewById(R.id.flexbox);
        answerFlexbox.setFlexDirection(FlexDirection.ROW);

        categoryFlexbox = (FlexboxLayout) rootView.findViewById(R.id.flexbox2);
        categoryFlexbox.setFlexDirection(FlexDirection.ROW);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        rootView.findViewById(R.id.checkAnswer).setOnClickListener(this);
        rootView.findViewById(R.id.showNew).setOnClickListener(this);
        rootView.findViewById(R.id.shareFB).setOnClickListener(this);
        rootView.findViewById(R.id.shareWP).setOnClickListener(this);

        screenWidth = Utils.measureWidth(scrollView);
        // Subtracts one box width, divides by 43 per box and drops one more; e.g. screenWidth 720
        // gives (685 / 43) - 1 = 15 - 1 = 14 characters per line.
        maxCharsPerLine = ((screenWidth - 35)/43)-1;

        ((ImageView) rootView.findViewById(R.id.shareFBImage)).setImageDrawable(
                Utils.loadAssetDrawable(getActivity(), "share_facebook", "proverb", "png"));
        ((ImageView) rootView.findViewById(R.id.shareWPImage)).setImageDrawable(
                Utils.loadAssetDrawable(getActivity(), "share_wp", "proverb", "png"));

        app = (MyApplication) getActivity().getApplication();
        repository = new ProverbDao(getActivity());
        prefs = new PrefsStore(getActivity());

        playedNumber = prefs.getInt("played_number");
        // A missing or zero value becomes 1 and is saved, so the first server request asks for
        // number 1.
        playedNumber = playedNumber < 1 ? 1 : playedNumber;
        prefs.putInt("played_number", playedNumber);

        // Only when both the proverb and the categories are cached is the screen rebuilt from app
        // state, with earlier revealed letters shown again; otherwise everything is loaded anew.
        if (app.currentProverb == null || app.proverbCategories == null){
            loadProverbs();
        } else {
            buildAnswerBoxes();
            revealSavedLetters();
            showCategories();
        }

        return rootView;
    }

    /**
     * When newProverbSelected is set, the player confirms in a dialog first; otherwise the renewal
     * runs at once. Both paths do the same steps: mark the local proverb played so
     * getUnplayedProverb skips it, or advance playedNumber for a server proverb, then release
     * caches, reload and scroll back toward the top.
     */
    public void renewProverb(){
        if(ProverbGameFragment.newProverbSelected) {
            new AlertDialog.Builder(getActivity())
            .setTitle("Yenilə")
            .setMessage("Atalar sözü yenilənsin?")
            .setPositiveButton("Yenilə", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(!fromServer){
                        new ProverbDao(getActivity()).markPlayed(app.currentProverb.id);
                    } else {
                        // The field moves one ahead for the next fetch, and that number is stored
                        // so that a restart asks for it too.
                        prefs.putInt("played_number", ++playedNumber);
                    }

                    app.releaseCaches();
                    loadProverbs();
                    // A negative vertical offset scrolls up so the new proverb's boxes come into
                    // view.
                    scrollView.smoothScrollBy(0, -1000);
                }
            })
            .setNegativeButton("Xeyr", null)
            .show();
        } else {
            if(!fromServer){
                new ProverbDao(getActivity()).markPlayed(app.currentProverb.id);
            } else {
                prefs.putInt("played_number", ++playedNumber);
            }

            app.releaseCaches();
            loadProverbs();
            scrollView.smoothScrollBy(0, -1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the app-wide caches when this fragment is destroyed.
        app.releaseCaches();
    }

    /**
     * showNew sets newProverbSelected so renewProverb asks for confirmation; both share buttons
     * capture the whole drawer_layout as a bitmap and hand it to ShareHelper.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.checkAnswer) {
            startActivity(new Intent(getActivity(), ProverbAnswerActivity.class));
        } else if (view.getId() == R.id.showNew) {
            ProverbGameFragment.newProverbSelected = true;
            renewProverb();
        } else if (view.getId() == R.id.shareFB) {
            Bitmap bitmap = Utils.captureView(getActivity().
                    findViewById(R.id.drawer_layout));
            ShareHelper.showFacebookDialog(getActivity(), bitmap);
        } else if (view.getId() == R.id.shareWP) {
            Bitmap bitmap = Utils.captureView(getActivity().
                    findViewById(R.id.drawer_layout));
            ShareHelper.showWhatsAppDialog(getActivity(), bitmap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When both flags are set, the current proverb is consumed and this screen is popped
        // without loading a new one; with only newProverbRequested, a new proverb is loaded in
        // place.
        if (ProverbGameFragment.newProverbRequested && ProverbGameFragment.returnToHome){
            if(!fromServer){
                new ProverbDao(getActivity()).markPlayed(app.currentProverb.id);
            } else {
                prefs.putInt("played_number", ++playedNumber);
            }

            app.releaseCaches();
            getFragmentManager().popBackStack();
        } else if (ProverbGameFragment.newProverbRequested){
            renewProverb();
        }

        // Cleared after handling so a later resume does not renew again.
        ProverbGameFragment.newProverbRequested = false;

        if (rootView != null) {
            // Reset on every resume, so a dialog left open by a previous visit does not block the
            // next one.
            exitDialogShowing = false;

            // The root view must be focusable and focused to receive key events, including the
            // back key this listener handles.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key is always consumed; it shows the exit dialog only if one is not
                    // already open, and all other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!exitDialogShowing) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Oyundan çıxmaq")
                                    .setMessage("Oyundan çıxmağa əminsiniz?")
                                    .setCancelable(false)
                                    .setNegativeButton("Xeyr", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int id) {
                                            exitDialogShowing = false;
                                        }
                                    })
                                    .setPositiveButton("Bəli", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int id) {
                                            // Confirming leaves by popping the back stack;
                                            // exitDialogShowing is not reset here but is reset on
                                            // the next onResume.
                                            getFragmentManager().popBackStack();
                                        }
                                    })
                                    .show();

                            // Set after show() so further back presses while the dialog is open do
                            // nothing.
                            exitDialogShowing = true;
                        }
                        return true;
                    } else return false;
                }
            });
        }
    }
}
