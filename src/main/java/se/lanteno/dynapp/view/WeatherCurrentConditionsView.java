/*
 * Shows a weather item's current conditions (condition icon, temperature, wind, precipitation,
 * description and location) in a layout inflated from currentconditions. Construction inflates the
 * layout, caches the child views and applies the theme's fonts, colors and wind and precipitation
 * icons once. After that, setWeather fills the views from a Content object. Call setOriginAffinity
 * before setWeather, because each setWeather call builds a new ContentBinder that is given the
 * stored affinity. That binder binds the location field and a view-web action whose view id is
 * this class's simple name, the same value init sets as this view's tag.
 */
package se.lanteno.dynapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.util.WeatherUtil;

public class WeatherCurrentConditionsView extends LinearLayout {
	private static final String TAG = WeatherCurrentConditionsView.class.getSimpleName();
	private TextView descriptionView;
	private TextView precipitationView;
	private TextView tempView;
	private TextView locationView;
	private ImageView conditionView;
	private TextView windView;
	private ImageView iconPrecipitationView;
	private ImageView iconWindView;
	private Theme theme;
	/**
	 * Stays UNKNOWN until setOriginAffinity is called, and is read only when setWeather builds its
	 * binder.
	 */
	private ViewAffinity originAffinity = ViewAffinity.UNKNOWN;

	public WeatherCurrentConditionsView(Context context) {
		super(context);
		init(context);
	}

	public WeatherCurrentConditionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WeatherCurrentConditionsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * All three constructors share this. Inflating with attachToRoot true makes this layout the
	 * parent of the inflated children, so findViews must run after the inflate, and theme must run
	 * after findViews because it styles the cached views.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.currentconditions, this, true);
		
		setOrientation(VERTICAL);
		// The tag equals the view id given to the sourceLink binding in createBinder.
		setTag(TAG);
		
		findViews();
		theme = ThemeBuilder.getInstance(context);
		theme(theme);
	}
	
	public void setOriginAffinity(ViewAffinity originAffinity) {
		this.originAffinity = originAffinity;
	}
	
	/**
	 * A null weather only logs a warning and leaves the earlier values on screen. Otherwise the
	 * binder fills its bound views first, then fields of the current object are copied in. If
	 * reading current or its condition throws NoValueException, the wind, precipitation,
	 * temperature and description views keep their previous text.
	 */
	public void setWeather(Content weather) throws NoValueException {
		if (weather == null) {
			Log.w(TAG, "Null weather");
			return;
		}
		ContentBinder binder = createBinder();
		binder.setOriginAffinity(originAffinity);
		binder.bind(getContext(), this, weather);
		
		Content currentConditions = weather.getObject("current");
		conditionView.setImageDrawable(WeatherUtil.weatherIcon(getContext(), theme, currentConditions.getInt("condition")));
		
		// A null from optString becomes empty text, so a value left from an earlier call is
		// cleared rather than kept.
		String wind = currentConditions.optString("wind");
		windView.setText(wind == null ? "" : wind);
		
		String precipitation = currentConditions.optString("precipitation");
		precipitationView.setText(precipitation == null ? "" : precipitation);
		
		String temp = currentConditions.optString("temp");
		if (temp != null) {
			// The unit suffix comes from tempUnits on the top-level weather object, not from the
			// current object.
			tempView.setText(temp + WeatherUtil.tempSufix(weather.optString("tempUnits")));
		} else {
			tempView.setText("");
		}
		
		String description = currentConditions.optString("description");
		descriptionView.setText(description == null ? "" : description);
	}
	
	private void findViews() {
		descriptionView = (TextView) findViewById(R.id.description);
		precipitationView = (TextView) findViewById(R.id.precipitation);
		tempView = (TextView) findViewById(R.id.temp);
		locationView = (TextView) findViewById(R.id.location);
		conditionView = (ImageView) findViewById(R.id.condition);
		windView = (TextView) findViewById(R.id.wind);
		iconPrecipitationView = (ImageView) findViewById(R.id.iconprecipitation);
		iconWindView = (ImageView) findViewById(R.id.iconwind);
	}
		
	/**
	 * Each style is applied only when the theme defines it, so anything left unset keeps the
	 * layout's default. The temperature prefers the weatherTemperature font, and gets the
	 * weatherTemperature color only when that font also exists. Without that font it falls back to
	 * the title font with the tableText color.
	 */
	private void theme(Theme theme) {
		if (theme.hasFont("tableDetail")) {
			theme.setFont(descriptionView, "tableDetail");
			theme.setFont(windView, "tableDetail");
			theme.setFont(precipitationView, "tableDetail");
		}
		if (theme.hasFont("weatherTemperature")) {
			theme.setFont(tempView, "weatherTemperature");
			if (theme.hasColor("weatherTemperature")) {
				tempView.setTextColor(theme.getColor("weatherTemperature"));
			}
		} else if (theme.hasFont("title")) {
			theme.setFont(tempView, "title");
			
			if (theme.hasColor("tableText")) {
				tempView.setTextColor(theme.getColor("tableText"));
			}
		}
		if (theme.hasFont("tableText")) {
			theme.setFont(locationView, "tableText");
		}
		if (theme.hasColor("tableText")) {
			precipitationView.setTextColor(theme.getColor("tableText"));
			windView.setTextColor(theme.getColor("tableText"));
			locationView.setTextColor(theme.getColor("tableText"));
			descriptionView.setTextColor(theme.getColor("tableText"));
		}
		
		// A theme image replaces the layout's icon only when it is non-null. Both loads share one
		// try block, so an IOException on the wind icon also skips the precipitation icon.
		try {
			Drawable icon = theme.getThemeImage(getContext(), "iconwind");
			if (icon != null) {
				iconWindView.setImageDrawable(icon);
			}
			
			icon = theme.getThemeImage(getContext(), "iconprecipitation");
			if (icon != null) {
				iconPrecipitationView.setImageDrawable(icon);
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not load image", e);
		}
	}
		
	/**
	 * A new binder is built on every setWeather call. If creating a binding throws JSONException,
	 * the error is logged and the binder gets only the bindings added before the failure, possibly
	 * none.
	 */
	private ContentBinder createBinder() {
		List<Binding> bindings = new ArrayList<Binding>();
		try {
			bindings.add(createBinding("location"));
			// This binding has no reference key, the literal "view-web" and a parameter lookup of
			// sourceLink.
			bindings.add(createBinding(TAG, null, "view-web", "sourceLink"));
			
		} catch (JSONException e) {
			Log.e(TAG, "Could not create bindings", e);
		}
		return new ContentBinder(bindings);
	}

	/**
	 * Shorthand for a plain lookup binding in which the view id and the content key are the same
	 * name.
	 */
	private Binding createBinding(String key) throws JSONException  {
		return createBinding(key, key, null, null);
	}
	
	/**
	 * Each value is wrapped in a JSON object with a type and a value. The reference is always a
	 * lookup object, and with a null reference org.json's put leaves out the value key. The
	 * literal and parameter objects are built only for non-null arguments and are passed as null
	 * otherwise.
	 */
	private Binding createBinding(String viewId, String reference,
			String literal, String parameterLookup) throws JSONException {
		JSONObject ref = new JSONObject();
		ref.put("type", "lookup");
		ref.put("value", reference);
		
		JSONObject lit = null;
		if (literal != null) {
			lit = new JSONObject();
			lit.put("type", "literal");
			lit.put("value", literal);
		}
		
		JSONObject lookup = null;
		if (parameterLookup != null) {
			lookup = new JSONObject();
			lookup.put("type", "lookup");
			lookup.put("value", parameterLookup);
		}
		
		return new Binding(viewId, ref, lit, lookup);
	}
}
