/*
 * Maps numeric weather condition codes to images and names, and fills one forecast row view from a
 * Content item. populate reads fields from the Content and writes them into whichever of the known
 * child views the layout contains. For the condition view it calls weatherIcon. weatherIcon first
 * asks the Theme for an image named by weatherToString, then falls back to the bundled drawable
 * from weatherResource. For every code the two switches give matching results: the string equals
 * the name of the drawable, so both switches must change together.
 */
package se.lanteno.dynapp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.NoValueException;

public class WeatherUtil {
	
	private static final String TAG = WeatherUtil.class.getSimpleName();

	
	/**
	 * Known codes run from 1 to 23, and several share an image: 1 and 16 both give sun, and 9 and
	 * 10 both give rain. Any other code returns -1, which weatherIcon reads as having no bundled
	 * image.
	 */
	public static int weatherResource(int code) {
		switch (code) {
			case 1: return R.drawable.sun;
			case 2: return R.drawable.fair;
			case 3: return R.drawable.partcloud;
			case 4: return R.drawable.cloud;
			case 5: return R.drawable.showers;
			case 6: return R.drawable.showers_thunder;
			case 7: return R.drawable.sleet;
			case 8: return R.drawable.snow;
			case 9: return R.drawable.rain;
			case 10: return R.drawable.rain;
			case 11: return R.drawable.rain_thunder;
			case 12: return R.drawable.sleet;
			case 13: return R.drawable.snow;
			case 14: return R.drawable.snow_thunder;
			case 15: return R.drawable.fog;
			case 16: return R.drawable.sun;
			case 17: return R.drawable.partcloud;
			case 18: return R.drawable.showers;
			case 19: return R.drawable.snow;
			case 20: return R.drawable.sleet_thunder;
			case 21: return R.drawable.snow_thunder;
			case 22: return R.drawable.rain_thunder;
			case 23: return R.drawable.sleet_thunder;
			default: return -1;
		}
	}
	
	/**
	 * Unknown codes return null, and weatherIcon then skips the theme lookup.
	 */
	public static String weatherToString(int code) {
		switch (code) {
			case 1: return "sun";
			case 2: return "fair";
			case 3: return "partcloud";
			case 4: return "cloud";
			case 5: return "showers";
			case 6: return "showers_thunder";
			case 7: return "sleet";
			case 8: return "snow";
			case 9: return "rain";
			case 10: return "rain";
			case 11: return "rain_thunder";
			case 12: return "sleet";
			case 13: return "snow";
			case 14: return "snow_thunder";
			case 15: return "fog";
			case 16: return "sun";
			case 17: return "partcloud";
			case 18: return "showers";
			case 19: return "snow";
			case 20: return "sleet_thunder";
			case 21: return "snow_thunder";
			case 22: return "rain_thunder";
			case 23: return "sleet_thunder";
			default: return null;
		}
	}

	
	/**
	 * The match ignores case, so "Celsius" also gets the Celsius sign. Any other unit, null
	 * included, gives an empty suffix, and the temperature is shown bare.
	 */
	public static String tempSufix(String unit) {
		if ("celsius".equalsIgnoreCase(unit)) return "\u2103";
		else if ("fahrenheit".equalsIgnoreCase(unit)) return "\u2109";
		return "";
	}

	
	
	/**
	 * The "EEE" pattern gives a short weekday name in the default locale. A caller filling many
	 * rows can pass one shared format to the other overload instead.
	 */
	public static void populate(Context context, Theme theme, View child, Content c, String unit) throws ParseException, NoValueException {
		SimpleDateFormat dayformat = new SimpleDateFormat("EEE");
		
		populate(context, theme, child, c, unit, dayformat);
	}

	/**
	 * Each view is optional, and a Content field is read only when its view exists, so a layout
	 * can leave out views whose data is absent. NoValueException can come only from the Content
	 * reads.
	 */
	public static void populate(Context context, Theme theme, View child, Content c, 
			String unit, SimpleDateFormat dayformat) throws ParseException, NoValueException {
		
		TextView dateView = (TextView) child.findViewById(R.id.date);
		ImageView conditionView = (ImageView) child.findViewById(R.id.condition);
		TextView highView = (TextView) child.findViewById(R.id.high);
		TextView lowView = (TextView) child.findViewById(R.id.low);
		TextView precipitationView = (TextView) child.findViewById(R.id.precipitation);
		TextView windView = (TextView) child.findViewById(R.id.wind);
		TextView descView = (TextView) child.findViewById(R.id.description);
		
		// The date string must be year-month-day with dashes. It is reparsed and shown through
		// dayformat. A mismatch throws ParseException, and the views after this one are then left
		// unfilled.
		if (dateView != null)
			dateView.setText(dayformat.format(new SimpleDateFormat("yyyy-MM-dd").parse(c.getString("date"))));
		if (conditionView != null)
			conditionView.setImageDrawable(weatherIcon(context, theme, c.getInt("condition")));
		// The raw high and low strings and the unit suffix are passed as arguments to the format
		// resources.
		if (highView != null)
			highView.setText(context.getResources().getString(R.string.high_format, c.getString("high"), tempSufix(unit)));
		if (lowView != null)
			lowView.setText(context.getResources().getString(R.string.low_format, c.getString("low"), tempSufix(unit)));
		if (precipitationView != null)
			precipitationView.setText(c.getString("precipitation"));
		if (windView != null)
			windView.setText(c.getString("wind"));
		if (descView != null)
			descView.setText(c.getString("description"));
	}

	/**
	 * A non-null themed image wins. If the theme returns null or throws IOException, which is only
	 * logged, the bundled drawable is used. The result is null only when the code is unknown to
	 * both switches.
	 */
	public static Drawable weatherIcon(Context context, Theme theme, int code) {
		String icon = weatherToString(code);
		if (icon != null) {
			try {
				Drawable d = theme.getThemeImage(context, icon);
				if (d != null)
					return d;
			} catch (IOException e) {
				Log.e(TAG, "Could not load image", e);
			}
		}
		
		int res = weatherResource(code);
		if (res != -1)
			return context.getResources().getDrawable(res);
		
		return null;
	}

}
