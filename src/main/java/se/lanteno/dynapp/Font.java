/*
 * Describes a text style, made of a typeface, a size and optional shadow settings, and builds it
 * from a JSON font description in parseFont. Parsing uses the first entry of a comma-separated
 * family list that resolves, trying the TypefaceLoader first for names containing a dot and then a
 * set of fixed serif, sans-serif and monospace style names. A missing or mistyped size or family
 * falls back to 14 and the default typeface, and shadow dimensions are converted from dp before
 * storing. hasShadow tells callers whether the shadow fields should be applied at all.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Font {
	private final Typeface typeface;
	private final float size;
	private double shadowRadius;
	private String shadowColor;
	private int shadowDx;
	private int shadowDy;

	private static final String TAG = Font.class.getSimpleName();

	/**
	 * 
	 * @param context
	 *            needed for density when converting shadow dimensions
	 * @param typefaces
	 *            typefaces available
	 * @param json
	 *            with font info
	 * @return font with parsed or default font attributes
	 */
	public static Font parseFont(Context context, TypefaceLoader typefaces, JSONObject json) {
		// Defaults used when the JSON lacks or mistypes a field; parse errors are logged, not
		// thrown.
		float size = 14;
		Typeface typeface = Typeface.DEFAULT;
		try {
			size = (float) json.getDouble("size");
		} catch (JSONException e) {
			Log.e(TAG, "Unable to parse font size " + json.optDouble("size"), e);
		}

		try {

			// Spaces are stripped before splitting, so "Foo.ttf, serif" becomes ["Foo.ttf",
			// "serif"], tried in that order.
			String[] families = json.getString("family").replace(" ", "").split(",");
			Typeface found = null;
			for (String family : families) {
				found = getTypeface(typefaces, family);
				if (found != null) break;
			}
			// keep the default typeface when no family matches
			if (found != null) typeface = found;
		} catch (JSONException e) {
			Log.e(TAG, "Unable to parse font family " + json.optString("family"), e);
		}

		// The radius is capped at 25 after conversion. shadowdy defaults to 2 dp and the other two
		// to 0, and a missing shadowcolor stays null, which turns hasShadow off.
		int shadowRadius = Math.min(25, UI.dpToPx(context, json.optDouble("shadowradius", 0.0)));
		String shadowColor = json.optString("shadowcolor", null);
		int shadowDy = UI.dpToPx(context, json.optDouble("shadowdy", 2.0));
		int shadowDx = UI.dpToPx(context, json.optDouble("shadowdx", 0.0));

		// dy is passed before dx, matching the constructor's parameter order.
		return new Font(typeface, size, shadowRadius, shadowColor, shadowDy, shadowDx);
	}

	public Font(Typeface typeface, float size, double shadowRadius, String shadowColor, int shadowDy, int shadowDx) {
		this.typeface = typeface;
		this.size = size;
		this.shadowRadius = shadowRadius;
		this.shadowColor = shadowColor;
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public float getSize() {
		return size;
	}

	/**
	 * Returns null when nothing matches, which lets parseFont try the next family. A dotted name
	 * the loader does not have still falls through to the fixed names. Matching is exact and
	 * case-sensitive: "serif-bold" gives bold serif, but "Serif" gives null.
	 */
	private static Typeface getTypeface(TypefaceLoader typefaces, String family) {
		Typeface typeface = null;
		if (family.contains(".")) {
			typeface = typefaces.get(family);
			if (typeface != null) return typeface;
		}
		if ("sans-serif".equals(family)) {
			typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		} else if ("sans-serif-bold".equals(family)) {
			typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		} else if ("sans-serif-italic".equals(family)) {
			typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		} else if ("sans-serif-bolditalic".equals(family)) {
			typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
		} else if ("serif".equals(family)) {
			typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		} else if ("serif-bold".equals(family)) {
			typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		} else if ("serif-italic".equals(family)) {
			typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
		} else if ("serif-bolditalic".equals(family)) {
			typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
		} else if ("monospace".equals(family)) {
			typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		} else if ("monospace-bold".equals(family)) {
			typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
		} else if ("monospace-italic".equals(family)) {
			typeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
		} else if ("monospace-bolditalic".equals(family)) {
			typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		}
		return typeface;
	}

	/**
	 * Needs both a color and a radius above 0.01, so the default radius of 0 means no shadow.
	 */
	public boolean hasShadow() {
		return shadowRadius > 0.01 && shadowColor != null;
	}

	public String getShadowColor() {
		return shadowColor;
	}

	public double getShadowRadius() {
		return shadowRadius;
	}

	public int getShadowDx() {
		return shadowDx;
	}

	public int getShadowDy() {
		return shadowDy;
	}
}
