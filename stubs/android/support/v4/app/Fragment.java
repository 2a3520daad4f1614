/*
 * Stand-in for the support library's Fragment (android.support.v4.app), written from its callers
 * in this app. onDestroy is called when the fragment is destroyed, not when a back-stacked screen
 * or an activity on top hides it: the app releases shared game state there, which must outlive
 * such moves.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity activity;
    View view;
    private Bundle arguments;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public FragmentManager getFragmentManager() {
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    /**
     * With no activity set, this and startActivity throw NullPointerException here, where the
     * library throws IllegalStateException for a fragment not attached.
     */
    public String getString(int resId) {
        return activity.getString(resId);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
