/*
 * Lets the user share a screenshot with a caption, either to WhatsApp or through the Facebook
 * share dialog. Each show method inflates the same layout, fills in the preview and header, and
 * shows an AlertDialog. It then wires the share button to the matching share method, passing the
 * bitmap and the typed text. shareToWhatsApp first fetches extra share text from the server on a
 * background thread, then builds the send intent on the main thread. shareToFacebook builds the
 * photo content directly.
 */
package info.evlalor.testler_ve_sinaqlar.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.network.api.ProverbApi;

import java.io.ByteArrayOutputStream;

public class ShareHelper {

    public static void showWhatsAppDialog(final Activity activity, final Bitmap bitmap) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the root's layout params only take effect once the
        // dialog adopts the view.
        View bodyView = inflater.inflate(R.layout.share_sc_layout, null, false);
        TextView share = (TextView) bodyView.findViewById(R.id.share);
        TextView header = (TextView) bodyView.findViewById(R.id.header);
        ImageView shareImage = (ImageView) bodyView.findViewById(R.id.shareImage);
        ImageView screenImage = (ImageView) bodyView.findViewById(R.id.screenImage);
        final EditText textEditText = (EditText) bodyView.findViewById(R.id.text);
        screenImage.setImageBitmap(bitmap);
        header.setText("Dostlarınla paylaş");
        // loadAssetDrawable returns null for a missing asset, which just leaves this image empty.
        shareImage.setImageDrawable(Utils.loadAssetDrawable(activity, "share_wp", "proverb", "png"));


        // The dialog is neither kept nor dismissed, so pressing share leaves it open and each
        // press starts another share.
        new AlertDialog.Builder(activity).setView(bodyView).create().show();

        // Attaching the listener after show() works because clicks are delivered later on the same
        // main thread.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsApp(activity, textEditText.getText().toString(), bitmap);
            }
        });
    }

    /**
     * Runs as an anonymous AsyncTask: loadText on the worker thread, then share on the main thread
     * once the text arrives. The task holds on to the activity until it finishes.
     */
    public static void shareToWhatsApp(final Activity activity, final String text, final Bitmap bitmap) {
        new AsyncTask<Void, Void, String>() {

            protected String loadText(Void... voids) {
                ProverbApi api = new ProverbApi();
                // Asks for the "atalar_sozu" section; a null result is handled in share.
                return api.getShareText("ACCESS_TOKEN_PLACEHOLDER", "atalar_sozu");
            }

            protected void share(String shareText) {
                super.onPostExecute(shareText);
                // Null server text becomes empty, so the message is then just the user's text
                // followed by three newlines.
                if (shareText == null) {
                    shareText = "";
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // Runs on the main thread and stores the bitmap in the shared gallery under the
                // title "Title". The returned content URI is what the receiving app reads.
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null);
                // No path when the picture could not be stored (no storage permission, or storage
                // full): the text is shared alone.
                Uri screenshotUri = path == null ? null : Uri.parse(path);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Targeting the package directly skips the chooser. If the app is absent,
                // startActivity throws ActivityNotFoundException, which is caught below.
                sharingIntent.setPackage("com.whatsapp");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // The MIME type follows whether an image is attached: "image/jpeg" with a URI,
                // "text/plain" without.
                sharingIntent.setType(screenshotUri == null ? "text/plain" : "image/jpeg");
                // Lets the receiving app read the MediaStore URI.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // For example, user text "Salam" and server text "X" give "Salam\n\n\nX".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text+"\n\n\n"+shareText);
                try {
                    activity.startActivity(sharingIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity,"Telefonda Whatsapp proqramı mövcud deyil",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                return loadText(voids);
            }

            @Override
            protected void onPostExecute(String shareText) {
                share(shareText);
            }
        }.execute();
    }

    public static void showFacebookDialog(final Activity activity, final Bitmap bitmap) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View bodyView = inflater.inflate(R.layout.share_sc_layout, null, false);
        TextView share = (TextView) bodyView.findViewById(R.id.share);
        TextView header = (TextView) bodyView.findViewById(R.id.header);
        ImageView shareImage = (ImageView) bodyView.findViewById(R.id.shareImage);
        ImageView screenImage = (ImageView) bodyView.findViewById(R.id.screenImage);
        final EditText textEditText = (EditText) bodyView.findViewById(R.id.text);
        screenImage.setImageBitmap(bitmap);
        header.setText("Profilində post et");
        shareImage.setImageDrawable(Utils.loadAssetDrawable(activity, "share_facebook", "proverb", "png"));


        new AlertDialog.Builder(activity).setView(bodyView).create().show();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook(activity, bitmap, textEditText.getText().toString());
            }
        });
    }

    /**
     * The bitmap goes to the Facebook SDK as it is, and AUTOMATIC lets the dialog choose between
     * the native app and the web. Any exception from creating or showing the dialog is reported to
     * the user as the app being missing.
     */
    private static void shareToFacebook(Activity activity, Bitmap bitmap, String text) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .setCaption(text)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        try {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Exception ex) {
            Toast.makeText(activity,"Telefonda Facebook proqramı mövcud deyil",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
