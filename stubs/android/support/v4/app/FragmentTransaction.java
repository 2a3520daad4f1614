/*
 * Stand-in for the support library's FragmentTransaction: one replace, optionally put on the back
 * stack. Animations are not played.
 */
package android.support.v4.app;

public class FragmentTransaction {

    private final FragmentManager manager;
    int containerId;
    Fragment fragment;
    boolean addToBackStack;
    String name;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction addToBackStack(String name) {
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        this.containerId = containerId;
        this.fragment = fragment;
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    /**
     * Always returns 0, where the library returns the back stack entry's id, or a negative number
     * when the transaction is not added to the back stack.
     */
    public int commit() {
        manager.enqueue(this);
        return 0;
    }
}
