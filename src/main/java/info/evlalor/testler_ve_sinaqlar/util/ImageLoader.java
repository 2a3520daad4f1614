package info.evlalor.testler_ve_sinaqlar.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.a.b.r;
import com.a.b.u;

import java.io.IOException;

public class ImageLoader {

    public static final String picsDir = Environment.getExternalStorageDirectory().toString()+
            "/.quizapp_pics/";

    public static void cacheImage(final Activity activity, final String url) {
        try {
            u.a(activity).a(url).b();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(final Activity activity, final String url,
                                 final int placeHolderImageId,
                                 final ImageView imageView) {
        if (url != null && !url.equals("")) {
            u.a(activity).a(url)
                    .a(placeHolderImageId)
                    .a(r.OFFLINE)
                    .b(placeHolderImageId)
                    .a(imageView, new com.a.b.e() {
                        @Override
                        public void a() {
                            Log.e("onError", "success cache image picasso "+url);
                        }
                        @Override
                        public void b() {
                            Log.e("onError", "error image picasso "+url);
                            // Try again online if cache failed
                            u.a(activity)
                                    .a(url)
                                    .a(placeHolderImageId)
                                    .b(placeHolderImageId)
                                    .a(imageView, new com.a.b.e() {
                                        @Override
                                        public void a() {
                                            Log.e("onError", "success image picasso "+url);
                                        }
                                        @Override
                                        public void b() {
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
