/*
 * Shows a ranking list, either the overall one or one exam's, chosen by whether the arguments
 * carry a "sinagId" string. onCreateView reads that id, loads two banner ads, and, only when the
 * device is online, sets up the headings and calls loadRatings. loadRatings fetches the list from
 * ServerApi on a background thread and fills the ListView through RatingAdapter. When offline, the
 * headings are hidden, an error view is shown and nothing is fetched. A missing or empty stored
 * "niklogged" value shows a warning that leads to RegisterActivity.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.adapter.RatingAdapter;
import info.evlalor.testler_ve_sinaqlar.network.api.ServerApi;
import info.evlalor.testler_ve_sinaqlar.data.model.Setting;
import info.evlalor.testler_ve_sinaqlar.ui.login.RegisterActivity;
import info.evlalor.testler_ve_sinaqlar.util.NetworkChecker;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import java.util.List;

public class QuizRatingFragment extends Fragment {
    private ListView ratingList;
    private ProgressBar progressBar;


    /**
     * Null means the overall ranking. It is set in onCreateView before loadRatings runs and is
     * read later on the background thread.
     */
    private String quizId;

    /**
     * Needs ratingList and progressBar to be assigned first, because onPreExecute and
     * onPostExecute use them on the UI thread.
     */
    private void loadRatings() {
        new AsyncTask<Void,Void,List<Setting>>() {

            @Override
            protected List<Setting> doInBackground(Void... voids) {
                // Overall ranking when no exam id was passed, otherwise the exam's ranking
                if (quizId == null)
                    return new ServerApi().getGlobalRanking("ACCESS_TOKEN_PLACEHOLDER");
                else
                    return new ServerApi().getExamRanking("ACCESS_TOKEN_PLACEHOLDER", quizId);
            }


            @Override
            protected void onPostExecute(List<Setting> ratings) {
                super.onPostExecute(ratings);

                // A null or empty result leaves the list without an adapter; only the progress bar
                // is hidden below.
                if (ratings == null || ratings.isEmpty()) {

                } else {

                    // Placeholder entry for the list header row
                    ratings.add(0, null);
                    // The list is changed in place before it reaches the adapter. For example, 3
                    // fetched entries become 4, with index 0 null.
                    RatingAdapter ratingAdapter = new RatingAdapter(getActivity(),
                            ratings);
                    ratingList.setAdapter(ratingAdapter);

                }
                // Runs on both branches, so the spinner disappears whether or not data arrived.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.quiz_rating_fragment, container, false);
        // Fragments created without arguments get a null id and so the overall ranking.
        Bundle data = getArguments();
        if(data != null)
            quizId = data.getString("sinagId");
        else
            quizId = null;

        final AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        final AdView mAdView2 = (AdView) rootView.findViewById(R.id.adView2);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest2 = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        // The listener only hides the view on failure, so a failed ad takes no space in the
        // layout. Each of the two banners is handled on its own.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }
        });

        mAdView2.loadAd(adRequest2);
        mAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView2.setVisibility(View.GONE);
            }
        });

        ratingList = (ListView) rootView.findViewById(R.id.ratingList);
        TextView sinaqIdText = (TextView) rootView.findViewById(R.id.sinaq_id);

        // When offline, loadRatings is never called, so progressBar stays unassigned and no
        // AsyncTask starts.
        if(NetworkChecker.getInstance().isOnline(getActivity())) {

            // With no exam id, the id label and the second heading are hidden and the main heading
            // gets the overall-ranking text.
            if(quizId == null){
                sinaqIdText.setVisibility(View.GONE);
                ((TextView)rootView.findViewById(R.id.textView8)).setText("Sınaqların ümümi reytinqi");
                rootView.findViewById(R.id.textView9).setVisibility(View.GONE);
            } else {
                sinaqIdText.setText(quizId);
            }
            // Must be assigned before loadRatings, whose onPreExecute shows this view right away.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            loadRatings();

        } else {

            rootView.findViewById(R.id.textView8).setVisibility(View.GONE);
            rootView.findViewById(R.id.textView9).setVisibility(View.GONE);
            rootView.findViewById(R.id.error).setVisibility(View.VISIBLE);
            sinaqIdText.setVisibility(View.GONE);
        }

        // A user counts as not logged in when the stored "niklogged" string is null or empty.
        if (new PrefsStore(getActivity()).getString("niklogged") == null || new PrefsStore(getActivity()).getString("niklogged").isEmpty()) {

            rootView.findViewById(R.id.warning).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.warning).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                    // From API 16, finishAffinity closes every activity below in the same task, so
                    // back from registration cannot return here. Older versions only finish the
                    // current activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getActivity().finishAffinity();
                    else
                        getActivity().finish();
                }
            });
        }

        return rootView;
    }

}
