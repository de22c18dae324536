/*
 * Single-line list cell that supplies the cellsingle_line layout; BaseCell inflates it and themes
 * whichever of the title, subtitle and disclosure indicator it contains.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;

import se.lanteno.dynapp.R;

public class CellSingleLine extends BaseCell {

	public CellSingleLine(Context context) {
		super(context);
	}
	
	public CellSingleLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CellSingleLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected int getLayout() {
		return R.layout.cellsingle_line_layout;	
	}

}
