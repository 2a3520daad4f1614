/*
 * Inflates a fixed layout with no logic. attachToRoot is false because the fragment manager adds
 * the returned view to the container itself.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.evlalor.testler_ve_sinaqlar.R;

/**
 * About the app: a fixed text.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
