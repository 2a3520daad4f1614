/*
 * Shows the list of tests for one subject and class. The header names and asset images come from
 * the fragment's arguments, and LoadTestsTask fills the list view, or the error view, in the
 * background. Two banner ads hide themselves if they fail to load. Tapping the subject name pops
 * the back stack to the previous screen.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.background.LoadTestsTask;
import info.evlalor.testler_ve_sinaqlar.util.Utils;

public class QuizListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_quiz_list, container, false);

        final AdView adView = (AdView) rootView.findViewById(R.id.adView),
                adView2 = (AdView) rootView.findViewById(R.id.adView2);
        AdRequest adRequest1 = new AdRequest.Builder().build(),
                adRequest2 = new AdRequest.Builder().build();

        adView.loadAd(adRequest1);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });

        adView2.loadAd(adRequest2);
        adView2.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView2.setVisibility(View.GONE);
            }
        });


        // The arguments must carry all five keys. The full subject and class names go to both the
        // header and LoadTestsTask, while the short subject name goes only to the task.
        final Bundle bundle = getArguments();
        String fennTamName = bundle.getString("fenn_tam");
        String sinifTamName = bundle.getString("sinif_tam");
        String imageSubject = bundle.getString("image_subject");
        String imageClass = bundle.getString("image_class");
        String fennQisaName = bundle.getString("fenn_qisa");

        ImageView subjectImageView = (ImageView) rootView.findViewById(R.id.image_subject),
                classImageView = (ImageView) rootView.findViewById(R.id.image_class);
        TextView fennTamView = (TextView) rootView.findViewById(R.id.fenn_tam),
                sinifTamView = (TextView) rootView.findViewById(R.id.sinif_tam),
                errorView = (TextView) rootView.findViewById(R.id.error);
        fennTamView.setText(fennTamName);
        sinifTamView.setText(sinifTamName);
        // Each image is loaded through Utils.loadAssetDrawable by the name given in the arguments.
        subjectImageView.setImageDrawable(Utils.loadAssetDrawable(getActivity(), imageSubject, "proverb", "png"));
        classImageView.setImageDrawable(Utils.loadAssetDrawable(getActivity(), imageClass, "proverb", "png"));

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The task gets both the list and the error view so it can fill one of them when it
        // finishes. This method returns at once without waiting for it.
        new LoadTestsTask(getActivity(), listView, errorView, fennTamName, sinifTamName, fennQisaName).execute();


        fennTamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full subject name also works as a back control.
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }
}
