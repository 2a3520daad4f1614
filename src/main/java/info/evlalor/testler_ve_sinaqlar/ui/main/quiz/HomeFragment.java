/*
 * Builds a fresh LoadChaptersTask in each onCreateView and hands it the list and progress bar from
 * the new layout. Every time the view is recreated, such as on return from the back stack, the
 * subjects are loaded again.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.background.LoadChaptersTask;

/**
 * Tests by subject: the subjects with their grades, filled by LoadChaptersTask.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        new LoadChaptersTask(getActivity(), (ExpandableListView) rootView.findViewById(R.id.list),
                (ProgressBar) rootView.findViewById(R.id.progressBar)).execute();
        return rootView;
    }
}
