/*
 * Part of the image loader stand-in (see u): a(loader) empties the loader's memory cache.
 */
package com.a.b;

public class x {

    public static void a(u loader) {
        loader.memoryCache.evictAll();
    }
}
