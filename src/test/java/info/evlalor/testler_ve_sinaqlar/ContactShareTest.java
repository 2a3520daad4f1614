/*
 * Checks the contact form and the proverb game's share dialog. The form test walks the order of
 * checks: empty fields first, then the e-mail format, then sending, after which it reads what the
 * server recorded. The share test goes through a helper that opens the dialog, types a text and
 * returns the activity intent that sharing starts. A content provider registered under the media
 * store's authority refuses every insert, which makes the picture unavailable, so the last share
 * must fall back to text only.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game.ProverbGameFragment2;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.ContactFragment;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactShareTest extends AppTestBase {

    @Test
    public void contactSendsEmailAndTextWithTheNickAfterItsChecks() throws Exception {
        installDatabase(false);
        new PrefsStore(app).putString("niklogged", "aysel");
        startMain();
        show(main, new ContactFragment());
        View form = content();
        EditText email = form.findViewById(R.id.email);
        EditText text = form.findViewById(R.id.text);
        // With both fields empty, the first check rejects the form before the e-mail is looked at.
        form.findViewById(R.id.button2).performClick();
        assertEquals("Boşluqları doldurun", ShadowToast.getTextOfLatestToast());
        // Filled fields whose e-mail has no @ pass the emptiness check but fail the e-mail check.
        email.setText("aysel.example.com");
        text.setText("Yeni fənlər əlavə edin");
        form.findViewById(R.id.button2).performClick();
        assertEquals("Email düzgün deyil", ShadowToast.getTextOfLatestToast());
        email.setText("aysel@example.com");
        form.findViewById(R.id.button2).performClick();
        // The text field is cleared once sending succeeds. Its emptiness therefore marks
        // completion before the dialog and the server's records are checked.
        waitFor(() -> "".equals(text.getText().toString()));
        assertEquals("Göndərildi", shadowOf(latestDialog()).getTitle().toString());
        // The nick is read from the preference set at the start, not from the form.
        assertEquals("aysel", server.feedback.get(0).get("nikname"));
        assertEquals("aysel@example.com", server.feedback.get(0).get("email"));
        assertEquals("Yeni fənlər əlavə edin", server.feedback.get(0).get("text"));
    }

    /** A media store that can't take the picture, as with no storage permission or a full storage. */
    public static class FullMediaStore extends ContentProvider {
        /**
         * Returning true lets Robolectric keep the provider. Every other method answers with null
         * or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * A null from insert is what makes the later share go out without a picture.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Clicks the given share button, checks the dialog's header, types the text, presses share and
     * waits until an activity start is recorded. getNextStartedActivity removes that intent, so
     * each call returns only the activity its own share started.
     */
    private Intent share(int button, String header, String text) {
        content().findViewById(button).performClick();
        View dialog = latestDialog().getWindow().getDecorView();
        assertEquals(header, ((TextView) dialog.findViewById(R.id.header)).getText().toString());
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        dialog.findViewById(R.id.share).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theProverbCanBeSharedToWhatsAppWithTheServersTextAndToFacebook() throws Exception {
        installDatabase(true);
        startMain();
        show(main, new ProverbGameFragment2());
        // Children in the flexbox show that the proverb has loaded before anything is shared.
        waitFor(() -> ((ViewGroup) content().findViewById(R.id.flexbox)).getChildCount() > 0);

        Intent whatsApp = share(R.id.shareWP, "Dostlarınla paylaş", "Bunu tap!");
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The WhatsApp text is the typed text, three line breaks, then a line the app adds; the
        // Facebook share below carries only the typed text.
        assertEquals("Bunu tap!\n\n\nTestlər və Sınaqlar ilə atalar sözlərini tap!", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent facebook = share(R.id.shareFB, "Profilində post et", "Mənim nəticəm");
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("Mənim nəticəm", facebook.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(facebook.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here on the media store refuses inserts, so no picture URI exists. The intent
        // becomes text/plain with no stream but keeps the same added line.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        Intent textOnly = share(R.id.shareWP, "Dostlarınla paylaş", "Bunu tap!");
        assertEquals("text/plain", textOnly.getType());
        assertNull(textOnly.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Bunu tap!\n\n\nTestlər və Sınaqlar ilə atalar sözlərini tap!", textOnly.getStringExtra(Intent.EXTRA_TEXT));
    }
}
