/*
 * Reaches Picasso's package-private memory cache through shared package access, so outside code
 * can empty it.
 */
package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach the memory cache, which Picasso keeps to itself.
 */
public class PicassoTools {

    /** Empties the memory cache, so pictures are read again from the disk cache or the network. */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
