/*
 * Adds map support to the cell builder by registering a MapViewBuilder under the "map" key at
 * construction.
 */
package se.lanteno.dynapp;

import android.content.Context;

import se.lanteno.dynapp.cell.dynamic.DynappCellBuilder;
import se.lanteno.dynapp.cell.dynamic.content.MapViewBuilder;

public class MapsCellBuilder extends DynappCellBuilder {
    public static final String MAP = "map";

    public MapsCellBuilder(Context context) {
        super(context);
        register(MAP, new MapViewBuilder());
    }
}
