/*
 * Stand-in for the support library's FragmentManager: puts the view of each committed fragment
 * into its container and keeps a back stack. Commits and popBackStack run on the next turn of the
 * main looper, as in the library; popBackStackImmediate runs at once. A fragment replaced by a
 * back-stacked transaction keeps its state and gets a new view when popped back to; a fragment
 * removed for good (or whose activity ends) gets its onDestroy call. A pop of several
 * entries takes them off in one go and gives a view only to the fragment that ends on top.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    private static class Entry {
        String name;
        int containerId;
        Fragment previous;
    }

    private final FragmentActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Entry> backStack = new ArrayList<>();
    /**
     * One fragment is tracked for the whole activity here, not one per container as in the
     * library, so a replace in any container treats this fragment as the one it replaces.
     */
    private Fragment current;
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public void popBackStack() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                popBackStackImmediate();
            }
        });
    }

    public boolean popBackStackImmediate() {
        if (backStack.isEmpty()) {
            return false;
        }
        Entry entry = backStack.remove(backStack.size() - 1);
        show(entry.containerId, entry.previous, true);
        return true;
    }

    /**
     * Pops back to the entry with that name (or the whole stack for a null name); the inclusive
     * flag pops that entry too.
     */
    public void popBackStack(final String name, final int flags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                if (name != null) {
                    for (int i = backStack.size() - 1; i >= 0; i--) {
                        if (name.equals(backStack.get(i).name)) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) {
                        return;
                    }
                    if ((flags & POP_BACK_STACK_INCLUSIVE) == 0) {
                        index++;
                    }
                } else {
                    index = (flags & POP_BACK_STACK_INCLUSIVE) != 0 ? 0 : backStack.size() - 1;
                }
                popEntries(backStack.size() - Math.max(index, 0));
            }
        });
    }

    /**
     * Pops that many entries in one go: each fragment that leaves gets its onDestroy, and only the
     * one that ends on top gets a view.
     */
    private void popEntries(int count) {
        for (int i = 1; i < count; i++) {
            Entry entry = backStack.remove(backStack.size() - 1);
            leave(entry.containerId, true);
            current = entry.previous;
        }
        if (count > 0) {
            popBackStackImmediate();
        }
    }

    void enqueue(final FragmentTransaction transaction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No commit is checked against saved state here, where the library throws on a
                // commit after onSaveInstanceState; a commit that runs after the activity is
                // destroyed is simply dropped.
                if (activity.isDestroyed()) {
                    return;
                }
                if (transaction.addToBackStack) {
                    Entry entry = new Entry();
                    entry.name = transaction.name;
                    entry.containerId = transaction.containerId;
                    entry.previous = current;
                    backStack.add(entry);
                }
                show(transaction.containerId, transaction.fragment, !transaction.addToBackStack);
            }
        });
    }

    private void show(int containerId, Fragment fragment, boolean destroyCurrent) {
        ViewGroup container = leave(containerId, destroyCurrent);
        current = fragment;
        if (fragment == null) {
            return;
        }
        fragment.activity = activity;
        // savedInstanceState is always null, and no onAttach, onCreate or onStart comes before
        // this call, unlike the library.
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.view = view;
        if (view != null && container != null) {
            container.addView(view);
        }
        if (resumed) {
            fragment.onResume();
        }
    }

    /** Takes the current fragment's view out of its container; destroying it calls its onDestroy. */
    private ViewGroup leave(int containerId, boolean destroyCurrent) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (current != null) {
            if (current.view != null && container != null) {
                container.removeView(current.view);
            }
            current.view = null;
            if (destroyCurrent) {
                current.onDestroy();
            }
        }
        return container;
    }

    void dispatchResume() {
        resumed = true;
        if (current != null) {
            current.onResume();
        }
    }

    /**
     * Fragments get no onPause here, unlike the library, which pauses each resumed fragment with
     * its activity.
     */
    void dispatchPause() {
        resumed = false;
    }

    void dispatchDestroy() {
        if (current != null) {
            current.onDestroy();
        }
        for (Entry entry : backStack) {
            if (entry.previous != null) {
                entry.previous.onDestroy();
            }
        }
    }
}
