/*
 * A frame layout that acts as a MenuAnchor. It holds the pixel menu width set while the attributes
 * are applied, and it can add a default icon child.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;

public class MenuAnchorViewGroup extends FrameLayout implements MenuAnchor {

	private int menuWidth;

	public MenuAnchorViewGroup(Context context) {
		super(context);
	}

	public void addDefaultMenuAnchor(Theme theme, JSONObject json) {
		ImageView view = new ImageView(getContext());
		Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_context_menu, null);
		// When the vector resource cannot be loaded, create returns null, and an ImageView with no
		// image is still added.
		if (drawable != null) {
			// mutate keeps the tint from reaching other users of the same drawable resource, and
			// wrap allows DrawableCompat tinting.
			drawable = DrawableCompat.wrap(drawable.mutate());
			DrawableCompat.setTint(drawable, theme.getColor(getColorKey(json)));
			view.setImageDrawable(drawable);
		}
		addView(view);
	}

	private String getColorKey(JSONObject json) {
		// The color key defaults to "tint" when json is null or has no "color" entry.
		String color = "tint";
		if (json != null) {
			color = json.optString("color", "tint");
		}
		return color;
	}

	@Override
	public void setMenuWidth(int menuWidth) {
		this.menuWidth = menuWidth;
	}

	@Override
	public int getMenuWidth() {
		return menuWidth;
	}

}
