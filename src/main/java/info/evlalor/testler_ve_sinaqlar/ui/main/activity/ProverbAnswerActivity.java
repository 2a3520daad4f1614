/*
 * Lets the player type the answer to the current proverb puzzle held in MyApplication. onCreate
 * lays out one editable cell per letter, prefilling punctuation and restoring revealed letters,
 * and the check button compares every cell with its letter. A correct answer raises the stored
 * proverb_level by one and passes the outcome to ProverbGameFragment through its static flags
 * before finishing.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import info.evlalor.testler_ve_sinaqlar.MyApplication;
import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.OrderedItem;
import info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game.ProverbGameFragment;

/**
 * Answer screen for the proverb puzzle. It builds one cell per entry of app.proverbLetters in that
 * order, so the child index and the letter index stay equal.
 */
public class ProverbAnswerActivity extends Activity {

    /**
     * Shared state is read from the application object: proverbLetters, revealedLetters and
     * currentProverb.
     */
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.proverb_answer_layout);

        final FlexboxLayout flexbox = (FlexboxLayout) findViewById(R.id.flexbox);
        flexbox.setFlexDirection(FlexDirection.ROW);
        app = (MyApplication) getApplication();

        for (int i = 0; i < app.proverbLetters.size(); i++) {

            // Each cell gets fixed 45 by 50 pixel params with 4 pixel margins. They are passed to
            // addView because the item layout is inflated without a parent.
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(45, 50);
            layoutParams.setMargins(4, 4, 4, 4);
            View view = LayoutInflater.from(this).inflate(R.layout.proverb_item, null, false);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.itemLayout);
            final EditText text = (EditText) view.findViewById(R.id.letter);
            text.setEnabled(true);

            // Punctuation cells show their mark and are disabled, so the player cannot edit them
            // and the check still matches them. The list covers nine marks, including the pairs ?!
            // and !?.
            if (app.proverbLetters.get(i).name.equals(",") || app.proverbLetters.get(i).name.equals("-") || app.proverbLetters.get(i).name.equals("!")
                    || app.proverbLetters.get(i).name.equals("?!") || app.proverbLetters.get(i).name.equals("!?") || app.proverbLetters.get(i).name.equals("?")
                    || app.proverbLetters.get(i).name.equals(".") || app.proverbLetters.get(i).name.equals(":") || app.proverbLetters.get(i).name.equals(";")) {
                text.setText(app.proverbLetters.get(i).name);
                text.setEnabled(false);
            }
            // A space cell gets a transparent background and the text " ", so it reads as a gap
            // and its check comparison of " " with " " passes. All other cells, punctuation
            // included, get a black background.
            if (app.proverbLetters.get(i).name.equals(" ")) {
                layout.setBackgroundColor(Color.TRANSPARENT);
                text.setText(" ");
            } else {
                layout.setBackgroundColor(Color.BLACK);
                text.setVisibility(View.VISIBLE);
            }
            layoutParams.j = app.proverbLetters.get(i).order;
            flexbox.addView(view, i, layoutParams);
        }

        // Restores saved letters by name, ignoring case. One saved item fills every cell holding
        // that letter, and null entries in app.proverbLetters are skipped.
        if ((app.revealedLetters != null) && !app.revealedLetters.isEmpty()) {
            for (int i = 0; i < app.revealedLetters.size(); i++) {
                OrderedItem item = app.revealedLetters.get(i);
                for (int j = 0; j < app.proverbLetters.size(); j++) {
                    if ((app.proverbLetters.get(j) != null) && app.proverbLetters.get(j).name.toLowerCase().equals(item.name.toLowerCase())) {
                        final EditText text = (EditText) flexbox.getFlexItemAt(j).findViewById(R.id.letter);
                        // The cell receives the proverb's own spelling, not the saved item's: a
                        // saved "A" fills each "a" cell with "a".
                        text.setText(app.proverbLetters.get(j).name);
                    }
                }
            }
        }

        findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cells are checked in order and the loop stops at the first mismatch. Both sides
                // are lower-cased, and an empty cell gives "", which fails against any letter.
                boolean ok = true;
                for (int i = 0; i < app.proverbLetters.size(); i++) {
                    EditText text = (EditText) flexbox.getFlexItemAt(i).findViewById(R.id.letter);
                    if (!text.getText().toString().toLowerCase().equals(app.proverbLetters.get(i).name.toLowerCase())) {
                        ok = false;
                        break;
                    }
                }
                if (!ok) {
                    Toast.makeText(ProverbAnswerActivity.this, "Cavab düzgün deyil", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog cannot be cancelled, so the player must pick one of the two
                    // buttons. Both raise proverb_level by reading it and writing it plus one; for
                    // example, 3 becomes 4.
                    new AlertDialog.Builder(ProverbAnswerActivity.this).setTitle("Təbriklər").setCancelable(false)
                            .setMessage("Cavab düzgündur\n\"" + app.currentProverb.text + "\"")
                            .setPositiveButton("Yenidən oyna", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Increase current plevel...
                                    new PrefsStore(ProverbAnswerActivity.this).putInt("proverb_level", new PrefsStore(ProverbAnswerActivity.this).getInt("proverb_level") + 1);
                                    // Play again asks the game fragment for a new proverb and
                                    // marks none as selected yet.
                                    ProverbGameFragment.newProverbRequested = true;
                                    ProverbGameFragment.newProverbSelected = false;
                                    finish();
                                }
                            }).setNegativeButton("Bağla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Increase current plevel...
                            new PrefsStore(ProverbAnswerActivity.this).putInt("proverb_level", new PrefsStore(ProverbAnswerActivity.this).getInt("proverb_level") + 1);
                            // Close sets returnToHome as well as requesting a new proverb, and
                            // leaves newProverbSelected as it was.
                            ProverbGameFragment.returnToHome = true;
                            ProverbGameFragment.newProverbRequested = true;
                            finish();
                        }
                    }).show();
                }
            }
        });
    }

}
