/*
 * Validates the two form fields on the main thread, then sends them with the logged-in nick from a
 * background AsyncTask and reports back on the main thread. A failed check shows a toast and stops
 * before anything is sent. The email check runs only when both fields are filled.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.ui.main.proverb.game.ProverbGameFragment;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

/**
 * Contact form: email and text go to the server with the stored nick, after the same checks as
 * the proverb game's report dialog.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);
        final TextView email = (TextView) rootView.findViewById(R.id.email);
        final TextView text = (TextView) rootView.findViewById(R.id.text);
        rootView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String emailText = email.getText().toString();
                final String message = text.getText().toString();
                // Only exactly empty strings are refused here, so a text made only of spaces
                // passes this check.
                if (emailText.equals("") || message.equals("")) {
                    Toast.makeText(getActivity(), "Boşluqları doldurun", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ProverbGameFragment.isValidEmail(emailText)) {
                    Toast.makeText(getActivity(), "Email düzgün deyil", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Read on the main thread before the task starts, under the same niklogged key
                // that login stores, and captured as final for the background thread.
                final String nik = new PrefsStore(getActivity()).getString("niklogged");
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Nothing from this call is checked, so the steps in onPostExecute run
                        // after every send, whatever the server answered.
                        new ServerApi().sendFeedback("accesstoken123", nik, emailText, message);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Clears only the message, so the email stays in place for a next message.
                        text.setText("");
                        new AlertDialog.Builder(getActivity()).setTitle("Göndərildi").setMessage("Təşəkkürlər").setPositiveButton("Tamam", null).show();
                    }
                }.execute();
            }
        });
        return rootView;
    }
}
