/*
 * Detail screen that shows a weather list with a current-conditions view as the list header and a
 * source footer below it. onCreateView takes the base fragment's view, inflates a list into its
 * content area, attaches the header and footer, then calls reloadContent. reloadContent runs again
 * whenever the group changes. Each reload fills the header and footer from the fragment's content
 * object and replaces the adapter with a new WeatherAdapter.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ValueException;

public class WeatherDetailFragment extends DynappBaseFragment {
	private static final String TAG = WeatherDetailFragment.class.getSimpleName();
	private ListView list;
	private WeatherCurrentConditionsView weatherHeader;
	private WeatherSourceFooterView weatherFooter;
	
	/**
	 * Factory that prepares this fragment for an action through prepareFragment, with DETAIL as
	 * its default affinity.
	 */
	public static class Creator implements ViewCreator {
		@Override
		public WeatherDetailFragment create(Action action) {
			return (WeatherDetailFragment) DynappBaseFragment.prepareFragment(new WeatherDetailFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		View content = v.findViewById(R.id.content);
		// Because attachToRoot is true, inflate returns the content view itself, and the list is
		// then found inside it.
		View linkFrame = inflater.inflate(R.layout.list, (ViewGroup) content, true);
    	
    	list = (ListView) linkFrame.findViewById(android.R.id.list);
    	
    	weatherHeader = new WeatherCurrentConditionsView(getActivity());
    	weatherHeader.setOriginAffinity(getOriginAffinity());
    	// AbsListView.LayoutParams is used because the view becomes a ListView header. The
    	// heights, 160 dp here and 80 dp for the footer, are converted to pixels for the screen
    	// density.
    	weatherHeader.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, UI.dpToPx(getActivity(), 160)));
    	int padding = UI.dpToPx(getActivity(), 8);
    	weatherHeader.setPadding(padding, padding, padding, padding);
    	getTheme().setBackgroundColor(getActivity(), weatherHeader, "weatherBackground");
    	// Header and footer are added here, before reloadContent sets an adapter, which older
    	// ListView versions require.
    	list.addHeaderView(weatherHeader);
    	
    	weatherFooter = new WeatherSourceFooterView(getActivity());
    	weatherFooter.setOriginAffinity(getOriginAffinity());
    	weatherFooter.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, UI.dpToPx(getActivity(), 80)));
    	weatherFooter.setPadding(padding, padding, padding, padding);
    	getTheme().setBackgroundColor(getActivity(), weatherFooter, "weatherBackground");
    	list.addFooterView(weatherFooter);
    	
    	reloadContent();
    	return addHeaderAndFooter(v);
    }
	
	/**
	 * The scroll state saved before setAdapter is restored afterwards, so a reload keeps the list
	 * position. If the adapter then reports a boundary marker position other than -1, the list
	 * scrolls to it instead. If the header's setWeather throws, the exception is logged and the
	 * footer is not refreshed, but the adapter is still set.
	 */
	private void reloadContent() {
		Parcelable state = list.onSaveInstanceState(); // Save the list state so it can be restored after setting the adapter
		JSONObject configuration = getConfiguration();
		WeatherAdapter adapter = new WeatherAdapter(getActivity(), configuration, getContentObject(), getContentList(), getOriginAffinity());
		
		try {
			weatherHeader.setWeather(getWeatherContent());
			weatherFooter.setWeather(getWeatherContent());
		} catch (ValueException e) {
			Log.e(TAG, "Could not set weather content", e);
		}
		
		list.setAdapter(adapter);
		list.onRestoreInstanceState(state);
		
		int boundaryMarkerPosition = adapter.getBoundaryMarkerPosition();
		if (boundaryMarkerPosition != -1) {
			UI.scrollToPosition(list, boundaryMarkerPosition);
		}
		configureTableSeparators(list);
	}
	
	/**
	 * The header and footer read the same content object that is passed to the adapter.
	 */
	private Content getWeatherContent() {
		return getContentObject();
	}
	
	/**
	 * Rebuilds the adapter and refills the header and footer after the base class handles the
	 * change.
	 */
	@Override
    public void onGroupChanged(String language) {
    	super.onGroupChanged(language);
    	reloadContent();
    }
}
