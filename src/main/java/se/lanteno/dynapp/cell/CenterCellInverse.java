/*
 * Centred cell using the cellcenter_invers layout; BaseCenterCell inflates it and applies the same
 * centerTitle and centerSubtitle theme keys as CenterCell.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;

import se.lanteno.dynapp.R;

public class CenterCellInverse extends BaseCenterCell {
	
	public CenterCellInverse(Context context) {
		super(context);
	}
	
	public CenterCellInverse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CenterCellInverse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected int getLayout() {
		return R.layout.cellcenter_invers_layout;	
	}

	
}
