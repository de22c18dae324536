// Stand-in for the support library's FragmentTransaction (obfuscated name bj).
package android.support.v4.app;

public class bj extends FragmentTransaction {

    bj(android.app.FragmentTransaction t) {
        super(t);
    }

    /** add(containerViewId, fragment, tag) */
    public bj a(int containerViewId, Fragment fragment, String tag) {
        add(containerViewId, fragment, tag);
        return this;
    }

    /** add(fragment, tag), without a container */
    public bj a(Fragment fragment, String tag) {
        t.add(fragment.host(), tag);
        return this;
    }

    /** replace(containerViewId, fragment, tag) */
    public bj b(int containerViewId, Fragment fragment, String tag) {
        t.replace(containerViewId, fragment.host(), tag);
        return this;
    }

    /** remove(fragment) */
    public bj a(Fragment fragment) {
        t.remove(fragment.host());
        return this;
    }

    /** addToBackStack(name) */
    public bj a(String name) {
        t.addToBackStack(name);
        return this;
    }

    /** setCustomAnimations(enter, exit, popEnter, popExit) */
    public bj a(int enter, int exit, int popEnter, int popExit) {
        setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** commit */
    public int b() {
        return commit();
    }

    /** commitAllowingStateLoss */
    public int c() {
        return t.commitAllowingStateLoss();
    }
}
