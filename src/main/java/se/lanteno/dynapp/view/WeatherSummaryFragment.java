/*
 * Summary screen pairing a current-conditions view with a forecasts view, both found in the
 * weathersummary layout inflated into the base fragment's content area. onCreateView fills both
 * once through loadContent, which runs again on each group change. Both views read the same
 * content object, and each view's failure is caught and logged on its own.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.content.ValueException;

public class WeatherSummaryFragment extends DynappBaseFragment {
	private static final String TAG = WeatherSummaryFragment.class.getSimpleName();
	private WeatherForecastsView forecastsView;
	private WeatherCurrentConditionsView currentConditionsView;
	
	public static class Creator implements ViewCreator {
		@Override
		public WeatherSummaryFragment create(Action action) {
			return (WeatherSummaryFragment) DynappBaseFragment.prepareFragment(new WeatherSummaryFragment(), action);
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
		// With attachToRoot true, inflate returns the content view itself, so content must be a
		// FrameLayout for this cast.
		FrameLayout forecastsFrame = (FrameLayout) inflater.inflate(R.layout.weathersummary, (ViewGroup) content, true);
		forecastsView = (WeatherForecastsView) forecastsFrame.findViewById(R.id.forecasts);
    	currentConditionsView = (WeatherCurrentConditionsView) forecastsFrame.findViewById(R.id.currentConditions);
    	ThemeBuilder.getInstance(getActivity()).setBackgroundColor(getActivity(), forecastsFrame, "weatherBackground");
    	loadContent();
    	return addHeaderAndFooter(v);
    }
	
	/**
	 * A null content object leaves both views as they were. A ValueException from the current
	 * conditions is caught before the forecasts are filled, so the forecasts still appear.
	 */
	public void loadContent() {
		Content weather = getContentObject();
		if (weather == null) {
			return;
		}
		try {
			currentConditionsView.setWeather(weather);
		} catch (ValueException e) {
			Log.e(TAG, "Could not set current weather conditions", e);
		}
		try {
			forecastsView.setWeather(weather);
		} catch (NoValueException e) {
			Log.e(TAG, "Could not set weather forecasts", e);
		}
	}
	
	/**
	 * Refills both views after the base class handles the change. The forecasts view clears its
	 * old rows before adding new ones.
	 */
	@Override
    public void onGroupChanged(String language) {
    	super.onGroupChanged(language);
    	loadContent();
    }
}
