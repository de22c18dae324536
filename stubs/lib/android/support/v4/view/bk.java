// Stand-in for the support library's PagerAdapter (obfuscated name bk).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class bk {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Called by the pager with the page it shows. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Called by the pager after a round of instantiateItem/destroyItem calls. */
    public void finishUpdate(ViewGroup container) {
    }
}
