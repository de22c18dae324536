/*
 * Lays out up to four forecast rows inflated from weatherforcast and filled from the forecast list
 * of a weather Content. Each setWeather call clears the earlier rows and rebuilds all of them.
 * Each row is filled by WeatherUtil.populate and then styled with the theme's table fonts and
 * color.
 */
package se.lanteno.dynapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.util.WeatherUtil;

public class WeatherForecastsView extends LinearLayout {
	private static final String TAG = WeatherForecastsView.class.getSimpleName();

	public WeatherForecastsView(Context context) {
		super(context);
	}
	
	public WeatherForecastsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WeatherForecastsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Removing the earlier rows first keeps repeated calls from stacking up rows. If
	 * getObjects("forecast") throws NoValueException, the view is left empty.
	 */
	public void setWeather(Content weather) throws NoValueException {
		removeAllViews();
		populateForecasts(weather);
	}
	
	private void populateForecasts(Content weather) throws NoValueException {
		ContentList forecasts = weather.getObjects("forecast");
		LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Theme theme = ThemeBuilder.getInstance(getContext());
		
		// Show at most four forecasts, with alternating backgrounds
		for (int j = 0; j < Math.min(forecasts.size(), 4); j++) {
			// With six forecasts, j runs from 0 to 3, so rows 0 and 2 get weatherBackground and
			// rows 1 and 3 get weatherBackgroundAlt. With fewer than four, only that many rows
			// appear. attachToRoot is false, so a row is added only after it has been populated.
			View forecast = i.inflate(R.layout.weatherforcast, this, false);
			theme.setBackgroundColor(getContext(), forecast, j % 2 == 0 ? "weatherBackground" : "weatherBackgroundAlt");
			try {
				Content forecastData = forecasts.get(j);
				WeatherUtil.populate(getContext(), theme, forecast, forecastData, weather.getString("tempUnits"));
				themeForecastView(forecast, theme);
				this.addView(forecast);
			} catch (Exception e) {
				Log.e(TAG, "Could not populate forecast", e);
			}
		}
	}
	
	/**
	 * Styles only the date, high and low views. Theme entries that are not defined leave the
	 * layout's styling in place.
	 */
	private void themeForecastView(View view, Theme theme) {
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView high = (TextView) view.findViewById(R.id.high);
		TextView low = (TextView) view.findViewById(R.id.low);
		
		if (theme.hasFont("tableText")) {
			theme.setFont(date, "tableText");
		}
		if (theme.hasFont("tableDetail")) {
			theme.setFont(high, "tableDetail");
			theme.setFont(low, "tableDetail");
		}
		if (theme.hasColor("tableText")) {
			date.setTextColor(theme.getColor("tableText"));
			high.setTextColor(theme.getColor("tableText"));
			low.setTextColor(theme.getColor("tableText"));
		}
	}
}
