/*
 * Loads the menu rows from QuizDao on a background thread and hands them to a MenuItemAdapter on
 * the main thread, with the progress bar shown while the read runs.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.adapter.MenuItemAdapter;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.ScoreRecord;

import java.util.List;

/**
 * The home menu: the first_menu rows, read off the main thread, one header per category.
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.list);
        new AsyncTask<Void, Void, List<ScoreRecord>>() {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground starts, so the bar is visible for
                // the whole read.
                rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected List<ScoreRecord> doInBackground(Void... params) {
                return new QuizDao(getActivity()).getMenuItems();
            }

            @Override
            protected void onPostExecute(List<ScoreRecord> items) {
                // The bar is hidden first, even when the fragment has been detached and no adapter
                // is set.
                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                // A null activity means the fragment was detached while the read ran, and the
                // adapter then has no Context to build on.
                if (getActivity() != null) {
                    listView.setAdapter(new MenuItemAdapter(getActivity(), items));
                }
            }
        }.execute();
        return rootView;
    }
}
