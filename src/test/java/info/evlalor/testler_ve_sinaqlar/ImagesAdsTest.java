/*
 * Covers image loading through ImageLoader on top of Picasso, and ad banners. A loaded view starts
 * with the loading drawable, and it counts as filled once its drawable no longer comes from that
 * resource. After the server stops and Picasso's memory cache is cleared, both a picture shown
 * earlier and one only prefetched must still load, so they have to come from what was stored on
 * disk. The ad test checks that banners which get no ad stay hidden, while the test activity's ad
 * view is shown.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.TestActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.category.CategoryFragment;
import info.evlalor.testler_ve_sinaqlar.util.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImagesAdsTest extends AppTestBase {

    private static final String PICTURE = "http://pictures.example/pics/nedir_kimdir_haradir/2-neft_dashlari.jpg";

    /**
     * Returns the resource id the current drawable was created from, so any value other than
     * R.drawable.loading means the placeholder was replaced.
     */
    private static int placeholder(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Each call makes a fresh ImageView, so no earlier request can already have filled it.
     */
    private ImageView load(MainActivity main, String url) {
        ImageView view = new ImageView(main);
        ImageLoader.loadImage(main, url, R.drawable.loading, view);
        return view;
    }

    @Test
    public void picturesAreDownloadedCachedAndShownFromTheCacheOffline() throws Exception {
        installDatabase(false);
        MainActivity main = startMain();
        final ImageView first = load(main, PICTURE);
        assertEquals(R.drawable.loading, placeholder(first));
        waitForPicture(() -> placeholder(first) != R.drawable.loading);
        // 40 is the width of the served test picture, which proves the bitmap shown is the
        // downloaded one.
        assertEquals(40, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        // The app caches pictures off the main thread, as Picasso's get() requires.
        Thread cache = new Thread(() -> ImageLoader.cacheImage(main, "http://media.example/pics/nedir_kimdir_haradir/3-gobustan.jpg"));
        // join makes sure the prefetch has finished before the server is stopped.
        cache.start();
        cache.join();

        server.stop();
        // Clearing Picasso's memory cache means the next loads cannot be answered from memory,
        // while the server is already down.
        PicassoTools.clearCache(Picasso.with(main));
        final ImageView offline = load(main, PICTURE);
        waitForPicture(() -> placeholder(offline) != R.drawable.loading);
        // This URL was never displayed, only passed to cacheImage, so its loading offline shows
        // that prefetching stored the file.
        final ImageView prefetched = load(main, "http://media.example/pics/nedir_kimdir_haradir/3-gobustan.jpg");
        waitForPicture(() -> placeholder(prefetched) != R.drawable.loading);
    }

    @Test
    public void noAdIsEverFilledSoBannersHideAndTheAdTestScreenOpens() throws Exception {
        installDatabase(true);
        MainActivity main = startMain();
        show(main, new CategoryFragment());
        View content = ((ViewGroup) main.findViewById(R.id.mainContent)).getChildAt(0);
        // In the category screen both banners end up GONE when no ad arrives.
        assertEquals(View.GONE, content.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.adView2).getVisibility());

        // setup runs the whole lifecycle; the ad view must still be on screen afterwards.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        waitFor(() -> true);
        assertNotNull(test.findViewById(R.id.adView));
        assertTrue(test.findViewById(R.id.adView).isShown());
    }
}
