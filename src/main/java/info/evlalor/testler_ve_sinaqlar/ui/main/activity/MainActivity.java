/*
 * Hosts the app's main screen: a drawer with six menu entries and a content area whose fragment is
 * swapped by position. setupNavigation builds the drawer and opens position 0. onItemClick maps a
 * position to a fragment class and title, and showFragment clears the back stack and installs a
 * new instance of that class. Toolbar menu items reuse the same onItemClick positions. On creation
 * it also schedules a one-time alarm, starts push registration when Google Play services are
 * available, and loads a new-notification count in the background to show as a badge.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.adapter.NavMenuAdapter;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.util.ImageLoader;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.util.UpdateScheduler;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.WhatIsDao;
import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.data.model.Choice;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb2;
import info.evlalor.testler_ve_sinaqlar.service.AlarmBroadcastReceiver;
import info.evlalor.testler_ve_sinaqlar.service.RegistrationIntentService;
import info.evlalor.testler_ve_sinaqlar.ui.login.LoginActivity;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.AboutFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.ContactFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.MenuFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.NotificationFragment;
import info.evlalor.testler_ve_sinaqlar.ui.main.quiz.QuizRatingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity listens to drawer list clicks itself. The click position is the only key, so the
 * order of choices built in setupNavigation must match the cases in onItemClick.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ListView navList;
    private PrefsStore preferences;
    private BroadcastReceiver receiver;
    /**
     * When true, onItemClick swaps the fragment after a 300 ms timer instead of at once.
     * onOptionsItemSelected clears it around its own calls so toolbar navigation is immediate.
     */
    private boolean delayNavigation;
    private int selectedPosition = -1;

    /**
     * Pops every back-stack entry (null name with POP_BACK_STACK_INCLUSIVE) before replacing
     * mainContent, so each drawer choice starts from an empty stack. The fragment is built by
     * reflection, so the class needs an accessible no-argument constructor. If instantiation
     * fails, the exception is printed and the current fragment stays.
     */
    private void showFragment(Class fragmentClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.mainContent, (Fragment) fragmentClass.newInstance()).commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS. For an error the user can fix,
     * it shows the library's error dialog with request code 9000. In every failing case it returns
     * false, and onCreate falls back to a toast.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i("Services", "Bildirişi");
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i("Services", "This device is not supported for push notifications.");
            }
            return false;
        }
        return true;
    }

    /**
     * drawerLayout has to be assigned before the onItemClick call below, because onItemClick ends
     * by closing the drawer. Position 0 does not read preferences, which is only set further down.
     */
    private void setupNavigation() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // With delayNavigation set, the first screen, MenuFragment at position 0, is shown after
        // the 300 ms timer rather than directly inside onCreate.
        delayNavigation = true;
        onItemClick(null, null, 0, 0);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        TextView name = (TextView) findViewById(R.id.name);
        TextView nik = (TextView) findViewById(R.id.nik);
        TextView friendCode = (TextView) findViewById(R.id.fCode);

        preferences = new PrefsStore(this);

        navList = (ListView) findViewById(R.id.nav_menu);
        navList.setOnItemClickListener(this);
        // Entries are added in the order 0 to 5 that onItemClick switches on. Each Choice carries
        // a drawable id and its label.
        List<Choice> choices = new ArrayList<>();

        Choice choice = new Choice();
        choice.id = R.drawable.home;
        choice.label = "Ana Səhifə";
        choices.add(choice);

        choice = new Choice();
        choice.id = R.drawable.yenilikler;
        choice.label = "Yeniliklər";
        choices.add(choice);

        choice = new Choice();
        choice.id = R.drawable.about;
        choice.label = "Haqqımızda";
        choices.add(choice);

        choice = new Choice();
        choice.id = R.drawable.contacts;
        choice.label = "Əlaqə";
        choices.add(choice);

        choice = new Choice();
        choice.id = R.drawable.yigdigi_bal;
        choice.label = "Ümumi reytinq";
        choices.add(choice);

        // The sixth entry depends on the stored nickname. A non-null niklogged gives a logout
        // entry and shows name and nickname; otherwise it gives a login entry and the guest label,
        // with the name hidden.
        choice = new Choice();
        if (preferences.getString("niklogged") != null) {
            choice.id = R.drawable.logout;
            choice.label = "Hesabdan çıx";
            name.setText(preferences.getString("ufname"));
            nik.setText(preferences.getString("niklogged"));
        } else {
            choice.label = "Daxil ol";
            nik.setText("Qonaq");
            name.setVisibility(View.GONE);
            choice.id = R.drawable.log_in;
        }

        // A negative stored friend code triggers generating one. 10000000 plus nextInt(9000000)
        // gives 10000000 to 18999999; for example, a draw of 42 yields 10000042. It is saved so
        // later launches show the same code.
        long f_code = preferences.getLong("fr_code");
        if (f_code < 0) {
            f_code = 10000000 + new Random().nextInt(9000000);
            new PrefsStore(this).putLong("fr_code", f_code);
        }
        friendCode.setText(f_code + "");

        // Added last so it sits at position 5.
        choices.add(choice);
        NavMenuAdapter adapter = new NavMenuAdapter(this, choices);
        navList.setAdapter(adapter);
    }

    /**
     * Runs off the main thread. It reads four items through WhatIsDao and caches each item's
     * picture by a URL built from its id and short picture name. It then asks ServerApi for the
     * number of updates newer than the last-viewed time stored in DatabaseHelper.
     */
    public void loadNotifications() {
        new AsyncTask<Void, Object, Long>() {
            List<Proverb2> proverb2List;

            @Override
            protected Long doInBackground(Void... params) {
                proverb2List = new WhatIsDao(MainActivity.this).getItems(4);
                if (proverb2List != null) {
                    for (Proverb2 proverb2 : proverb2List) {
                        ImageLoader.cacheImage(MainActivity.this, "http://media.example/pics/nedir_kimdir_haradir/" + proverb2.id + "-" + proverb2.pictureNameShort + ".jpg");
                    }
                }

                String accessToken = "ACCESS_TOKEN";
                long lastUpdateViewedTime = new DatabaseHelper(MainActivity.this).getLastUpdateViewedTime();
                return new ServerApi().getNewCount(accessToken, lastUpdateViewedTime);
            }

            @Override
            protected void onPostExecute(Long newNotifCount) {
                super.onPostExecute(newNotifCount);
                // The badge and its icon are only made visible here for a positive count. A count
                // of zero leaves them as the layout set them.
                if (newNotifCount > 0) {
                    findViewById(R.id.notifCount).setVisibility(View.VISIBLE);
                    findViewById(R.id.notifIcon).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.notifCount)).setText(newNotifCount + "");
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise performs the normal back action.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is initialized before super.onCreate and before the layout is inflated.
        FacebookSdk.sdkInitialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupNavigation();

        // The alarm_trigger flag makes scheduling happen once. The first launch schedules
        // AlarmBroadcastReceiver with 3000 and stores true; later launches skip it.
        if (!new PrefsStore(this).getBoolean("alarm_trigger")) {
            UpdateScheduler.scheduleAlarm(this, 3000, AlarmBroadcastReceiver.class);
            new PrefsStore(this).putBoolean("alarm_trigger", true);
        }

        // Created here so it exists before the first onResume registers it. Its onReceive does
        // nothing with the broadcast.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        //Check status of Google Play Service
        if (checkPlayServices()) {
            // Register this device for push notifications
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else {
            Toast.makeText(this, "Google Play Servisləri aktiv deyil. " +
                    "Bildiriş funksiyası işləməyəcəkdir", Toast.LENGTH_SHORT).show();
        }

        // Tapping the badge icon opens position 1, the updates screen, then hides icon and count
        // and resets the count text to 0.
        findViewById(R.id.notifIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(null, null, 1, 0);
                findViewById(R.id.notifIcon).setVisibility(View.INVISIBLE);
                findViewById(R.id.notifCount).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.notifCount)).setText("0");
            }
        });

        //Load new Notification count...
        loadNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // fragmentClass stays null for any position above 5, so such a click only sets the default
        // app-name title and closes the drawer.
        Class fragmentClass = null;
        String title = getString(R.string.app_name);

        switch (position) {
            case 0:
                fragmentClass = MenuFragment.class;
                title = getString(R.string.app_name);
                break;
            case 1:
                fragmentClass = NotificationFragment.class;
                title = "Yeniliklər";
                break;
            case 2:
                fragmentClass = AboutFragment.class;
                title = "Haqqımızda";
                break;
            case 3:
                fragmentClass = ContactFragment.class;
                title = "Əlaqə";
                break;
            case 4:
                fragmentClass = QuizRatingFragment.class;
                title = "Ümumi reytinq";
                break;
            // Position 5 returns early in both branches, so the title is kept and the drawer is
            // not closed here. It reads preferences, which setupNavigation assigns.
            case 5:
                if (preferences.getString("niklogged") != null) {
                    new AlertDialog.Builder(this).setTitle("Hesabdan çıx").setMessage("Hesabdan çıxılsın?")
                            .setPositiveButton("Bəli", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logging out stores null for niklogged and relaunches
                                    // MainActivity so setupNavigation rebuilds the login entry. It
                                    // then clears the old task: finishAffinity from API 16 on, or
                                    // just finish before it.
                                    new PrefsStore(MainActivity.this).putString("niklogged", null);
                                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity();
                                    } else {
                                        finish();
                                    }
                                }
                            }).setNegativeButton("Xeyr", null)
                            .show();
                    return;
                } else {
                    //Daxil ol...
                    startActivity(new Intent(this, LoginActivity.class));
                }
                return;
        }

        try {
            setTitle(title);
            if (fragmentClass != null) {
                if (delayNavigation) {
                    // The final copy is needed because the timer's anonymous class captures it.
                    // onTick is empty, so only onFinish after 300 ms matters.
                    final Class pending = fragmentClass;
                    new CountDownTimer(300, 100) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            showFragment(pending);
                        }
                    }.start();
                } else {
                    showFragment(fragmentClass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Close Drawer if open
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean handled = true;
        // Toolbar items map to drawer positions 0, 2, 3 and 4. delayNavigation is set false before
        // the call so the fragment changes at once, then back to true for later drawer clicks.
        // Unknown ids go to the superclass and its result is returned.
        delayNavigation = false;
        if (id == R.id.home) {
            onItemClick(null, null, 0, 0);
            delayNavigation = true;
        } else if (id == R.id.about) {
            onItemClick(null, null, 2, 0);
            delayNavigation = true;
        } else if (id == R.id.contact) {
            onItemClick(null, null, 3, 0);
            delayNavigation = true;
        } else if (id == R.id.totalRating) {
            onItemClick(null, null, 4, 0);
            delayNavigation = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Paired with registration in onResume. unregisterReceiver expects the receiver to be
        // registered, which the onResume/onPause pairing keeps.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for the registration-complete broadcast.
        registerReceiver(receiver, new IntentFilter("registrationComplete"));

    }
}
