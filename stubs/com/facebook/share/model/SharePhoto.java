/*
 * Stand-in for the Facebook SDK's SharePhoto: a picture and its caption. Builder a_2: a(bitmap),
 * a(caption), c() builds.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    public final Bitmap bitmap;
    public final String caption;

    private SharePhoto(Bitmap bitmap, String caption) {
        this.bitmap = bitmap;
        this.caption = caption;
    }

    public static class a_2 {
        private Bitmap bitmap;
        private String caption;

        public a_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public a_2 a(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto c() {
            return new SharePhoto(bitmap, caption);
        }
    }
}
