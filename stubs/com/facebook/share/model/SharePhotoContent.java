/*
 * Stand-in for the Facebook SDK's SharePhotoContent: the photo to share.
 */
package com.facebook.share.model;

public class SharePhotoContent {

    public final SharePhoto photo;

    private SharePhotoContent(SharePhoto photo) {
        this.photo = photo;
    }

    public static class Builder {
        private SharePhoto photo;

        public Builder addPhoto(SharePhoto photo) {
            // A second call replaces the photo here, where the SDK keeps a list of photos.
            this.photo = photo;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photo);
        }
    }
}
