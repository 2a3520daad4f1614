/*
 * Stand-in for the support library's Fragment (android.support.v4.app), written from its callers
 * in this app. Both the real member names and the short names the app calls are here: j() is
 * getActivity, i() getContext, h() getArguments, g(Bundle) setArguments, l() getFragmentManager,
 * a(int) getString. s() is called on resume and c() when the fragment is destroyed: the app
 * releases shared game state there, which must outlive moves to a back-stacked screen or an
 * activity on top.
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

    public FragmentActivity j() {
        return getActivity();
    }

    public Context getContext() {
        return activity;
    }

    public Context i() {
        return getContext();
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Bundle h() {
        return getArguments();
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public FragmentManager getFragmentManager() {
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    public FragmentManager l() {
        return getFragmentManager();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** onResume */
    public void s() {
    }

    /** onDestroy */
    public void c() {
    }
}
