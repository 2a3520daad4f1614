/*
 * Fetches the tests for one subject and grade from the local quiz database in the background. It
 * then shows them in a list, or reveals an empty-state view when there are none. doInBackground
 * calls loadTests and onPostExecute calls showTests. The subject and grade select the rows, while
 * subjectCode is only handed on to the adapter.
 */
package info.evlalor.testler_ve_sinaqlar.background;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import info.evlalor.testler_ve_sinaqlar.adapter.TestListAdapter;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;

import java.util.List;

public class LoadTestsTask extends AsyncTask<Void, Void, List<NewsItem>> {
    private FragmentActivity activity;
    private ListView listView;
    private TextView emptyView;
    private String subject;
    private String grade;
    private String subjectCode;

    public LoadTestsTask(FragmentActivity activity, ListView listView,
                         TextView emptyView, String subject, String grade, String subjectCode) {
        this.activity = activity;
        this.listView = listView;
        this.subject = subject;
        this.grade = grade;
        this.emptyView = emptyView;
        this.subjectCode = subjectCode;
    }

    protected List<NewsItem> loadTests(Void... voids) {
        QuizDao quizDatabaseDao = new QuizDao(activity);
        // No null or empty check here; showTests handles both cases.
        return quizDatabaseDao.getTests(subject, grade);
    }

    protected void showTests(List<NewsItem> tests)
    {
        super.onPostExecute(tests);
        // Null and empty lists are treated alike. The empty view is only ever made visible, never
        // hidden again, so it must start out hidden.
        if (tests != null && !tests.isEmpty()) {
            TestListAdapter adapter = new TestListAdapter(activity, tests, subjectCode);
            listView.setAdapter(adapter);
        } else {
            // Show empty view
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected List<NewsItem> doInBackground(Void... voids) {
        return loadTests(voids);
    }

    @Override
    protected void onPostExecute(List<NewsItem> tests) {
        showTests(tests);
    }
}
