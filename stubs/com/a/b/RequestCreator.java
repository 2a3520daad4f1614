/*
 * Part of the image loader stand-in (see u): one request. a(res) sets the placeholder, b(res) the
 * error picture, a(r.OFFLINE) allows the caches only, a(view, callback) loads into a view and
 * b() loads at once on the calling thread.
 */
package com.a.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.IOException;

public class RequestCreator {

    private final u loader;
    private final String url;
    private int placeholder;
    private int error;
    private boolean offline;

    RequestCreator(u loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    public RequestCreator a(int placeholderRes) {
        placeholder = placeholderRes;
        return this;
    }

    public RequestCreator b(int errorRes) {
        error = errorRes;
        return this;
    }

    public RequestCreator a(r policy) {
        offline = policy == r.OFFLINE;
        return this;
    }

    public Bitmap b() throws IOException {
        return loader.load(url, offline);
    }

    public void a(final ImageView view, final e callback) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = loader.load(url, offline);
                } catch (IOException ex) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (callback != null) callback.a();
                        } else {
                            if (error != 0) view.setImageResource(error);
                            if (callback != null) callback.b();
                        }
                    }
                });
            }
        });
    }
}
