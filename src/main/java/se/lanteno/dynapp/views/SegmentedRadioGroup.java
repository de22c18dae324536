/*
 * Styles the child buttons of a RadioGroup as one joined segmented control. The first, middle and
 * last children get shape drawables suited to their position (left/middle/right when horizontal,
 * top/middle/bottom when vertical), and a lone child gets the default shape. Each background is a
 * state list: a filled shape when checked and an outlined one when not, with the button's icon, if
 * any, layered on top and tinted to match the text. Colors come from the theme at construction.
 * updateBackground runs from onFinishInflate and can be called again after children change.
 */
package se.lanteno.dynapp.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;

public class SegmentedRadioGroup extends RadioGroup {
    /**
     * One dp in pixels, used both as the stroke width and as the negative margin that overlaps
     * neighbouring segments.
     */
    private int oneDP;
    private int tintColor;
    private int checkedTextColor = Color.WHITE;

    public SegmentedRadioGroup(Context context) {
        super(context);
        init();
    }

    private void init() {
        oneDP = UI.dpToPx(getContext(), 1);

        final Theme theme = ThemeBuilder.getInstance(getContext());
        // The "title" color becomes the fill, outline and unchecked text color, and "tint" becomes
        // the checked text color.
        tintColor = theme.getColor("title");
        checkedTextColor = theme.getColor("tint");
    }

    public void updateBackground() {
        int count = super.getChildCount();

        // With no children nothing happens.
        if (count > 1) {
            View view1 = getChildAt(0);
            LayoutParams oldLayout1 = (LayoutParams) view1.getLayoutParams();
            // The new params keep only width, height and weight; any other attributes of the old
            // params are dropped.
            LayoutParams newLayout1 = new LayoutParams(oldLayout1.width, oldLayout1.height, oldLayout1.weight);

            if (getOrientation() == HORIZONTAL) {
                // A margin of -1 dp makes this child's edge stroke overlap the next child's, so
                // neighbours share one 1 dp line instead of showing 2 dp. The last child keeps its
                // params as they were.
                newLayout1.setMargins(0, 0, -oneDP, 0);
            } else {
                newLayout1.setMargins(0, 0, 0, -oneDP);
            }

            view1.setLayoutParams(newLayout1);

            if (getOrientation() == HORIZONTAL) {
                updateBackground(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);
            } else {
                updateBackground(getChildAt(0), R.drawable.radio_checked_top, R.drawable.radio_unchecked_top);
            }

            // Middle children exist only when there are three or more. With four children, indices
            // 1 and 2 take the middle shapes, and with two only the left and right shapes are
            // used.
            for (int index = 1; index < count - 1; ++index) {
                if (getOrientation() == HORIZONTAL) {
                    updateBackground(getChildAt(index), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);
                } else {
                    updateBackground(getChildAt(index), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle_vertical);
                }
                View view = getChildAt(index);

                LayoutParams oldLayout = (LayoutParams) view.getLayoutParams();
                LayoutParams newLayout = new LayoutParams(oldLayout.width, oldLayout.height, oldLayout.weight);

                if (getOrientation() == HORIZONTAL) {
                    newLayout.setMargins(0, 0, -oneDP, 0);
                } else {
                    newLayout.setMargins(0, 0, 0, -oneDP);
                }

                view.setLayoutParams(newLayout);
            }

            if (getOrientation() == HORIZONTAL) {
                updateBackground(getChildAt(count - 1), R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);
            } else {
                updateBackground(getChildAt(count - 1), R.drawable.radio_checked_bottom, R.drawable.radio_unchecked_bottom);
            }
        } else if (count == 1) {
            updateBackground(getChildAt(0), R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void updateBackground(View view, int drawableIdChecked, int drawableIdUnchecked) {
        // Pressed is listed first, so a pressed button shows gray whether or not it is checked.
        // Otherwise unchecked text uses tintColor and checked text uses checkedTextColor.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
                },
                new int[]{
                        Color.GRAY,
                        tintColor,
                        checkedTextColor
                }
        );

        // Each child must be a Button, or this cast fails.
        Button button = (Button) view;
        button.setTextColor(colorStateList);

        Drawable icon = null;
        if (view instanceof SegmentedRadioButton) {
            icon = ((SegmentedRadioButton) view).getIcon();
        }

        final Resources resources = getResources();
        // mutate() gives each view its own drawable state, so the setColor and setStroke calls
        // below do not recolor other users of the same resource. Both resources must be
        // GradientDrawable shapes for those casts.
        Drawable checked = resources.getDrawable(drawableIdChecked).mutate();
        Drawable unChecked = resources.getDrawable(drawableIdUnchecked).mutate();

        ((GradientDrawable) checked).setColor(tintColor);
        ((GradientDrawable) unChecked).setStroke(oneDP, tintColor);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Each state gets its own tinted copy of the icon, in the same color as that state's text.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, addIcon(unChecked, icon, tintColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, addIcon(checked, icon, checkedTextColor));

        UI.setBackground(view, stateListDrawable);
    }

    /**
     * Returns the shape unchanged when there is no icon. A non-bitmap icon is layered on top
     * untinted.
     */
    private Drawable addIcon(Drawable checked, Drawable icon, int tintColor) {
        if (icon != null) {
            if (icon instanceof BitmapDrawable) {
                icon = tint((BitmapDrawable) icon, tintColor);
            }

            checked = new LayerDrawable(new Drawable[]{checked, icon});
        }
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap through an SRC_ATOP filter. The color replaces
     * every visible pixel while each pixel keeps its alpha, giving a solid-colored silhouette. A
     * new bitmap is made on every call.
     */
    private Drawable tint(BitmapDrawable spinner, int color) {
        final Bitmap source = spinner.getBitmap();

        Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dest);

        final Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);

        final BitmapDrawable drawable = new BitmapDrawable(getResources(), dest);
        // Copies the source's bounds and centre gravity so the tinted copy sits where the original
        // would.
        drawable.setBounds(spinner.getBounds());
        drawable.setGravity(Gravity.CENTER);

        return drawable;
    }
}
