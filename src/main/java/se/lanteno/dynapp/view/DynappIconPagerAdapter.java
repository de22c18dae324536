/*
 * Supplies a drawable icon for each pager position at a requested size.
 */
package se.lanteno.dynapp.view;

import android.graphics.drawable.Drawable;

public interface DynappIconPagerAdapter {
    
    Drawable getIcon(int position, int width, int height);
}
