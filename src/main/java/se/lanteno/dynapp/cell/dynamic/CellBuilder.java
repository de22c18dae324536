package se.lanteno.dynapp.cell.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * Builds cells and view nodes from their JSON configuration.
 */
public interface CellBuilder {

	/**
	 * Same as createCell with index 0.
	 */
	View createCell(Context ctx, String cellId, ViewGroup parent) throws InvalidCellConfigurationException, NoCellConfigurationException;

	/**
	 * The index is the collection item index the cell shows.
	 */
	View createCell(Context ctx, String cellId, ViewGroup parent, int index) throws InvalidCellConfigurationException, NoCellConfigurationException;

	View createView(Context ctx, JSONObject viewConfig, ViewGroup parent, ViewGroup.LayoutParams lp, int index) throws InvalidCellConfigurationException;

	boolean canCreateCell(String cellId);

	boolean viewHasThemeBackground(String cellId);
}
