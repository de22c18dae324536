/*
 * Caches a row's value text view and disclosure image, found once by id, so BindingAdapter skips
 * repeated lookups; either may be null.
 */
package se.lanteno.dynapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	final BindingAdapter adapter;
	protected final TextView value;
	protected final ImageView disclosureIndicator;

	public ViewHolder(BindingAdapter adapter, View view) {
		this.adapter = adapter;
	    value = (TextView)view.findViewById(R.id.value);
		disclosureIndicator = (ImageView)view.findViewById(R.id.disclosureIndicator);
	}
}
