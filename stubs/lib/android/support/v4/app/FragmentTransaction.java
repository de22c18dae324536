// Stand-in for the support library's FragmentTransaction (real name), over a platform FragmentTransaction.
package android.support.v4.app;

/**
 * Only add, attach, hide, show, setCustomAnimations and commit exist here; remove, replace and
 * addToBackStack are only on bj.
 */
public class FragmentTransaction {
    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        t.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        t.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        t.attach(fragment.host());
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        t.hide(fragment.host());
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        t.show(fragment.host());
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        t.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public int commit() {
        return t.commit();
    }
}
