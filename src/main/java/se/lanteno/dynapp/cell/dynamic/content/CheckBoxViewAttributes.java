/*
 * Adds a two-state button tint to the compound-button styling. The unchecked state uses the theme
 * color with alpha 0x8a, and the checked state uses the checked color with alpha 0xff, both
 * through ColorUtil.replaceAlpha. Each color comes from the key named by "color" or "checkedcolor"
 * in the cell's theme configuration when the Theme has that key, and from "checkbox" or
 * "checkboxChecked" otherwise.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.al;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.util.ColorUtil;

public class CheckBoxViewAttributes extends CompoundButtonViewAttributes {

    public CheckBoxViewAttributes(Context context, final JSONObject cellConfiguration) {
        super(context, cellConfiguration);
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        // The two state sets exclude each other, so every checked state matches exactly one row of
        // this list.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[]{
                ColorUtil.replaceAlpha(getColor(theme), 0x8a),
                ColorUtil.replaceAlpha(getCheckedColor(theme), 0xff)
        };

        ((al) view).setSupportButtonTintList(new ColorStateList(states, colors));
    }

    private int getColor(Theme theme) {
        JSONObject themeConfiguration = getTheme();

        if(themeConfiguration != null) {
            // A missing key gives null and falls back to "checkbox"; a key the Theme lacks, such
            // as {"color": "nope"}, falls back as well.
            String key = themeConfiguration.optString("color", null);
            if(key != null && theme.hasColor(key)) {
                return theme.getColor(key);
            }
        }

        return theme.getColor("checkbox");
    }

    private int getCheckedColor(Theme theme) {
        JSONObject themeConfiguration = getTheme();

        if(themeConfiguration != null) {
            // Resolved the same way as getColor, with "checkboxChecked" as the fallback key.
            String key = themeConfiguration.optString("checkedcolor", null);
            if(key != null && theme.hasColor(key)) {
                return theme.getColor(key);
            }
        }

        return theme.getColor("checkboxChecked");
    }
}
