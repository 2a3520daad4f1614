/*
 * Brings local tables in line with the server. AlarmBroadcastReceiver starts this service when an
 * update is due. onHandleIntent asks ServerApi for Detail entries that pair a table name with a
 * version, and compares each one with the version QuizDao has stored. For each changed table it
 * downloads the rows and replaces that table through QuizDao, ProverbDao or WhatIsDao. After the
 * loop it stores a success flag and the current time in PrefsStore. Each intent is handled on the
 * IntentService worker thread, one at a time.
 */
package info.evlalor.testler_ve_sinaqlar.service;

import android.app.IntentService;
import android.content.Intent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.util.NetworkChecker;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.ProverbDao;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.WhatIsDao;
import info.evlalor.testler_ve_sinaqlar.data.model.Detail;
import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;
import info.evlalor.testler_ve_sinaqlar.data.model.Note;
import info.evlalor.testler_ve_sinaqlar.data.model.Question;
import info.evlalor.testler_ve_sinaqlar.data.model.ScoreRecord;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb2;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.WhoWhatWhereCategory;

import java.io.File;
import java.util.List;

public class Updater extends IntentService {

    /**
     * Works depth-first, because File.delete fails on a non-empty directory, so children must go
     * before their parent. The return values of delete are ignored, so any entry that cannot be
     * removed stays without notice.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    public Updater() {
        super("updater");
        // With redelivery on, if the process is killed before onHandleIntent returns, the system
        // restarts the service with the same intent, so an interrupted update runs again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // New API and DAO objects are built for each run; nothing is carried between intents.
        ServerApi server = new ServerApi();
        QuizDao quizDao = new QuizDao(this);
        ProverbDao proverbDao = new ProverbDao(this);
        WhatIsDao whatIsDao = new WhatIsDao(this);
        // A null or empty list ends the run here. Neither update_success nor update_time is
        // written, so the previous timestamp stays.
        List<Detail> details = server.getUpdateData("YOUR_ACCESS_TOKEN");
        if (details != null && !details.isEmpty()) {
            for (Detail detail : details) {
                // Only tables whose server version differs from the local one are refreshed
                if (quizDao.getVersion(detail.name) != detail.version) {
                    // Each table follows the same pattern: fetch, and only on a non-empty result
                    // clear, insert, then record the new version. An empty or null fetch keeps the
                    // old rows and version, so the table is tried again on the next run. Names
                    // not listed here are skipped without recording a version.
                    switch (detail.name) {
                        case "nedir_kimdir_haradir_shekiller":
                            // Unlike the other tables, this fetch passes WhatIsDao's last shown id
                            // instead of 0, yet the whole table is still cleared before the result
                            // is inserted. The list cast is unchecked, so elements of another type
                            // would throw ClassCastException only when the loop reads them.
                            List<Proverb2> pictures = (List<Proverb2>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, whatIsDao.getLastShownId());
                            if (pictures != null && !pictures.isEmpty()) {
                                whatIsDao.clearItems();
                                for (Proverb2 value : pictures) {
                                    whatIsDao.insertItem(value);
                                }
                                // The version is written only after every insert finishes. If the
                                // service dies after the clear but before this line, the stored
                                // version stays old and the table is fetched again on the next
                                // run.
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "nedir_kimdir_haradir_koteqoriyalar":
                            // Categories are fetched from 0 and replaced in WhatIsDao separately
                            // from the pictures above, each under its own version.
                            List<WhoWhatWhereCategory> categories = (List<WhoWhatWhereCategory>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (categories != null && !categories.isEmpty()) {
                                whatIsDao.clearCategories();
                                for (WhoWhatWhereCategory value : categories) {
                                    whatIsDao.insertCategory(value);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "first_menu":
                            // first_menu rows arrive as ScoreRecord objects and go into QuizDao's
                            // menu items.
                            List<ScoreRecord> records = (List<ScoreRecord>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (records != null && !records.isEmpty()) {
                                quizDao.clearMenuItems();
                                for (ScoreRecord value : records) {
                                    quizDao.insertMenuItem(value);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "sinaqlar_siyahi":
                            List<NewsItem> tests = (List<NewsItem>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (tests != null && !tests.isEmpty()) {
                                quizDao.clearTests();
                                for (NewsItem item : tests) {
                                    quizDao.insertTest(item);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "testler_local":
                            List<Question> questions = (List<Question>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (questions != null && !questions.isEmpty()) {
                                quizDao.clearQuestions();
                                for (Question item : questions) {
                                    quizDao.insertQuestion(item);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "atalar_sozlerini_tap_local":
                            List<Proverb> proverbs = (List<Proverb>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (proverbs != null && !proverbs.isEmpty()) {
                                proverbDao.clearProverbs();
                                for (Proverb proverb : proverbs) {
                                    proverbDao.insertProverb(proverb);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "atalar_sozlerini_tap_fenler_local":
                            // These Subject rows go into ProverbDao. The fenler_sinifler Subject
                            // rows below go into QuizDao, so the two Subject sets are stored
                            // separately.
                            List<Subject> proverbCategories = (List<Subject>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (proverbCategories != null && !proverbCategories.isEmpty()) {
                                proverbDao.clearSubjects();
                                for (Subject subject : proverbCategories) {
                                    proverbDao.insertSubject(subject);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }

                            break;
                        case "settings":
                            // These are Note rows, the same type AlarmBroadcastReceiver reads
                            // through QuizDao.getSetting to work out its update interval.
                            List<Note> settings = (List<Note>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);

                            if (settings != null && !settings.isEmpty()) {
                                quizDao.clearSettings();
                                for (Note setting : settings) {
                                    quizDao.insertSetting(setting);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "fenler_sinifler":
                            List<Subject> subjects = (List<Subject>) server.getUpdate("YOUR_ACCESS_TOKEN",
                                    detail.name, 0);
                            if (subjects != null && !subjects.isEmpty()) {
                                quizDao.clearSubjects();
                                for (Subject subject : subjects) {
                                    quizDao.insertSubject(subject);
                                }
                                quizDao.updateVersion(detail.name, detail.version);
                            }
                            break;
                        case "update_images":
                            // Drop cached images so they are downloaded again
                            if (NetworkChecker.getInstance().isOnline(this)) {
                                PicassoTools.clearCache(Picasso.with(this));
                                // deleteRecursively removes the cache directory itself as well as
                                // its contents.
                                deleteRecursively(getCacheDir());
                            }
                            quizDao.updateVersion(detail.name, detail.version);
                            break;
                    }
                }
            }

            // Reached whenever the server list was non-empty, even if every table was already
            // current or some fetches came back empty. update_time is stored in epoch
            // milliseconds.
            PrefsStore prefs = new PrefsStore(this);
            prefs.putBoolean("update_success", true);
            prefs.putLong("update_time", System.currentTimeMillis());
        }
    }
}
