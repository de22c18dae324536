/*
 * Holds the text settings shared by text-based views and applies them in apply: gravity from
 * alignment, an optional line limit, font and text color looked up in the Theme by key, and
 * optional initial text. The constructor reads the config once and calls the overridable
 * getGravity, so subclasses can supply their own alignment rules. apply expects a TextView and
 * throws a RuntimeException otherwise.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

public class TextViewAttributes extends ViewAttributes {

    private int gravity;
    private final int maxLines;
    private String text;
    private boolean zoomEnabled;

    public TextViewAttributes(Context context, JSONObject config) {
        super(context, config);
        // Sizes given as -3 are replaced with 0.
        if (getHeight() == -3) {
            setHeight(0);
        }

        if (getWidth() == -3) {
            setWidth(0);
        }

        // This overridable call runs during construction, before any subclass field is assigned,
        // so an override can rely only on its argument.
        gravity = getGravity(config);
        // A missing key gives 0, which apply treats as no limit, so setMaxLines is skipped.
        this.maxLines = config.optInt("maxlines");
        text = config.optString("text", null);
        this.zoomEnabled = config.optBoolean("zoomenabled", false);
    }

    protected int getGravity(JSONObject element) {
        int gravity = Gravity.CENTER_VERTICAL;
        // Example: "right" gives CENTER_VERTICAL | RIGHT. A missing or unknown value such as
        // "justify" keeps CENTER_VERTICAL.
        String align = element.optString("alignment", null);
        if ("left".equals(align)) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else if ("right".equals(align)) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else if ("center".equals(align)) {
            gravity = Gravity.CENTER;
        }
        return gravity;
    }

    /**
     * Prefers the theme's font, then its key, then tableText. Example: theme {"key":"header"}
     * gives header here and also in getTextColorKey.
     */
    public String getFontKey() {
        String fontKey;
        JSONObject theme = getTheme();
        if (theme == null) {
            fontKey = "tableText";
        } else {
            fontKey = theme.optString("font", null);
            if (fontKey == null) {
                fontKey = theme.optString("key", "tableText");
            }
        }
        return fontKey;
    }

    public String getTextColorKey() {
        String textColorKey;
        JSONObject theme = getTheme();
        if (theme == null) {
            textColorKey = "tableText";
        } else {
            textColorKey = theme.optString("color", null);
            if (textColorKey == null) {
                textColorKey = theme.optString("key", "tableText");
            }
        }
        return textColorKey;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        if(!(view instanceof TextView)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }

        TextView textView = (TextView) view;
        textView.setGravity(gravity);

        if (this.maxLines != 0) {
            textView.setMaxLines(maxLines);
        }

        theme.setFont((TextView)view, getFontKey());
        ((TextView)view).setTextColor(theme.getColor(getTextColorKey()));

        // Null or empty text leaves the view's current text in place. Otherwise the configured
        // text is passed through ValueResolver before being set.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(ValueResolver.getValue(view.getContext(), text, null));
        }
    }

    /**
     * The flag is only read and exposed here; this class does not act on it.
     */
    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

}
