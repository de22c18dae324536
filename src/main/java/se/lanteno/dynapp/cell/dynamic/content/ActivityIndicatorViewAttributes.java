/*
 * Reads a "style" name from the cell configuration and, on apply, gives an a_2 view an indicator
 * object and a color. apply first runs the common attributes, then casts the view, builds a new
 * indicator for the stored style and sets it, and finally sets the color taken from the Theme
 * under a key found in the cell's theme configuration. The key defaults to "tint". Style matching
 * is an exact string comparison, and a style that matches no name, including an empty one, falls
 * through to a single default choice.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.h.a.a.ab;
import com.h.a.a.ae;
import com.h.a.a.ah;
import com.h.a.a.ak;
import com.h.a.a.an;
import com.h.a.a.ar;
import com.h.a.a.au;
import com.h.a.a.ax;
import com.h.a.a.ba;
import com.h.a.a.bf;
import com.h.a.a.bh;
import com.h.a.a.bj;
import com.h.a.a.bl;
import com.h.a.a.bn;
import com.h.a.a.bo;
import com.h.a.a.bt;
import com.h.a.a.bv;
import com.h.a.a.by;
import com.h.a.a.g;
import com.h.a.a.j;
import com.h.a.a.n;
import com.h.a.a.p;
import com.h.a.a.s;
import com.h.a.a.u;
import com.h.a.a.w;
import com.h.a.a.y;
import com.h.a.a_2;
import com.h.a.d;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

public class ActivityIndicatorViewAttributes extends ViewAttributes {

    /**
     * Empty when the configuration has no "style", because optString falls back to ""; an empty
     * style takes the default branch of createIndicator.
     */
    private final String style;

    public ActivityIndicatorViewAttributes(Context context, final JSONObject cellConfiguration) {
        super(context, cellConfiguration);
        this.style = cellConfiguration.optString("style");
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        // Common attributes go first; the cast below throws ClassCastException when the view is
        // not an a_2.
        super.apply(view, params, theme);
        a_2 indicatorView = a_2.class.cast(view);

        // The JSON theme configuration names the color key and the Theme argument supplies the
        // color; for example, {"color": "accent"} resolves to theme.getColor("accent"), while no
        // theme configuration or no "color" entry uses "tint".
        String colorKey = "tint";
        if(getTheme() != null) {
            colorKey = getTheme().optString("color", "tint");
        }

        // A new indicator instance is created on every apply, so views never share one.
        indicatorView.setIndicator(createIndicator());
        indicatorView.setIndicatorColor(theme.getColor(colorKey));
    }

    /**
     * Compares the style against each name in turn, exactly and case-sensitively, and the first
     * match wins: "pacman" yields new bo(), while "Pacman" or "" matches nothing and yields new
     * s().
     */
    private d createIndicator() {
        return "ballgridpulse".equals(style) ? new p() :
                "ballcliprotate".equals(style) ? new com.h.a.a.d() :
                        "ballcliprotatepulse".equals(style) ? new j() :
                                "squarespin".equals(style) ? new bv() :
                                        "ballcliprotatemultiple".equals(style) ? new g() :
                                                "ballpulserise".equals(style) ? new u() :
                                                        "ballrotate".equals(style) ? new y() :
                                                                "cubetransition".equals(style) ? new ba() :
                                                                        "ballzigzag".equals(style) ? new ax() :
                                                                                "ballzigzagdeflect".equals(style) ? new au() :
                                                                                        "balltrianglepath".equals(style) ? new ar() :
                                                                                                "balltrianglepath".equals(style) ? new ar() :
                                                                                                                "ballscale".equals(style) ? new ab() :
                                                                                                                        "linescale".equals(style) ? new bf() :
                                                                                                                                "linescaleparty".equals(style) ? new bh() :
                                                                                                                                        "ballscalemultiple".equals(style) ? new ae() :
                                                                                                                                                "ballpulsesync".equals(style) ? new w() :
                                                                                                                                                        "ballbeat".equals(style) ? new com.h.a.a.a_2() :
                                                                                                                                                                "linescalepulseout".equals(style) ? new bj() :
                                                                                                                                                                        "linescalepulseoutrapid".equals(style) ? new bl() :
                                                                                                                                                                                "ballscaleripple".equals(style) ? new ah() :
                                                                                                                                                                                        "ballscaleripplemultiple".equals(style) ? new ak() :
                                                                                                                                                                                                "ballspinfadeloader".equals(style) ? new an() :
                                                                                                                                                                                                        "linespinfadeloader".equals(style) ? new bn() :
                                                                                                                                                                                                                "triangleskewspin".equals(style) ? new by() :
                                                                                                                                                                                                                        "pacman".equals(style) ? new bo() :
                                                                                                                                                                                                                                "ballgridbeat".equals(style) ? new n() :
                                                                                                                                                                                                                                        "semicirclespin".equals(style) ? new bt() :
                                                                                                                                                                                                                                                new s();
    }
}
