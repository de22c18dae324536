/*
 * Reads the common layout and styling keys from a view's JSON (name, height, width, padding,
 * corner radii, theme, clickable) once, in the constructor, and applies them to a concrete View in
 * apply. Sizes and padding are converted through UI.dpToPx when read; corner radii are converted
 * later, when drawables are built. apply sets the layout params and tag, and builds a background
 * from the theme's background, actioncolor and border entries, with the border layered over the
 * background. It then sets padding and clickability. createBorder must run before padding is set,
 * because it widens each padding side and sets the inset used for the combined layer.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.binder.OnClickProxy;

/**
 * Class responsible for all common attributes of the views built.
 */
public abstract class ViewAttributes {

  private static final String TAG = ViewAttributes.class.getSimpleName();
  private String name;
  private int height, width;
  private JSONObject theme;
  private int paddingTop, paddingRight, paddingBottom, paddingLeft;
  private boolean clickable;
  /**
   * Corner radii are kept in dp here and converted to pixels only in cornerRadii.
   */
  private int cornerRadiusTopLeft, cornerRadiusTopRight, cornerRadiusBottomLeft, cornerRadiusBottomRight;
  /**
   * Half the border stroke width in pixels. createBorder writes it, and apply reads it when it
   * insets the background layer under the border.
   */
  private int borderInset;

  public ViewAttributes(Context context, JSONObject json) {
    name = json.optString("name", null);
    height = resolveSize(context, json, "height");
    width = resolveSize(context, json, "width");
    // A padding object gives per-side values, with missing sides at 0. Otherwise a single number
    // is used for all four sides. With neither, every side stays 0.
    JSONObject paddingJson = json.optJSONObject("padding");
    if (paddingJson != null) {
      paddingTop = UI.dpToPx(context, paddingJson.optDouble("top", 0));
      paddingBottom = UI.dpToPx(context, paddingJson.optDouble("bottom", 0));
      paddingLeft = UI.dpToPx(context, paddingJson.optDouble("left", 0));
      paddingRight = UI.dpToPx(context, paddingJson.optDouble("right", 0));
    } else {
      // -1 marks an absent key, so a padding of exactly -1 also leaves all sides at 0.
      double padding = json.optDouble("padding", -1);
      if (padding != -1) {
        paddingTop = paddingBottom = paddingLeft = paddingRight = UI.dpToPx(context, padding);
      }
    }
    // cornerradius may be an object with per-corner values or one number shared by every corner;
    // if it is missing, every radius is 0.
    JSONObject cornerRadius = json.optJSONObject("cornerradius");
    if (cornerRadius == null) {
      cornerRadiusTopLeft = cornerRadiusTopRight = cornerRadiusBottomLeft = cornerRadiusBottomRight =
          json.optInt("cornerradius", 0);
    } else {
      cornerRadiusTopLeft = cornerRadius.optInt("topleft", 0);
      cornerRadiusTopRight = cornerRadius.optInt("topright", 0);
      cornerRadiusBottomLeft = cornerRadius.optInt("bottomleft", 0);
      cornerRadiusBottomRight = cornerRadius.optInt("bottomright", 0);
    }
    theme = json.optJSONObject("theme");
    clickable = json.optBoolean("clickable", false);
  }

  /**
   * Returns pixels for a numeric value, MATCH_PARENT for "fill", WRAP_CONTENT for "wrap", and -3
   * when the key is missing or holds any other string. -3 cannot collide with MATCH_PARENT (-1) or
   * WRAP_CONTENT (-2). getDouble also coerces numeric strings, so "12" is read as 12 dp.
   */
  protected static int resolveSize(Context context, JSONObject json, String key) {
    int size;
    try {
      size = UI.dpToPx(context, json.getDouble(key));
    } catch (JSONException e) {
      try {
        String value = json.getString(key);
        if ("fill".equals(value)) {
          size = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ("wrap".equals(value)) {
          size = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
          size = -3;
        }
      } catch (JSONException e2) {
        size = -3;
      }
    }
    return size;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public JSONObject getTheme() {
    return theme;
  }

  protected void setHeight(int height) {
    this.height = height;
  }

  protected void setWidth(int width) {
    this.width = width;
  }

  /**
   * Builds a stroked outline in the theme's border color (default black, width 0 dp), shaped by
   * the same corner radii as the background. The stroke is centred on the shape edge, so the layer
   * is inset by half the stroke to keep it inside the bounds: a 4 px stroke gives an inset of 2.
   * Every padding side grows by the full stroke width so content does not draw under the border.
   * Only called when theme is non-null.
   */
  private Drawable createBorder(View v, Theme appTheme) {
    String color = "black";
    int width = 0;
    JSONObject border = theme.optJSONObject("border");
    if (border != null) {
      color = border.optString("color", color);
      width = border.optInt("width", width);
    }
    Integer pxWidth = UI.dpToPx(v.getContext(), width);
    borderInset = pxWidth / 2;
    RectShape shape;
    if (hasRoundedCorners()) {
      shape = new RoundRectShape(cornerRadii(v.getContext()), null, null);
    } else {
      shape = new RectShape();
    }
    ShapeDrawable colorDrawable = new ShapeDrawable(shape);
    Paint paint = colorDrawable.getPaint();
    paint.setColor(appTheme.getColor(color, Color.BLACK));
    paint.setStrokeWidth(pxWidth);
    paint.setStyle(Paint.Style.STROKE);

    Drawable[] layers = new Drawable[] { colorDrawable };
    LayerDrawable layerDrawable = new LayerDrawable(layers);
    layerDrawable.setLayerInset(0, borderInset, borderInset, borderInset, borderInset);
    paddingLeft += pxWidth;
    paddingTop += pxWidth;
    paddingRight += pxWidth;
    paddingBottom += pxWidth;
    return layerDrawable;
  }

  /**
   * params must be non-null; this same instance is modified and set on the view. The background
   * branch runs only when the theme has background, border or actioncolor; otherwise the view's
   * existing background is left as it is.
   */
  public void apply(View v, ViewGroup.LayoutParams params, Theme appTheme) {
    params.height = height;
    params.width = width;
    v.setLayoutParams(params);
    v.setTag(name);
    if (theme != null && (theme.has("background") || theme.has("border") || theme.has("actioncolor"))) {
      Drawable background = null;
      Drawable border = null;
      try {
        // StateListDrawable uses the first entry that matches, so the pressed-and-enabled entry is
        // added before the wildcard entry, which matches every state.
        if (theme.has("actioncolor")) {
          StateListDrawable sld = new StateListDrawable();
          background = sld;
          Drawable buttonBackground = appTheme.getBackground(v.getContext(), theme.getString("actioncolor"));
          if (buttonBackground != null) {
            applyCornerRadius(v.getContext(), buttonBackground);
            int[] stateSet = new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled };
            sld.addState(stateSet, buttonBackground);
          } else {
            Log.d(TAG, "Failed to create pressed drawable");
          }
          Drawable baseBackground = appTheme.getBackground(v.getContext(), theme.optString("background"));
          applyCornerRadius(v.getContext(), baseBackground);
          sld.addState(StateSet.WILD_CARD, baseBackground);
        } else if (theme.has("background")) {
          background = appTheme.getBackground(v.getContext(), theme.getString("background"));
          applyCornerRadius(v.getContext(), background);
        }
        if (theme.has("border")) {
          border = createBorder(v, appTheme);
        }
      } catch (JSONException e) {
        background = null;
        Log.e(TAG, "Invalid theme config. Ignoring background!", e);
      }
      Drawable backgroundAndBorder;
      // With both layers present, the background is inset by the same half-stroke as the border,
      // so it ends at the stroke's centre line instead of extending past its outer edge.
      if (background != null && border != null) {
        Drawable[] layers = new Drawable[] { background, border };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, borderInset, borderInset, borderInset, borderInset);
        backgroundAndBorder = layerDrawable;
      } else if (background != null) {
        backgroundAndBorder = background;
      } else if (border != null) {
        backgroundAndBorder = border;
      } else {
        backgroundAndBorder = null;
      }
      UI.setBackground(v, backgroundAndBorder);
    }
    // This runs after createBorder so that the widened padding is the one applied.
    v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    OnClickProxy.setClickable(v, clickable);
  }

  /**
   * Only PaintDrawable backgrounds get rounded corners. When radii are set, any other drawable, or
   * null, stays square and a warning is logged.
   */
  private void applyCornerRadius(Context c, Drawable d) {
    if (hasRoundedCorners()) {
      if (d != null && d instanceof PaintDrawable) {
        PaintDrawable container = (PaintDrawable) d;
        float[] radii = cornerRadii(c);
        container.setCornerRadii(radii);
      } else {
        Log.w(TAG, "Corner radius is only supported when background is a color");
      }
    }
  }

  private boolean hasRoundedCorners() {
    return cornerRadiusTopLeft != 0 || cornerRadiusTopRight != 0 || cornerRadiusBottomLeft != 0 || cornerRadiusBottomRight != 0;
  }

  /**
   * Returns the eight-value array that Android shape APIs expect: an x and a y radius for each
   * corner, going clockwise from top-left, so each converted radius appears twice in a row.
   */
  private float[] cornerRadii(Context c) {
    float topleft = UI.dpToPx(c, cornerRadiusTopLeft);
    float topright = UI.dpToPx(c, cornerRadiusTopRight);
    float bottomright = UI.dpToPx(c, cornerRadiusBottomRight);
    float bottomleft = UI.dpToPx(c, cornerRadiusBottomLeft);
    return new float[] {topleft, topleft, topright, topright, bottomright, bottomright, bottomleft, bottomleft};
  }

  protected String getName() {
    return name;
  }

}
