/*
 * Fetches the news in a background AsyncTask and records the viewing time only when a list came
 * back. The list is then shown on the main thread if the fragment is still attached.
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
import info.evlalor.testler_ve_sinaqlar.adapter.NotificationAdapter;
import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.data.model.NewsItem;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;

import java.util.List;

/**
 * The news from the server. Viewing them, once they came, records the time (unix seconds) that the
 * news badge counts from.
 */
public class NotificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.list);
        // Created on the main thread but used from doInBackground, so the time is written off the
        // main thread.
        final DatabaseHelper database = new DatabaseHelper(getActivity());
        new AsyncTask<Void, Void, List<NewsItem>>() {
            @Override
            protected void onPreExecute() {
                rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected List<NewsItem> doInBackground(Void... params) {
                List<NewsItem> news = new ServerApi().getNews("ACCESS_TOKEN");
                if (news != null) {
                    // Dividing the milliseconds by 1000 drops the fraction, so 5,999 ms is stored
                    // as 5 seconds. A null result leaves the earlier time in place, so the badge
                    // keeps counting news that was never shown.
                    database.setLastUpdateViewedTime(System.currentTimeMillis() / 1000);
                }
                return news;
            }

            @Override
            protected void onPostExecute(List<NewsItem> news) {
                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                // Both checks are needed: null news means the fetch failed, and a null activity
                // means the fragment was detached in the meantime.
                if (news != null && getActivity() != null) {
                    listView.setAdapter(new NotificationAdapter(getActivity(), news));
                }
            }
        }.execute();
        return rootView;
    }
}
