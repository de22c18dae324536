/*
 * Builds a collection view from JSON by creating an empty CollectionViewGroup and applying the
 * collection attributes with the app theme; no items are added at this point.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class CollectionViewBuilder implements ViewBuilder {

  @Override
  public View createView(CellBuilder builder, Context context, JSONObject view, ViewGroup parent, ViewGroup.LayoutParams params, int position) {
    CollectionViewGroup wrapper = new CollectionViewGroup(context);
    new CollectionViewAttributes(context, view).apply(wrapper, params, ThemeBuilder.getInstance(context));
    return wrapper;
  }

}
