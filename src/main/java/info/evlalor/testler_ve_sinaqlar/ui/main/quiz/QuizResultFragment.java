/*
 * Shows the outcome of a finished quiz from a Result passed as the "result" argument: counts, time
 * and a colour-coded score, plus buttons to go home or open that test's ranking. onCreateView
 * binds the result, loads two banner ads, then shows either a native ad dialog or an interstitial.
 * The stored "intLoaded" flag decides which one and is flipped on every creation, so the two
 * alternate across result screens. onResume installs a key listener on the root view so that back
 * pops two back-stack entries at once. A missing or empty "niklogged" value shows a registration
 * prompt.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.data.model.Result;
import info.evlalor.testler_ve_sinaqlar.ui.login.RegisterActivity;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

public class QuizResultFragment extends Fragment {

    private Result result;
    /**
     * Created only on the interstitial branch of onCreateView. The ad listener reads it when the
     * load finishes.
     */
    InterstitialAd interstitialAd;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_quiz_result, container, false);
        // The arguments must contain a Result under "result". bindResults reads its fields without
        // checks.
        result = getArguments().getParcelable("result");

        bindResults(rootView);

        final AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        final AdView mAdView2 = (AdView) rootView.findViewById(R.id.adView2);


        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest2 = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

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

        // Alternate between a native ad dialog and an interstitial on each result screen
        if(new PrefsStore(getActivity()).getBoolean("intLoaded")){

            // Inflated with no parent because the view becomes the content of an AlertDialog. That
            // dialog is built only after the native ad has loaded.
            final View v = LayoutInflater.from(getActivity()).inflate(R.layout.native_add_test, null);

            NativeExpressAdView adView = (NativeExpressAdView) v.findViewById(R.id.adView);
            AdRequest nativeAdRequest = new AdRequest.Builder().build();

            adView.loadAd(nativeAdRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The screen may have been left while the ad loaded.
                    if (getActivity() != null)
                        new AlertDialog.Builder(getActivity()).setView(v).show();

                }
            });
            // The flag is flipped right away, not after loading. The next result screen therefore
            // takes the interstitial branch even if this ad never loads.
            new PrefsStore(getActivity()).putBoolean("intLoaded", false);

        } else {

            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.int_2));

            // The listener is set before loadInterstitial starts the request so that onAdLoaded is
            // not missed. The ad is shown as soon as it arrives.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();

                }

                @Override
                public void onAdClosed() {
                }
            });

            loadInterstitial();

            new PrefsStore(getActivity()).putBoolean("intLoaded", true);
        }

        if (new PrefsStore(getActivity()).getString("niklogged") == null || new PrefsStore(getActivity()).getString("niklogged").isEmpty()) {

            rootView.findViewById(R.id.warning2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.warning2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getActivity().finishAffinity();
                    else
                        getActivity().finish();
                }
            });
        }

        return rootView;
    }

    /**
     * Only valid after interstitialAd has been created and given its ad unit and listener, as on
     * the else branch of onCreateView.
     */
    private void loadInterstitial() {
        // Load the interstitial ad.

        AdRequest adRequest = new AdRequest.Builder()
                .build();


        interstitialAd.loadAd(adRequest);
    }

    private void bindResults(View view) {
        TextView totalTextView = (TextView) view.findViewById(R.id.total);
        TextView correctTextView = (TextView) view.findViewById(R.id.correct);
        TextView incorrectTextView = (TextView) view.findViewById(R.id.incorrect);
        TextView completedTextView = (TextView) view.findViewById(R.id.completed);
        TextView skippedTextView = (TextView) view.findViewById(R.id.skipped);
        TextView timeTextView = (TextView) view.findViewById(R.id.time_wasted);
        TextView scoreTextView = (TextView) view.findViewById(R.id.result);
        TextView scoreText = (TextView) view.findViewById(R.id.scoreText);
        TextView warning = (TextView) view.findViewById(R.id.warning);


        // Skipped and completed are shown separately. Completed, computed below, counts wrong plus
        // correct answers, so skipped questions are left out of it.
        skippedTextView.setText(String.valueOf(result.skippedCount));
        totalTextView.setText(String.valueOf(result.totalCount) + " test");
        timeTextView.setText(result.duration);
        correctTextView.setText(String.valueOf(result.correctCount));
        incorrectTextView.setText(String.valueOf(result.wrongCount));

        // Each question is worth five points
        int max = result.totalCount * 5;

        // Integer arithmetic gives the 60% threshold. For example, 20 questions give max 100 and a
        // threshold of 60, so a score of 60 is red and 61 is not. With 7 questions, max is 35 and
        // 2100/100 gives 21.
        if (result.score <= 60 * max / 100) {
            scoreTextView.setTextColor(Color.RED);
            scoreText.setTextColor(Color.RED);
        } else {
            // Above the threshold, green needs every question answered correctly. Any miss or skip
            // gives yellow and the near-miss message.
            if (result.correctCount != result.totalCount) {
                scoreText.setTextColor(Color.YELLOW);
                scoreTextView.setTextColor(Color.YELLOW);

                warning.setText("ELA QİYMƏT ALMAĞA BİR ADDIM QALDI!!!");
            } else {
                scoreText.setTextColor(Color.GREEN);
                scoreTextView.setTextColor(Color.GREEN);

                warning.setText("TƏBRİKLƏR SİZ ƏN YÜKSƏK BALI YIĞDINIZ!!!");
            }
        }

        scoreTextView.setText(String.valueOf(result.score) + " bal");
        completedTextView.setText(String.valueOf(result.wrongCount + result.correctCount) + " test");

        view.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Popping with a null name and the inclusive flag clears the whole back stack,
                // which returns to the activity's base content.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        });

        view.findViewById(R.id.total_ratinq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle data = new Bundle();
                    // The key matches the one QuizRatingFragment reads, so the ranking opens for
                    // this test rather than the overall ranking.
                    data.putString("sinagId", result.testId);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    try {
                        // A reflective creation failure is only printed, and the button then does
                        // nothing.
                        Fragment ratingFragment = QuizRatingFragment.class.newInstance();
                        ratingFragment.setArguments(data);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // The entry lets back return from the ranking to this result screen.
                        fragmentTransaction.addToBackStack("QuizListActivity");

                        // Set before replace so the animations apply to this transaction. The last
                        // two play when the entry is popped.
                        fragmentTransaction.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left, R.anim.pull_in_from_left, R.anim.push_out_to_right);

                        fragmentTransaction.replace(R.id.mainContent, ratingFragment).commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
    }

    private boolean backPressed;
    @Override
    public void onResume() {
        super.onResume();

        // onResume can run again after the view is rebuilt, so the listener is attached to the
        // current root view each time.
        if(rootView != null) {
            backPressed = false;
            // The root view must be focusable and focused to receive key events. Without this,
            // back would go to the activity's default handling.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back skips past the quiz screen as well as this one, once per press
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        // Two immediate pops remove this screen's entry and the one beneath it in
                        // a single press.
                        getFragmentManager().popBackStackImmediate();
                        getFragmentManager().popBackStackImmediate();

                        backPressed = true;
                    }
                    // Returning true for every key, including the back ACTION_DOWN, keeps the
                    // activity from also handling back.
                    return true;
                }
            });
        }
    }
}
