/*
 * Stand-in for the Facebook SDK's share dialog: show(content, mode) hands the photo and its caption
 * on as a share intent to the Facebook app.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The mode is ignored and no dialog is shown here; the SDK picks a way to share, where this
     * goes straight to the Facebook app.
     */
    public void show(SharePhotoContent content, Mode mode) {
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                content.photo.bitmap, "Facebook", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        intent.putExtra(Intent.EXTRA_TEXT, content.photo.caption);
        activity.startActivity(intent);
    }
}
