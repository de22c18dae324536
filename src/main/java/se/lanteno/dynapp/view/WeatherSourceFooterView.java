/*
 * Shows the weather source caption and the last-updated time of a weather Content. Construction
 * inflates the weathersourcefooter layout, caches both text views and applies the theme's table
 * font and color. setWeather binds the sourceCaption field and a view-web action through a
 * ContentBinder built on each call with the stored origin affinity. It then formats lastUpdated
 * for the locale of the current Localization.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;

public class WeatherSourceFooterView extends LinearLayout {
	private static final String TAG = WeatherSourceFooterView.class.getSimpleName();
	private TextView sourceCaptionView;
	private TextView lastUpdatedView;
	private Theme theme;
	/**
	 * Stays UNKNOWN until set, and is passed to the binder on each setWeather call.
	 */
	private ViewAffinity originAffinity = ViewAffinity.UNKNOWN;

	public WeatherSourceFooterView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * With only a Context constructor, this view is created in code rather than inflated from XML
	 * attributes.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.weathersourcefooter, this, true);
		
		setOrientation(VERTICAL);
		findViews();
		// The tag equals the view id of the sourceLink binding in createBinder.
		setTag(TAG);
		theme = ThemeBuilder.getInstance(context);
		theme(theme);
	}
	
	public void setOriginAffinity(ViewAffinity originAffinity) {
		this.originAffinity = originAffinity;
	}
	
	private void findViews() {
		sourceCaptionView = (TextView) findViewById(R.id.sourceCaption);
		lastUpdatedView = (TextView) findViewById(R.id.lastUpdated);
	}
	
	private void theme(Theme theme) {
		if (theme.hasFont("tableDetail")) {
			theme.setFont(lastUpdatedView, "tableDetail");
			theme.setFont(sourceCaptionView, "tableDetail");
		}
		if (theme.hasColor("tableText")) {
			lastUpdatedView.setTextColor(theme.getColor("tableText"));
			sourceCaptionView.setTextColor(theme.getColor("tableText"));
		}
	}
	
	/**
	 * A null weather logs a warning and leaves the earlier text in place. The binder runs before
	 * the timestamp is handled.
	 */
	public void setWeather(Content weather) {
		if (weather == null) {
			Log.w(TAG, "Null weather");
			return;
		}
		ContentBinder binder = createBinder();
		binder.setOriginAffinity(originAffinity);
		binder.bind(getContext(), this, weather);
		
		String lastUpdated = weather.optString("lastUpdated");
		if (lastUpdated != null) {
			// Expects text of the form yyyy-MM-ddTHH:mm:ss with no zone, so the time is read in
			// the device's default time zone. Text after the seconds is ignored by parse.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				Date date = formatter.parse(lastUpdated);
				Locale locale = Localization.instance().getLocale();
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
				// The date and time are formatted in the locale's short styles and passed as the
				// two arguments of the last_updated_format string resource.
				lastUpdatedView.setText(getResources().getString(R.string.last_updated_format, dateFormat.format(date), timeFormat.format(date)));
			} catch (ParseException e) {
				Log.e(TAG, "Could not parse date", e);
				lastUpdatedView.setText("");
			}
		} else {
			lastUpdatedView.setText("");
		}
	}
		
	/**
	 * Built on each setWeather call. A JSONException is logged and the binder keeps only the
	 * bindings added before it.
	 */
	private ContentBinder createBinder() {
		List<Binding> bindings = new ArrayList<Binding>();
		try {
			bindings.add(createBinding("sourceCaption"));
			bindings.add(createBinding(TAG, null, "view-web", "sourceLink"));
			
		} catch (JSONException e) {
			Log.e(TAG, "Could not create bindings", e);
		}
		return new ContentBinder(bindings);
	}

	private Binding createBinding(String key) throws JSONException  {
		return createBinding(key, key, null, null);
	}
	
	/**
	 * A lookup reference object is always built. The literal and parameter objects exist only for
	 * non-null arguments.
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
