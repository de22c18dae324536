/*
 * Serves pager content from a list of MenuItem objects, by position. getItem builds each page
 * fragment from the item's Action through UIBuilderFactory and wires the fragment to the shared
 * ParallaxLayout. getIcon loads the item's icon through a DataProvider and scales it. getPageTitle
 * returns the item's title. The list is stored as given, so getCount follows later changes the
 * caller makes to it.
 */
package se.lanteno.dynapp.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.as;
import android.support.v4.app.bi;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.menu.MenuItem;
import se.lanteno.dynapp.parallax.ParallaxLayout;
import se.lanteno.dynapp.view.DynappBaseFragment;
import se.lanteno.dynapp.view.DynappIconPagerAdapter;

public class TabsAdapter extends bi implements DynappIconPagerAdapter {
    private static final String TAG = TabsAdapter.class.getSimpleName();

    /**
     * Raw list; every element is cast to MenuItem in each accessor, so any other type fails at the
     * cast.
     */
    private List items;
    private Context context;
    private DataProvider dataProvider;
    private ParallaxLayout parallaxLayout;

    public TabsAdapter(Context context, as fm, List items, ParallaxLayout parallaxLayout) {
        super(fm);
        this.context = context;
        this.items = items;
        // One DataProvider per adapter, reused for every icon load.
        this.dataProvider = new DataProvider(context);
        this.parallaxLayout = parallaxLayout;
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is built on every call; nothing is cached here.
        final MenuItem item = (MenuItem) items.get(i);
        final UIBuilderFactory factory = UIBuilderFactory.getInstance(context);

        final Action action = item.build(context, ViewAffinity.CONTAINED, ViewAffinity.CONTAINED);
        DynappBaseFragment dynappBaseFragment = (DynappBaseFragment) factory.createFragment(action);
        dynappBaseFragment.setParallaxListener(parallaxLayout);
        return dynappBaseFragment;
    }

    @Override
    public Drawable getIcon(int i, int width, int height) {
        final MenuItem item = (MenuItem) items.get(i);
        if (!TextUtils.isEmpty(item.getIcon())) {
            try {
                InputStream in = dataProvider.getInputStream(item.getIcon());
                try {
                    Bitmap decoded = BitmapFactory.decodeStream(in);
                    if (decoded == null) {
                        Log.e(TAG, "Could not decode icon");
                        return null;
                    }
                    Bitmap bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
                    return new BitmapDrawable(context.getResources(), bitmap);
                } finally {
                    // Closing sits inside the outer try. An IOException from close is therefore
                    // logged too, and the method then returns null even after a drawable was
                    // built.
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not load icon", e);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MenuItem item = (MenuItem) items.get(position);
        CharSequence title = item.getTitle();

        return title;
    }
}
