/*
 * Shows the category list in a fragment. onCreateView inflates the layout, prepares the ListView,
 * loads the categories through WhatIsDao on a background thread and sets up two banner ads. A
 * progress bar is shown while loading and hidden when the result arrives. The order in
 * onCreateView matters, since the loading task reads rootView and listView.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.category;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.adapter.CategoryListAdapter;
import info.evlalor.testler_ve_sinaqlar.data.database.dao.WhatIsDao;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.WhoWhatWhereCategory;

import java.util.List;

public class CategoryFragment extends Fragment {

    private View rootView;
    private ListView listView;

    /**
     * Each banner loads a default request and, if loading fails, is set to GONE so it takes no
     * space. The two banners are handled independently.
     */
    private void setupAds() {
        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
        final AdView adView2 = (AdView) rootView.findViewById(R.id.adView2);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest2 = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        adView2.loadAd(adRequest2);
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks the view up in rootView, so it works only after onCreateView has assigned it.
     */
    private void setViewVisibility(int id, int visibility) {
        rootView.findViewById(id).setVisibility(visibility);
    }

    private void setupList(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        // Both calls remove the dividers between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    private void loadCategories() {
        new AsyncTask<Void, Object, List<WhoWhatWhereCategory>>() {

            @Override
            protected List<WhoWhatWhereCategory> doInBackground(Void... params) {
                return new WhatIsDao(getActivity()).getCategories();
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs during execute() on the calling thread, so rootView must
                // already be set when loadCategories is called.
                super.onPreExecute();
                setViewVisibility(R.id.progressBar, View.VISIBLE);
            }

            @Override
            protected void onPostExecute(List<WhoWhatWhereCategory> result) {
                super.onPostExecute(result);
                setViewVisibility(R.id.progressBar, View.GONE);
                // A null result leaves the list without an adapter, while the progress bar is
                // still hidden.
                if (result != null) {
                    CategoryListAdapter adapter = new CategoryListAdapter(getActivity(), result);
                    listView.setAdapter(adapter);
                }
            }

        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.www_category_fragment, container, false);
        setupList(rootView);
        loadCategories();
        setupAds();
        return rootView;
    }

}
