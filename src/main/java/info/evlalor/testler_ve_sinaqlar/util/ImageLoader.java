/*
 * Loads images with Picasso, first from its cache only and then, if that fails, from the network,
 * falling back to a placeholder resource. cacheImage fills Picasso's cache ahead of time, so a
 * later loadImage can find the picture offline.
 */
package info.evlalor.testler_ve_sinaqlar.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ImageLoader {

    /**
     * Built once when the class loads, from the external storage root plus a hidden folder name.
     */
    public static final String picsDir = Environment.getExternalStorageDirectory().toString()+
            "/.quizapp_pics/";

    /**
     * Picasso's get() blocks until the download finishes and refuses to run on the main thread, so
     * call this from a background thread. IO failures are printed and ignored.
     */
    public static void cacheImage(final Activity activity, final String url) {
        try {
            Picasso.with(activity).load(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(final Activity activity, final String url,
                                 final int placeHolderImageId,
                                 final ImageView imageView) {
        // A null or empty url skips Picasso entirely and shows the placeholder.
        if (url != null && !url.equals("")) {
            // The first attempt is cache-only, so there is no network traffic when the image was
            // cached earlier, e.g. by cacheImage.
            Picasso.with(activity).load(url)
                    .placeholder(placeHolderImageId)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(placeHolderImageId)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Logs at error level under the tag "onError" even on success.
                            Log.e("onError", "success cache image picasso "+url);
                        }
                        @Override
                        public void onError() {
                            // On a cache miss the same request runs again without the offline
                            // policy, so this second attempt may download. If it also fails, it
                            // only logs and leaves the error placeholder showing.
                            Log.e("onError", "error image picasso "+url);
                            // Try again online if cache failed
                            Picasso.with(activity)
                                    .load(url)
                                    .placeholder(placeHolderImageId)
                                    .error(placeHolderImageId)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.e("onError", "success image picasso "+url);
                                        }
                                        @Override
                                        public void onError() {
                                            Log.e("onError", "error image picasso from internet");
                                        }
                                    });
                        }
                    });
        } else {
            imageView.setImageResource(placeHolderImageId);
        }
    }
}
