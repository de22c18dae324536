package se.lanteno.dynapp.cell.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * Builds one view node of the configured "type". The index is the collection item index; groups
 * pass it on to their children.
 */
public interface ViewBuilder {

	View createView(CellBuilder cellBuilder, Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int index) throws InvalidCellConfigurationException;
}
