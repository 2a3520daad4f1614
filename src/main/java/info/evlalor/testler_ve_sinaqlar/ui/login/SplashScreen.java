/*
 * Shows a splash screen for 1.2 seconds, then opens MainActivity. If the "is_loaded" preference is
 * not yet true, it first prepares the database on a background task. The timer started in onCreate
 * picks the path. initDatabase calls DatabaseHelper.initDatabase and then openDatabase, stopping
 * at the first exception. Only a successful setup stores "is_loaded" and moves on, so after a
 * failure the user stays here with a toast and setup is tried again on the next launch.
 */
package info.evlalor.testler_ve_sinaqlar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.ui.main.activity.MainActivity;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import java.io.IOException;
import java.sql.SQLException;

public class SplashScreen extends Activity {
    private ProgressBar progressBar;
    private PrefsStore prefs;
    private ImageView logoImage;
    private CountDownTimer timer;

    private void initDatabase() {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                try {
                    // An IOException here ends setup before opening is attempted; returning false
                    // sends onPostExecute to the error toast.
                    helper.initDatabase();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                try {
                    helper.openDatabase();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The flag is stored before leaving so that later launches skip setup. On failure
                // it stays unset.
                if (result) {
                    prefs.putBoolean("is_loaded", true);
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                } else Toast.makeText(SplashScreen.this, "Xəta baş verdi. Programi yenidən çalışdırın", Toast.LENGTH_SHORT).show();
                // The progress bar is hidden in both cases, so after a failure the screen stays
                // idle and shows only the toast.
                progressBar.setVisibility(View.GONE);
            }
        };
        asyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        new DatabaseHelper(getApplicationContext());
        prefs = new PrefsStore(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        logoImage = (ImageView) findViewById(R.id.imageView3);

        progressBar.setVisibility(View.VISIBLE);

        // isFirst is true until "is_loaded" has been stored as true by a successful setup.
        final boolean isFirst = !prefs.getBoolean("is_loaded");
        Log.e("onCreate", "fisrt" + isFirst);

        // Runs 1200 ms with 100 ms ticks; onTick does nothing, so only onFinish matters.
        timer = new CountDownTimer(1200, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A first run prepares the database and leaves navigation to the task. Otherwise
                // MainActivity opens at once.
                if (isFirst)
                    initDatabase();
                else {
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Left within 1.2 s: nothing opens from this screen any more.
        timer.cancel();
        super.onDestroy();
    }
}
