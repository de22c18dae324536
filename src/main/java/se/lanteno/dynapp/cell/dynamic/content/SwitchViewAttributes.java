/*
 * Tints a switch from the theme. After the shared compound-button setup, it builds thumb and track
 * ColorStateLists for the unchecked and checked states and passes each one, with its matching
 * drawable, through the support helper calls. The checked colors come from one theme color, with
 * the thumb at alpha 255 and the track at alpha 128. The unchecked thumb comes from an app color
 * resource, and the unchecked track is black at alpha 97.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.a_2;
import android.support.v7.widget.gr;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.util.ColorUtil;

public class SwitchViewAttributes extends CompoundButtonViewAttributes {

    public SwitchViewAttributes(Context context, JSONObject config) {
        super(context, config);
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        int color = getColor(theme);

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }, // checked
        };

        int[] thumbColors = new int[] {
                a_2.c(view.getContext(), R.color.switch_thumb_unchecked),
                ColorUtil.replaceAlpha(color, 255)
        };

        int[] trackColors = new int[] {
                ColorUtil.replaceAlpha(Color.BLACK, 97),
                ColorUtil.replaceAlpha(color, 128)
        };

        gr sw = (gr) view;
        android.support.v4.b.a.a_2.a(
                android.support.v4.b.a.a_2.f(sw.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        android.support.v4.b.a.a_2.a(
                android.support.v4.b.a.a_2.f(sw.getTrackDrawable()),
                new ColorStateList(states, trackColors));
    }

    /**
     * Uses the theme config's color key when the Theme has that color, and otherwise falls back to
     * toggle. A missing theme config also gives toggle.
     */
    private int getColor(Theme theme) {
        JSONObject config = getTheme();
        if (config != null) {
            String colorKey = config.optString("color", null);
            if (colorKey != null && theme.hasColor(colorKey)) {
                return theme.getColor(colorKey);
            }
        }

        return theme.getColor("toggle");
    }

}
