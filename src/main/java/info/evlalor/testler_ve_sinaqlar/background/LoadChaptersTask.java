/*
 * Loads all subjects from the local quiz database on a background thread and fills an expandable
 * list with them, each subject grouping its labels. onPreExecute shows the progress bar,
 * doInBackground hands off to loadChapters, and onPostExecute hands off to showChapters, which
 * builds the adapter and hides the bar. The chapters list and the subject-name-to-labels map are
 * written on the worker thread and read later on the main thread. AsyncTask orders those two
 * steps, so showChapters must only run after loadChapters.
 */
package info.evlalor.testler_ve_sinaqlar.background;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import info.evlalor.testler_ve_sinaqlar.adapter.ChapterListAdapter;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.Label;
import info.evlalor.testler_ve_sinaqlar.data.model.Subject;

import java.util.HashMap;
import java.util.List;

public class LoadChaptersTask extends AsyncTask<Void, Void, List<Subject>> {
    /**
     * Set only when the query returned at least one subject; showChapters reads it to build the
     * adapter.
     */
    private List<Subject> chapters;
    /**
     * Maps each subject name to its labels. When two subjects share a name, only the later one's
     * labels are kept.
     */
    private HashMap<String, List<Label>> gradeMap;
    private FragmentActivity activity;
    private ExpandableListView chaptersView;
    private ProgressBar progressBar;

    public LoadChaptersTask(FragmentActivity activity, ExpandableListView chaptersView,
                            ProgressBar progressBar) {
        this.activity = activity;
        this.chaptersView = chaptersView;
        this.progressBar = progressBar;
    }

    protected List<Subject> loadChapters(Void... voids) {
        List<Subject> chapters = null;
        QuizDao quizDatabaseDao = new QuizDao(activity);
        chapters = quizDatabaseDao.getSubjects();
        // An empty result is turned into null, so showChapters treats "no rows" like "no data" and
        // leaves the list without an adapter.
        if (chapters != null && !chapters.isEmpty()) {
            this.gradeMap = new HashMap<>();
            for (Subject subject : chapters) {
                this.gradeMap.put(subject.subjectName, subject.labels);
            }
            this.chapters = chapters;
        } else {
            chapters = null;
        }
        return chapters;
    }

    protected void showChapters(List<Subject> subjects) {
        super.onPostExecute(subjects);
        if (subjects != null) {
            ChapterListAdapter adapter = new ChapterListAdapter(activity, chapters, gradeMap);
            chaptersView.setAdapter(adapter);
        }
        // Hidden whether or not anything was loaded.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<Subject> doInBackground(Void... voids) {
        return loadChapters(voids);
    }

    @Override
    protected void onPostExecute(List<Subject> subjects) {
        showChapters(subjects);
    }
}
