/*
 * Default list cell that supplies the celldefault layout; BaseCell inflates it and themes the
 * title, subtitle and disclosure indicator when they are present.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;

import se.lanteno.dynapp.R;

public class CellDefault extends BaseCell {
	
	public CellDefault(Context context) {
		super(context);
	}
	
	public CellDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CellDefault(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected int getLayout() {
		return R.layout.celldefault_layout;	
	}

}
