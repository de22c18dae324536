// Stand-in for the support library's ViewPager.OnPageChangeListener (obfuscated name du).
package android.support.v4.view;

public interface du {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
