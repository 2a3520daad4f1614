/*
 * Stand-in for the image loader the app calls under the obfuscated package com.a.b, written from
 * its callers: u is the loader (a(context) gives the shared instance, a(u) replaces it, a(url)
 * starts a request), u.a_2 its builder (a(t) sets the disk cache, a() builds). Pictures come from
 * a memory cache, then the disk cache, then an HttpURLConnection download.
 */
package com.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class u {

    private static u singleton;

    final Context context;
    final t diskCache;
    final LruCache<String, Bitmap> memoryCache = new LruCache<>(32);
    final ExecutorService executor = Executors.newFixedThreadPool(2);
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    u(Context context, t diskCache) {
        this.context = context.getApplicationContext();
        this.diskCache = diskCache;
    }

    public static synchronized u a(Context context) {
        if (singleton == null) {
            singleton = new a_2(context).a();
        }
        return singleton;
    }

    public static synchronized void a(u loader) {
        singleton = loader;
    }

    public RequestCreator a(String url) {
        return new RequestCreator(this, url);
    }

    /** The picture from memory, then disk, then (unless offline) the network. */
    Bitmap load(String url, boolean offline) throws IOException {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        byte[] data = diskCache.get(url);
        if (data == null) {
            if (offline) {
                throw new IOException("not cached: " + url);
            }
            data = download(url);
            diskCache.put(url, data);
        }
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("not a picture: " + url);
        }
        memoryCache.put(url, bitmap);
        return bitmap;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class a_2 {
        private final Context context;
        private t diskCache;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(t diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public u a() {
            return new u(context, diskCache != null ? diskCache : new t(context, 10 * 1024 * 1024));
        }
    }
}
