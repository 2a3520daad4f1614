/*
 * Sets up a Picasso singleton at startup and keeps screen-shared state as public fields: the
 * current proverb, the letter lists of the proverb game, answered questions, tags and proverb
 * categories. onCreate runs initLibrary and then creates an empty tags list. The other fields stay
 * null until code elsewhere assigns them. releaseCaches empties and drops the proverb game state.
 */
package info.evlalor.testler_ve_sinaqlar;

import android.app.Application;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.OrderedItem;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public Proverb currentProverb;
    public List<Integer[]> answeredQuestions;
    public List<OrderedItem> proverbLetters;
    public List<OrderedItem> hiddenLetters;
    public List<OrderedItem> revealedLetters;
    public List<String> tags;
    public List<Subject> proverbCategories;

    public void initLibrary() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // The second argument is the disk cache size limit in bytes, so Integer.MAX_VALUE (about 2
        // GB) leaves the cache bounded by free storage rather than by Picasso.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        // Picasso allows the singleton to be set only once, before any use of Picasso.with; a
        // second call of initLibrary would throw IllegalStateException.
        Picasso.setSingletonInstance(builder.build());
    }

    /**
     * Clears each list before dropping it, so adapters still holding the same list see it empty
     * rather than stale. tags and proverbCategories are left untouched.
     */
    public void releaseCaches() {
        if (revealedLetters != null)
            revealedLetters.clear();
        if (hiddenLetters != null)
            hiddenLetters.clear();
        if (answeredQuestions != null)
            answeredQuestions.clear();
        if (proverbLetters != null)
            proverbLetters.clear();
        proverbLetters = null;
        revealedLetters = null;
        hiddenLetters = null;
        currentProverb = null;
        answeredQuestions = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLibrary();
        // Only tags gets a list here; proverbCategories stays null until it is assigned elsewhere.
        tags = new ArrayList<>();
    }
}
