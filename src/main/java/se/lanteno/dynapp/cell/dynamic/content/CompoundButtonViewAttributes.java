/*
 * Base styling for compound buttons. After the common attributes it sets a font and a text color,
 * each named by a key found in the cell's theme configuration. The font key comes from "font",
 * then "key", then "tableText"; the color key comes from "color", then "key", then "tableText".
 * With no theme configuration, both keys are "tableText". Subclasses call super.apply first and
 * then add their own styling.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

public abstract class CompoundButtonViewAttributes extends ViewAttributes {

    public CompoundButtonViewAttributes(Context context, final JSONObject cellConfiguration) {
        super(context, cellConfiguration);
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        // Throws ClassCastException when the view is not a CompoundButton.
        CompoundButton button = CompoundButton.class.cast(view);
        String fontKey = getFontKey();
        theme.setFont(button, fontKey);
        button.setTextColor(theme.getColor(getTextColorKey()));
    }

    protected String getFontKey() {
        JSONObject themeConfiguration = getTheme();
        String fontKey;
        if (themeConfiguration == null) {
            fontKey = "tableText";
        } else {
            // For example, {"key": "header"} gives font "header" and color "header", while
            // {"font": "small", "key": "header"} gives font "small" and color "header".
            fontKey = themeConfiguration.optString("font", null);
            if (fontKey == null) {
                fontKey = themeConfiguration.optString("key", "tableText");
            }
        }

        return fontKey;
    }

    protected String getTextColorKey() {
        JSONObject themeConfiguration = getTheme();
        String textColor;
        if (themeConfiguration == null) {
            textColor = "tableText";
        } else {
            textColor = themeConfiguration.optString("color", null);
            if (textColor == null) {
                textColor = themeConfiguration.optString("key", "tableText");
            }
        }

        return textColor;
    }
}
