/*
 * Signs a user in with a nickname and password, and offers a password reset by email. login(View)
 * checks the trimmed fields, shows a progress dialog that cannot be cancelled, and starts an
 * AsyncTask that calls AccountApi off the main thread. On success the nickname, friend code and
 * full name go into PrefsStore and MainActivity takes over the task. onCreate leaves this screen
 * at once when a nickname is already stored.
 */
package info.evlalor.testler_ve_sinaqlar.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.network.api.AccountApi;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.data.model.User;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;

public class LoginActivity extends Activity {
    /**
     * Assigned in onCreate; the login task's onPostExecute writes the signed-in user through it.
     */
    private PrefsStore prefs;

    private void requestPasswordReset(final String email) {
        // The result of resetPassword is not examined and doInBackground returns null, so the
        // confirmation toast shows once the request returns, whatever the server answered.
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... params) {
                AccountApi accountApi = new AccountApi();
                accountApi.resetPassword("YOUR_ACCESS_TOKEN", email);
                return null;
            }

            @Override
            protected void onPostExecute(User user) {
                super.onPostExecute(user);
                Toast.makeText(LoginActivity.this, "Sizin yazdığınız emailə yeni şifrəniz göndərildi", Toast.LENGTH_SHORT).show();
            }
        }.execute();

    }

    private ProgressDialog progressDialog;

    public void forgotPass(View view) {
        final EditText emailInput = new EditText(this);
        final AlertDialog resetDialog = new AlertDialog.Builder(this)
                .setTitle("Şifrəni bərpa et")
                .setMessage("Emailinizi daxil edin")
                .setView(emailInput)
                .setPositiveButton("Göndər", new DialogInterface.OnClickListener() {
                    // An empty listener is still needed so the builder creates a positive button
                    // for the code below to fetch.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // getButton returns null until the dialog is shown, so show() must come before the button
        // is looked up.
        resetDialog.show();
        // Replace the default handler so the dialog stays open on empty input
        Button sendButton = resetDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the login fields, this input is not trimmed, so text made only of spaces
                // passes the check.
                if (emailInput.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Email bos ola bilməz!", Toast.LENGTH_SHORT).show();
                } else {
                    requestPasswordReset(emailInput.getText().toString());
                    resetDialog.dismiss();
                }
            }
        });
    }

    /**
     * onPostExecute runs on the main thread and dismisses progressDialog, which login(View)
     * creates and shows before calling here.
     */
    private void login(final String nik, final String password) {
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... params) {
                AccountApi accountApi = new AccountApi();
                return accountApi.login("YOUR_ACCESS_TOKEN", nik, password);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(User user) {
                super.onPostExecute(user);
                if (user != null) {
                    prefs.putString("niklogged", user.nickname);
                    // This overwrites the fr_code that RegistrationIntentService would otherwise
                    // generate, so token registration sends the account's friend code.
                    prefs.putLong("fr_code", user.friendCode);
                    prefs.putString("ufname", user.name + " " + user.surname);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // From API 16, finishAffinity closes every activity of this task below this
                    // one too, for example a RegisterActivity opened from here. Older versions
                    // close only this screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                    else
                        finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Nik və şifrə uyğun deyil", Toast.LENGTH_SHORT).show();
                }
                // Dismissed on both paths, after MainActivity is started on success.
                progressDialog.dismiss();
            }
        }.execute();
    }

    public void goRegister(View view) {
        overridePendingTransition(0, 0);
        // LoginActivity is not finished here, so going back from registration returns to this
        // screen.
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void login(View view) {

        // A new dialog is built on every tap, but it is shown only when both fields pass the
        // checks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Gözləyin..");
        EditText nikInput = (EditText) findViewById(R.id.nik);
        EditText passwordInput = (EditText) findViewById(R.id.password);
        String nik = nikInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (nik.isEmpty()) {
            Toast.makeText(this, "Nik boş ola bilməz", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, "Şifrə boş ola bilməz", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            login(nik, password);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = new PrefsStore(this);
        // A stored nickname counts as signed in. The layout is already set, but the screen
        // finishes and MainActivity opens without a transition animation.
        if (prefs.getString("niklogged") != null) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(0, 0);
        }
    }
}
