/*
 * Stand-in for the Facebook SDK's SharePhotoContent: the photo to share. Builder a_2: a(photo),
 * a() builds.
 */
package com.facebook.share.model;

public class SharePhotoContent {

    public final SharePhoto photo;

    private SharePhotoContent(SharePhoto photo) {
        this.photo = photo;
    }

    public static class a_2 {
        private SharePhoto photo;

        public a_2 a(SharePhoto photo) {
            this.photo = photo;
            return this;
        }

        public SharePhotoContent a() {
            return new SharePhotoContent(photo);
        }
    }
}
