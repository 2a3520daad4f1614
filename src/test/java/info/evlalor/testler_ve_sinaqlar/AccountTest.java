/*
 * Drives LoginActivity and RegisterActivity through their real views under Robolectric: typing
 * into fields, picking spinner rows and clicking buttons by their visible text. Each check then
 * reads the latest toast or dialog, the preferences the app stored, the local database through
 * QuizDao, or the request the app sent as recorded in the server's users and passwordResets lists.
 * Tests that need the local database call installDatabase(false) first, so no update request is
 * made.
 */
package info.evlalor.testler_ve_sinaqlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.ui.login.LoginActivity;
import info.evlalor.testler_ve_sinaqlar.ui.login.RegisterActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void choose(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Laying out and then idling the main looper once lets the spinner deliver its selection
        // callback. The activity needs that callback, for example to show otherSource for one
        // choice.
        layout(activity.getWindow().getDecorView());
        waitFor(() -> true);
    }

    private static String toastAfterClicking(Activity activity, String button) {
        // Clearing first means a null result shows that the click gave no toast right away. Toasts
        // from background work come later and need waitFor.
        ShadowToast.reset();
        clickText(activity.getWindow().getDecorView(), button);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String login(LoginActivity login, String nik, String password) {
        type(login, R.id.nik, nik);
        type(login, R.id.password, password);
        return toastAfterClicking(login, "Daxil ol");
    }

    @Test
    public void loginStoresTheMatchingUserOrRefusesAMismatch() throws Exception {
        installDatabase(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A nick of a single space gets the empty-nick message, so blanks alone don't count as a
        // nick.
        assertEquals("Nik boş ola bilməz", login(login, " ", "x"));
        assertEquals("Şifrə boş ola bilməz", login(login, "aysel", ""));
        // A wrong password is checked against the server, so its toast comes from background work
        // and has to be waited for.
        login(login, "aysel", "yanlis");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nik və şifrə uyğun deyil", ShadowToast.getTextOfLatestToast());

        // The stored password is changed to one holding & and +, which reach the server unchanged
        // only if each form value is encoded. Unencoded, the & would split the field and the +
        // would read as a space.
        server.users.get(0).put("pasw", "gizli&1+2");
        login(login, "aysel", "gizli&1+2");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        PrefsStore prefs = new PrefsStore(app);
        assertEquals("aysel", prefs.getString("niklogged"));
        assertEquals(12345678L, prefs.getLong("fr_code"));
        // The full name is stored as the name and surname joined by a space.
        assertEquals("Aysel Məmmədova", prefs.getString("ufname"));

        // With a login stored, a new LoginActivity goes straight on to MainActivity and finishes
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailAndSendsTheRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickText(login.getWindow().getDecorView(), "Şifrəni unutmusunuz?");
        android.app.AlertDialog dialog = latestDialog();
        // With an empty email, the positive button shows a toast and leaves the dialog open, so
        // the user can still type one.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Email bos ola bilməz!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The email field is found as the first visible view with empty text in the dialog.
        EditText email = (EditText) withText(dialog.getWindow().getDecorView(), "");
        email.setText("aysel@example.com");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        waitFor(() -> "Sizin yazdığınız emailə yeni şifrəniz göndərildi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("aysel@example.com", server.passwordResets.get(0).get("email"));
    }

    private static RegisterActivity fillForm(String nik, String email) {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(form, R.id.name, "Murad");
        type(form, R.id.email, email);
        type(form, R.id.surname, "Əliyev");
        type(form, R.id.nik, nik);
        // These spinner positions are the ones whose labels the registration test reads back from
        // the request.
        choose(form, R.id.info_source, 2);
        choose(form, R.id.status, 1);
        choose(form, R.id.city, 12);
        choose(form, R.id.birth_day, 61);
        // The password holds & and + to check that the form encoding keeps them intact.
        type(form, R.id.password, "sirr&1+2");
        type(form, R.id.password2, "sirr&1+2");
        return form;
    }

    @Test
    public void registeringSendsTheFormStoresTheUserAndLeadsToLogin() throws Exception {
        installDatabase(false);
        final RegisterActivity form = fillForm("murad", "murad@example.com");
        clickText(form.getWindow().getDecorView(), "Qeydiyyatdan keç");
        waitFor(() -> latestDialog() != null && "Qeydiyyatdan uğurla keçdiniz".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        // The newest entry is the request this registration sent.
        Map<String, String> sent = server.users.get(server.users.size() - 1);
        assertEquals("murad", sent.get("nikname"));
        assertEquals("Müəllimimdən", sent.get("melumati_aldigi_yer"));
        assertEquals("Şagird", sent.get("status"));
        assertEquals("Bakı, Yasamal rayonu", sent.get("city"));
        assertEquals("2000", sent.get("year_of_birthday"));
        assertEquals("sirr&1+2", sent.get("pasw"));
        // The friend code sent is eight digits starting with 1.
        assertTrue(sent.get("dostluq_kodu").matches("1\\d{7}"));
        // The new user is also stored locally, so the lookup gives back the nick.
        assertEquals("murad", new QuizDao(app).getNickname("murad"));

        // Confirming the success dialog opens the login screen and closes the form.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aTakenNickIsRefused() throws Exception {
        installDatabase(false);
        clickText(fillForm("aysel", "yeni@example.com").getWindow().getDecorView(), "Qeydiyyatdan keç");
        waitFor(() -> "Bu nik və ya email artiq qeydiyyatdadır".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration stores nothing locally, and the lookup gives an empty string for
        // an unknown nick.
        assertEquals("", new QuizDao(app).getNickname("aysel"));
    }

    @Test
    public void theRegisterFieldsAreCheckedInTheirOrder() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The first layout and idle let the spinners report their starting selection before any
        // click.
        layout(form.getWindow().getDecorView());
        waitFor(() -> true);
        String button = "Qeydiyyatdan keç";
        assertEquals("Ad boş ola bilməz", toastAfterClicking(form, button));
        type(form, R.id.name, "Murad");
        assertEquals("Email boş ola bilməz", toastAfterClicking(form, button));
        type(form, R.id.email, "murad@example");
        assertEquals("Email düzgün deyil", toastAfterClicking(form, button));
        type(form, R.id.email, "murad@example.com");
        assertEquals("Soyad boş ola bilməz", toastAfterClicking(form, button));
        type(form, R.id.surname, "Əliyev");
        assertEquals("Nik boş ola bilməz", toastAfterClicking(form, button));
        type(form, R.id.nik, "murad");
        assertEquals("Mənbə bölməsi boş ola bilməz", toastAfterClicking(form, button));
        // One source choice shows the otherSource field, and the form stays refused until that
        // field has text.
        choose(form, R.id.info_source, 15);
        assertEquals(android.view.View.VISIBLE, form.findViewById(R.id.otherSource).getVisibility());
        assertEquals("Mənbə bölməsi boş ola bilməz", toastAfterClicking(form, button));
        type(form, R.id.otherSource, "Radio");
        assertEquals("Status bölməsi boş ola bilməz", toastAfterClicking(form, button));
        choose(form, R.id.status, 2);
        assertEquals("Şəhər bölməsi boş ola bilməz", toastAfterClicking(form, button));
        choose(form, R.id.city, 3);
        assertEquals("Doğum ilini boş ola bilməz", toastAfterClicking(form, button));
        choose(form, R.id.birth_day, 50);
        assertEquals("Şifrə boş ola bilməz", toastAfterClicking(form, button));
        type(form, R.id.password, "bir");
        type(form, R.id.password2, "iki");
        assertEquals("Şifrələr eyni deyil", toastAfterClicking(form, button));
        // No registration reached the server: its user list still holds only the one entry it
        // started with.
        assertTrue(server.users.size() == 1);
    }
}
