/*
 * Centred cell that only chooses the cellcenter layout; BaseCenterCell handles inflation and the
 * centerTitle and centerSubtitle theming.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;

import se.lanteno.dynapp.R;

public class CenterCell extends BaseCenterCell {
	
	public CenterCell(Context context) {
		super(context);
	}
	
	public CenterCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CenterCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected int getLayout() {
		return R.layout.cellcenter_layout;	
	}

}
