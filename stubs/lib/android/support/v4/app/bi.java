// Stand-in for the support library's FragmentPagerAdapter (obfuscated name bi): pages are fragments kept in the manager, detached when off screen.
package android.support.v4.app;

import android.support.v4.view.bk;
import android.view.View;
import android.view.ViewGroup;

public abstract class bi extends bk {
    private final as fm;
    private bj transaction;
    private Fragment primary;

    public bi(as fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    bj transaction() {
        if (transaction == null) {
            transaction = fm.a();
        }
        return transaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The tag uses the position itself, where the library's FragmentPagerAdapter uses
        // getItemId(position); there is no getItemId here to override.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fm.a(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().a(container.getId(), fragment, tag);
        }
        if (fragment != primary) {
            fragment.host().setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().t.detach(((Fragment) object).host());
    }

    /** Only the shown page's fragment puts its items in the options menu. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only menu visibility changes; the library also sets the user-visible hint.
        if (object != primary) {
            if (primary != null) {
                primary.host().setMenuVisibility(false);
            }
            primary = (Fragment) object;
            if (primary != null) {
                primary.host().setMenuVisibility(true);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.t.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
