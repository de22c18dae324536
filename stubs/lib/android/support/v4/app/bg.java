// Stand-in for the support library's FragmentStatePagerAdapter (obfuscated name bg): like bi, but off-screen pages are removed.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class bg extends bi {

    public bg(as fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().a((Fragment) object);
    }
}
