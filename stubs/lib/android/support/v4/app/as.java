// Stand-in for the support library's FragmentManager (obfuscated name as), over a platform FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class as {
    final FragmentManager fm;

    as(FragmentManager fm) {
        this.fm = fm;
    }

    /** findFragmentByTag */
    public Fragment a(String tag) {
        // A platform fragment under this tag that no support fragment made gives null.
        return Fragment.of(fm.findFragmentByTag(tag));
    }

    public Fragment findFragmentByTag(String tag) {
        return a(tag);
    }

    /** beginTransaction */
    public bj a() {
        return new bj(fm.beginTransaction());
    }

    public FragmentTransaction beginTransaction() {
        return a();
    }

    /** executePendingTransactions */
    public boolean b() {
        return fm.executePendingTransactions();
    }

    public boolean executePendingTransactions() {
        return b();
    }

    /** popBackStack */
    public void c() {
        fm.popBackStack();
    }

    /** popBackStack(name, flags) */
    public void a(String name, int flags) {
        fm.popBackStack(name, flags);
    }

    /** getBackStackEntryCount */
    public int e() {
        return fm.getBackStackEntryCount();
    }
}
