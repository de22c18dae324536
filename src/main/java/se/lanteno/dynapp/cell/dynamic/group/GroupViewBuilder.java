package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;

/**
 * A view builder of a container whose "subviews" are added by GroupViewHelper.
 */
interface GroupViewBuilder {

	ViewGroup createViewGroup(Context context, GroupViewAttributes attributes) throws InvalidCellConfigurationException;

	GroupViewAttributes createGroupAttributes(Context context, JSONObject data) throws InvalidCellConfigurationException;

	ChildAttributes createChildAttributes(Context context, JSONObject child);
}
