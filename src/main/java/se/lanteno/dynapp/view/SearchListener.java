/*
 * Forwards search query text from a search widget to a Filterable's filter. Submit and change both
 * filter on the text, and close clears the filter with null.
 */
package se.lanteno.dynapp.view;

import android.support.v7.widget.gd;
import android.support.v7.widget.ge;
import android.widget.Filter;
import android.widget.Filterable;

public class SearchListener implements gd, ge {
	private Filterable filterable;
	
	public SearchListener(Filterable filterable) {
		this.filterable = filterable;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (filterable != null) {
			Filter filter = filterable.getFilter();
			filter.filter(query);
			// Returns true only when a filterable exists to take the query.
			return true;
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (filterable != null) {
			Filter filter = filterable.getFilter();
			filter.filter(newText);
			return true;
		}
		return false;
	}

	@Override
	public boolean onClose() {
		if (filterable != null) {
			Filter filter = filterable.getFilter();
			filter.filter(null);
		}
		// Always returns false, even after clearing the filter.
		return false;
	}
}
