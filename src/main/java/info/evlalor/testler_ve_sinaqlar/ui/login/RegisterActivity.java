/*
 * Collects a new account's details from four spinners and several text fields, checks them in a
 * fixed order, and submits them off the main thread. Each spinner's selection listener writes its
 * choice into a field (city, status, source, birthYear), with an empty string or -1 meaning
 * nothing usable is chosen. For status and source, the last entry reveals a free-text box that is
 * used instead. The button handler register(View) reads those fields and the text inputs and stops
 * at the first failed check with a toast. Otherwise it fills a User, shows a progress dialog and
 * passes the user to register(User), which calls the account API, may store the user locally, and
 * then reports the outcome.
 */
package info.evlalor.testler_ve_sinaqlar.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.User;
import info.evlalor.testler_ve_sinaqlar.network.api.AccountApi;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

    private static final Pattern emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Shown only while the last source entry is selected. It is assigned in setupSourceSpinner, so
     * that must run before the listener or register(View) reads it.
     */
    private EditText otherSourceInput;
    /**
     * Shown only while the last status entry is selected. It is assigned in setupStatusSpinner,
     * which must run before the listener or register(View) reads it.
     */
    private EditText otherStatusInput;
    /**
     * Created and shown in register(View) just before register(User) starts. The task's
     * onPostExecute dismisses it, so the task must not be started without it.
     */
    private ProgressDialog progressDialog;
    /**
     * -1 when the placeholder entry is selected, otherwise a year from 1940 to 2009;
     * register(View) rejects -1.
     */
    private int birthYear;
    /**
     * city, status and source hold the selected spinner text. They are empty when the placeholder
     * is selected, or, for status and source, when the free-text entry is selected, and
     * register(View) treats empty as not chosen.
     */
    private String city;
    private String status;
    private String source;

    /**
     * Used by register(View) only after it has confirmed the trimmed email text is not empty.
     */
    public static boolean isValidEmail(String email) {
        return emailPattern.matcher(email).find();
    }

    /**
     * Index 0 of the list is a placeholder and the rest are place names; the listener keeps the
     * city field in step with the selection.
     */
    private void setupCitySpinner(Spinner spinner) {

        final ArrayList<String> cities = new ArrayList<>();
        cities.add("Birini seçin");
        cities.add("Abşeron");
        cities.add("Ağcabədi");
        cities.add("Ağdam");
        cities.add("Ağdaş");
        cities.add("Ağdərə");
        cities.add("Ağstafa");
        cities.add("Ağsu");
        cities.add("Astara");
        cities.add("Babək");
        cities.add("Bakı, Binəqədi rayonu");
        cities.add("Bakı, Qaradağ rayonu");
        cities.add("Bakı, Yasamal rayonu");
        cities.add("Bakı, Nizami rayonu");
        cities.add("Bakı, Nərimanov rayonu");
        cities.add("Bakı, Nəsimi rayonu");
        cities.add("Bakı, Sabunçu rayonu");
        cities.add("Bakı, Səbail rayonu");
        cities.add("Bakı, Xətai rayonu");
        cities.add("Bakı, Əzizbəyov rayonu");
        cities.add("Bərdə");
        cities.add("Beyləqan");
        cities.add("Biləsuvar");
        cities.add("Cəbrayıl");
        cities.add("Cəlilabad");
        cities.add("Culfa");
        cities.add("Daşkəsən");
        cities.add("Əskəran");
        cities.add("Füzuli");
        cities.add("Gədəbəy");
        cities.add("Gəncə");
        cities.add("Goranboy");
        cities.add("Göyçay");
        cities.add("Göygöl");
        cities.add("Hacıqabul");
        cities.add("Hadrut");
        cities.add("İmişli");
        cities.add("İsmayıllı");
        cities.add("Kəlbəcər");
        cities.add("Kəngərli");
        cities.add("Kürdəmir");
        cities.add("Laçın");
        cities.add("Lənkəran");
        cities.add("Lerik");
        cities.add("Masallı");
        cities.add("Mingəçevir");
        cities.add("Naftalan");
        cities.add("Naxçıvan");
        cities.add("Neftçala");
        cities.add("Oğuz");
        cities.add("Ordubad");
        cities.add("Qax");
        cities.add("Qazax");
        cities.add("Qəbələ");
        cities.add("Qobustan");
        cities.add("Quba");
        cities.add("Qubadlı");
        cities.add("Qusar");
        cities.add("Saatlı");
        cities.add("Sabirabad");
        cities.add("Şabran");
        cities.add("Şahbuz");
        cities.add("Salyan");
        cities.add("Şamaxı");
        cities.add("Samux");
        cities.add("Sədərək");
        cities.add("Şəki");
        cities.add("Şəmkir");
        cities.add("Şərur");
        cities.add("Şirvan");
        cities.add("Siyəzən");
        cities.add("Sumqayıt");
        cities.add("Şuşa");
        cities.add("Tər-tər");
        cities.add("Tovuz");
        cities.add("Ucar");
        cities.add("Xaçmaz");
        cities.add("Xankəndi");
        cities.add("Xızı");
        cities.add("Xocavənd");
        cities.add("Xudat");
        cities.add("Yardımlı");
        cities.add("Yevlax");
        cities.add("Zaqatala");
        cities.add("Zəngilan");
        cities.add("Zərdab");

        // The same dropdown layout is used for both the closed spinner and its open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so it maps to an empty city, which register(View)
                // rejects. Position 1 gives the first real entry.
                if (position >= 1)
                    city = cities.get(position);
                else
                    city = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupStatusSpinner(Spinner spinner) {

        // The box is looked up here so that it is set before the listener below can change its
        // visibility.
        otherStatusInput = (EditText) findViewById(R.id.otherStatus);

        final ArrayList<String> statuses = new ArrayList<>();
        statuses.add("Birini seçin");
        statuses.add("Şagird");
        statuses.add("Tələbə");
        statuses.add("Müəllim");
        statuses.add("Digər");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statuses);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last entry (index 4 of 5) shows the free-text box and leaves status empty,
                // so register(View) falls back to the box's text. Any other entry hides the box
                // again.
                if (position == statuses.size() - 1) {
                    status = "";
                    otherStatusInput.setVisibility(View.VISIBLE);
                } else {
                    otherStatusInput.setVisibility(View.GONE);
                    // Position 0 is the placeholder; every other position copies the entry's text.
                    if (position > 0)
                        status = statuses.get(position);
                    else
                        status = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupBirthYearSpinner(Spinner spinner) {

        final ArrayList<String> years = new ArrayList<>();
        years.add("Birini seçin");
        // The loop stops before 2010, so the list offers 70 years, 1940 through 2009, after the
        // placeholder.
        for (int year = 1940; year < 2010; year++) {
            years.add(year + "");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position p > 0 parses back to 1939 + p, so position 1 gives 1940 and position 70
                // gives 2009. The placeholder sets the -1 sentinel.
                if (position > 0)
                    birthYear = Integer.parseInt(years.get(position));
                else
                    birthYear = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The API call and the database work run in the AsyncTask's background method; the dialog and
     * toast handling run in onPostExecute on the main thread.
     */
    private void register(final User user) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // nextInt(9000000) yields 0 to 8999999, so the friend code is always 8 digits, from
                // 10000000 to 18999999.
                user.friendCode = 10000000 + new SecureRandom().nextInt(9000000);

                // The user is inserted locally only when the API result's enabled flag is true and
                // the local nickname lookup comes back empty. Every other path falls through to
                // null.
                if (new AccountApi().register("accesstoken123", user).enabled) {
                    QuizDao quizDao = new QuizDao(RegisterActivity.this);
                    if (quizDao.getNickname(user.nickname).isEmpty()) {
                        quizDao.insertUser(user);
                        return true;
                    }
                }

                // null means the registration did not go through
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The dialog shown by register(View) is dismissed whatever the outcome. The
                // background method returns only true or null, so null is the failure case and the
                // else branch is the success path.
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result == null)
                    Toast.makeText(RegisterActivity.this, "Bu nik və ya email artiq qeydiyyatdadır", Toast.LENGTH_SHORT).show();
                else {
                    // The dialog cannot be cancelled, so its button is the only way out. The
                    // button opens LoginActivity and finishes this screen, so Back does not return
                    // to the filled form.
                    new AlertDialog.Builder(RegisterActivity.this).setTitle("Təbriklər")
                            .setMessage("Qeydiyyatdan uğurla keçdiniz")
                            .setCancelable(false)
                            .setPositiveButton("Daxil ol", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                    finish();
                                }
                            }).show();
                }

            }
        }.execute();

    }

    /**
     * Works like setupStatusSpinner: a placeholder, 14 fixed answers, and a last entry that
     * switches to the free-text box.
     */
    public void setupSourceSpinner(Spinner spinner) {

        // The box is looked up here so that it is set before the listener below can change its
        // visibility.
        otherSourceInput = (EditText) findViewById(R.id.otherSource);

        final ArrayList<String> sources = new ArrayList<>();
        sources.add("Birini seçin");
        sources.add("\"Google\" axtarış saytından");
        sources.add("Müəllimimdən");
        sources.add("Məktəbimizdəki elandan");
        sources.add("Valideynimdən");
        sources.add("Sinif yoldaşımdan");
        sources.add("Dostumdan");
        sources.add("Avtobusdakı reklamlardan");
        sources.add("Metrodakı reklamlardan");
        sources.add("İnternetdəki reklamlardan");
        sources.add("Televizor reklamlarından");
        sources.add("Binamızdakı divar reklamlarından");
        sources.add("Paylanan reklam kağızlarından");
        sources.add("Mobil SMS-dən");
        sources.add("E-poçtdan");
        sources.add("Digər");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sources);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last entry (index 15 of 16) shows the free-text box and leaves source empty.
                // Any other entry hides the box, and position 0 also maps to empty.
                if (position == sources.size() - 1) {
                    source = "";
                    otherSourceInput.setVisibility(View.VISIBLE);
                } else {
                    otherSourceInput.setVisibility(View.GONE);
                    if (position > 0)
                        source = sources.get(position);
                    else
                        source = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only closes this screen; unlike the success dialog, it does not start LoginActivity itself.
     */
    public void goLogin(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Each spinner is wired up here so that the free-text boxes and the selection fields exist
        // before register(View) reads them.
        Spinner city = (Spinner) findViewById(R.id.city);
        Spinner year = (Spinner) findViewById(R.id.birth_day);
        Spinner status = (Spinner) findViewById(R.id.status);
        Spinner source = (Spinner) findViewById(R.id.info_source);

        setupCitySpinner(city);
        setupBirthYearSpinner(year);
        setupStatusSpinner(status);
        setupSourceSpinner(source);

    }

    /**
     * Checks run in this order: name, email present, email format, surname, nickname, source,
     * status, city, birth year, password present, passwords equal. The first failure shows a toast
     * and nothing is sent.
     */
    public void register(View v) {

        User user = new User();

        EditText name = (EditText) findViewById(R.id.name);
        EditText surname = (EditText) findViewById(R.id.surname);
        EditText email = (EditText) findViewById(R.id.email);
        EditText nik = (EditText) findViewById(R.id.nik);
        EditText password = (EditText) findViewById(R.id.password);
        EditText password2 = (EditText) findViewById(R.id.password2);
        RadioButton man = (RadioButton) findViewById(R.id.man);

        PrefsStore prefs = new PrefsStore(this);

        // Every input is trimmed, so whitespace-only text counts as empty and spaces around the
        // password are dropped before it is compared and stored.
        String nameTxt = name.getText().toString().trim();
        String surnameTxt = surname.getText().toString().trim();
        String emailTxt = email.getText().toString().trim();
        String nikTxt = nik.getText().toString().trim();
        String passwordTxt = password.getText().toString().trim();
        String password2Txt = password2.getText().toString().trim();

        // The gender flag is written to preferences before any check, so it is saved even when
        // validation then fails.
        prefs.putBoolean("gender", man.isChecked());

        if (!nameTxt.isEmpty()) {
            user.name = nameTxt;
            if (!emailTxt.isEmpty()) {
                if (isValidEmail(emailTxt)) {
                    user.email = emailTxt;
                    if (!surnameTxt.isEmpty()) {
                        user.surname = surnameTxt;
                        if (!nikTxt.isEmpty()) {
                            user.nickname = nikTxt;
                            // A chosen list entry takes priority. Otherwise the free-text box is
                            // used as typed, without trimming. If both are empty the method
                            // returns, and the partly filled user is discarded.
                            if (!source.isEmpty())
                                user.source = source;
                            else if (!otherSourceInput.getText().toString().isEmpty())
                                user.source = otherSourceInput.getText().toString();
                            else {
                                Toast.makeText(RegisterActivity.this, "Mənbə bölməsi boş ola bilməz", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Same rule as source: the list entry first, then the untrimmed
                            // free-text box, otherwise an early return with a toast.
                            if (!status.isEmpty())
                                user.status = status;
                            else if (!otherStatusInput.getText().toString().isEmpty())
                                user.status = otherStatusInput.getText().toString();
                            else {
                                Toast.makeText(RegisterActivity.this, "Status bölməsi boş ola bilməz", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // city and birthYear come from the spinner listeners, so an untouched
                            // placeholder fails here with a toast.
                            if (!city.isEmpty()) {
                                user.city = city;
                                if (birthYear != -1) {
                                    user.yearOfBirth = birthYear;
                                    if (!passwordTxt.isEmpty()) {
                                        // An exact string comparison after trimming, so letter
                                        // case matters.
                                        if (password2Txt.equals(passwordTxt)) {

                                            // Device details, the date, the time and the epoch
                                            // milliseconds are stamped only after every check has
                                            // passed.
                                            user.androidVersion = "" + android.os.Build.VERSION.RELEASE;
                                            user.phoneModel = android.os.Build.BRAND + android.os.Build.MODEL;
                                            user.password = passwordTxt;
                                            user.gender = man.isChecked() ? "man" : "woman";
                                            user.date = new SimpleDateFormat("dd.MM.yyy", Locale.US).format(new Date());
                                            user.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                                            user.unixTime = System.currentTimeMillis();

                                            // The dialog cannot be cancelled, so it stays up until
                                            // register(User)'s onPostExecute dismisses it.
                                            progressDialog = new ProgressDialog(this);
                                            progressDialog.setTitle("Yoxlanılır");
                                            progressDialog.setMessage("Zəhmət olmasa gözləyin");
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            register(user);

                                        } else
                                            Toast.makeText(this, "Şifrələr eyni deyil", Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(this, "Şifrə boş ola bilməz", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(this, "Doğum ilini boş ola bilməz", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(this, "Şəhər bölməsi boş ola bilməz", Toast.LENGTH_SHORT).show();

                        } else
                            Toast.makeText(this, "Nik boş ola bilməz", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "Soyad boş ola bilməz", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(this, "Email düzgün deyil", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Email boş ola bilməz", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Ad boş ola bilməz", Toast.LENGTH_SHORT).show();
    }
}
