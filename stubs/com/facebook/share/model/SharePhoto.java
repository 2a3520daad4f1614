/*
 * Stand-in for the Facebook SDK's SharePhoto: a picture and its caption.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    /**
     * Public fields here, where the SDK's SharePhoto offers getBitmap and getCaption instead.
     */
    public final Bitmap bitmap;
    public final String caption;

    private SharePhoto(Bitmap bitmap, String caption) {
        this.bitmap = bitmap;
        this.caption = caption;
    }

    public static class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, caption);
        }
    }
}
