// Stand-in for the support library's PagerAdapter (real name); the same class as bk.
package android.support.v4.view;

public abstract class PagerAdapter extends bk {
}
