package se.lanteno.dynapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ae;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Screen measures and small view helpers.
 */
public final class UI {

    private UI() {
    }

    public static int dpToPx(Context context, double dp) {
        return (int) Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Resources resources, int px) {
        return Math.round(px / resources.getDisplayMetrics().density);
    }

    /**
     * @return the display size in pixels
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @return the height of the action bar in pixels, 56 dp if the theme has none
     */
    public static int actionbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 56);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Frees the drawables of a view tree that is going away: drops background callbacks and
     * removes the children of plain view groups.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * Decode options that sample an image down so that it is not larger than the screen.
     *
     * @param fullSize true to decode the image at its full size
     */
    public static BitmapFactory.Options limitingOptions(DataProvider dataProvider, String name, boolean fullSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (fullSize) {
            return options;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = dataProvider.getInputStream(name);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            IO.closeQuietly(in);
        }
        Point screen = getScreenSize(dataProvider.context);
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= screen.x && bounds.outHeight / (sampleSize * 2) >= screen.y) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        return options;
    }

    public static double resolveScaleFactorToFit(Point pane, int itemWidth) {
        return resolveScaleFactorToFit(pane, itemWidth, 0);
    }

    /**
     * @return the factor that makes a whole number of items, at least one, with the spacing
     * between them fill the width of the pane
     */
    public static double resolveScaleFactorToFit(Point pane, int itemWidth, int spacing) {
        int items = Math.max(1, (pane.x + spacing) / (itemWidth + spacing));
        return (double) (pane.x - (items - 1) * spacing) / items / itemWidth;
    }

    public static void scrollToPosition(ListView list, int position) {
        list.setSelection(position);
    }

    /**
     * Scales a bitmap drawable to the given size; other drawables only get it as bounds.
     */
    public static Drawable resizeDrawable(Resources resources, Drawable drawable, int height, int width) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * Sets the title, in the theme's "title" color, and leaves the subtitle as it is.
     */
    public static void setActionBarTitle(ae activity, Theme theme, String title) {
        activity.setTitle(title);
        Toolbar toolbar = toolbar(activity, theme);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public static void setActionbarTitleAndSubtitle(ae activity, Theme theme, String title, String subtitle) {
        setActionBarTitle(activity, theme, title);
        Toolbar toolbar = toolbar(activity, theme);
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    private static Toolbar toolbar(ae activity, Theme theme) {
        Toolbar toolbar = activity instanceof ActionBarProvider ? ((ActionBarProvider) activity).getActionBarToolbar() : null;
        if (toolbar != null && theme.hasColor("title")) {
            toolbar.setTitleTextColor(theme.getColor("title"));
            toolbar.setSubtitleTextColor(theme.getColor("title"));
        }
        return toolbar;
    }
}
