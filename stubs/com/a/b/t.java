/*
 * Part of the image loader stand-in (see u): the disk cache, files under the app's cache folder
 * named by the URL's hash, oldest removed first once the total passes the size given.
 */
package com.a.b;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class t {

    private final File dir;
    private final long maxSize;

    public t(Context context, long maxSize) {
        this.dir = new File(context.getCacheDir(), "images");
        this.maxSize = maxSize;
    }

    private File file(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + "-" + url.length());
    }

    synchronized byte[] get(String url) throws IOException {
        File file = file(url);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    synchronized void put(String url, byte[] data) throws IOException {
        dir.mkdirs();
        Files.write(file(url).toPath(), data);
        File[] files = dir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) total += f.length();
        for (int i = 0; total > maxSize && i < files.length - 1; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
