/*
 * Variant of the default list cell that supplies the celldefaultwithouticon layout; BaseCell
 * handles inflation and the theming of the title, subtitle and disclosure indicator.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;

import se.lanteno.dynapp.R;

public class CellDefaultWithoutIcon extends BaseCell {
	
	public CellDefaultWithoutIcon(Context context) {
		super(context);
	}
	
	public CellDefaultWithoutIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CellDefaultWithoutIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected int getLayout() {
		return R.layout.celldefaultwithouticon_layout;	
	}

}
