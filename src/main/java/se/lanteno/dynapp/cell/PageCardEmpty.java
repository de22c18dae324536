/*
 * An empty page card using the empty_card layout and measuring only its visible children;
 * setFlippable shows both flip and flipback when true and removes both from layout when false.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;

import se.lanteno.dynapp.R;

public class PageCardEmpty extends BasePageCard {

	
	public PageCardEmpty(Context context) {
		super(context);
        setMeasureAllChildren(false);
	}


    protected int getLayout() {
        return R.layout.empty_card;
    }


    public void setFlippable(boolean flippable) {
    	findViewById(R.id.flip).setVisibility(flippable ? VISIBLE : GONE);
    	findViewById(R.id.flipback).setVisibility(!flippable ? GONE : VISIBLE);
    }
}
