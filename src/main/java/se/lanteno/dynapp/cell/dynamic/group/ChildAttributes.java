/*
 * Turns a child's parsed placement settings into layout params for its parent group.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.ViewGroup;

public interface ChildAttributes {

	ViewGroup.MarginLayoutParams createLayoutParams(Context context);

}
