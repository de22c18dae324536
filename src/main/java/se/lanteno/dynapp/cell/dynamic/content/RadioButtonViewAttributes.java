/*
 * Tints a radio button from the theme. After the shared compound-button setup, it builds a
 * two-state ColorStateList, with the unchecked color at alpha 138 and the checked color at alpha
 * 255, and sets it as the button tint. Each color comes from a key in the element's theme config
 * when the Theme has that color, and otherwise from a fixed default key.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.bb;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.util.ColorUtil;

public class RadioButtonViewAttributes extends CompoundButtonViewAttributes {

    public RadioButtonViewAttributes(Context context, JSONObject config) {
        super(context, config);
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        // Order matters because ColorStateList picks the first matching entry. A checked button
        // fails the first spec, which requires not checked, and matches the second.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked } // checked
        };

        int uncheckedColor = getColor(theme);
        int checkedColor = getCheckedColor(theme);

        int[] colors = new int[] {
                ColorUtil.replaceAlpha(uncheckedColor, 138),
                ColorUtil.replaceAlpha(checkedColor, 255)
        };

        bb radio = (bb) view;
        radio.setSupportButtonTintList(new ColorStateList(states, colors));
    }

    /**
     * Example: theme config {"color":"accent"} uses accent if the Theme has it. A missing theme
     * config, or a missing or unknown key, falls back to radioButton.
     */
    private int getColor(Theme theme) {
        JSONObject config = getTheme();
        if (config != null) {
            String colorKey = config.optString("color", null);
            if (colorKey != null && theme.hasColor(colorKey)) {
                return theme.getColor(colorKey);
            }
        }

        return theme.getColor("radioButton");
    }

    private int getCheckedColor(Theme theme) {
        JSONObject config = getTheme();
        if (config != null) {
            String colorKey = config.optString("selectedcolor", null);
            if (colorKey != null && theme.hasColor(colorKey)) {
                return theme.getColor(colorKey);
            }
        }

        return theme.getColor("radioButtonSelected");
    }

}
