/*
 * Adds grid settings for a CollectionViewGroup to the common view attributes: orientation, row and
 * column counts, and spacing, read from the JSON and passed to the group in apply.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

/**
 * Class for setting collection attributes on the parent view.
 */
public class CollectionViewAttributes extends ViewAttributes {

  private static final String TAG = CollectionViewAttributes.class.getSimpleName();
  private final int orientation;
  private int rows;
  private int columns;
  private int verticalspacing;
  private int horizontalspacing;

  public CollectionViewAttributes(Context context, JSONObject json) {
    super(context, json);
    // an unspecified size becomes 0 for a collection
    if (getHeight() == -3) {
      setHeight(0);
    }
    if (getWidth() == -3) {
      setWidth(0);
    }
    // Only the exact string "vertical" selects vertical; any other value, or a missing key, gives
    // horizontal.
    String orientationString = json.optString("orientation", null);
    // 1 = vertical, 0 = horizontal
    orientation = "vertical".equals(orientationString) ?
        1 : 0;

    JSONObject layout = json.optJSONObject("layout");
    if (layout != null) {
      rows = layout.optInt("rows", 0);
      columns = layout.optInt("columns", 0);
      verticalspacing = layout.optInt("verticalspacing", 0);
      // Spacing is read as whole dp, because optInt truncates fractions, and then converted to
      // pixels.
      verticalspacing = UI.dpToPx(context, verticalspacing);
      horizontalspacing = layout.optInt("horizontalspacing", 0);
      horizontalspacing = UI.dpToPx(context, horizontalspacing);
    }
  }

  @Override
  public void apply(View v, ViewGroup.LayoutParams params, Theme appTheme) {
    super.apply(v, params, appTheme);
    // This check runs after super.apply, so a view of the wrong type has already received the
    // common attributes when the exception is thrown.
    if (!(v instanceof CollectionViewGroup)) {
      throw new RuntimeException("Can not apply " + TAG + " to " + v.getClass().getSimpleName());
    }
    // When neither rows nor columns is given, a horizontal collection gets one row and a vertical
    // one gets one column; the other count stays 0.
    if (columns == 0 && rows == 0) {
      if (orientation == 0) {
        rows = 1;
      } else {
        columns = 1;
      }
    }
    CollectionViewGroup layout = (CollectionViewGroup) v;
    layout.setOrientation(orientation);
    layout.setColumns(columns);
    layout.setRows(rows);
    layout.setHorizontalspacing(horizontalspacing);
    layout.setVerticalspacing(verticalspacing);
  }

}
