/*
 * A weather forecast row that names its layout through getLayout, styles its date, high and low
 * text views from the theme's table fonts and colors, and on bind first applies each binding to
 * the child whose tag matches the binding's view name, then hands the content to WeatherUtil. The
 * temperature unit starts as "celsius" and is read only inside bind, so setTempUnits must come
 * before bind to change what is shown.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.util.WeatherUtil;

/**
 * One forecast row: day, condition icon, high and low temperature, filled by WeatherUtil.
 */
public class WeatherForecastCell extends BaseCell implements WeatherCell, BindableView {
	private static final String TAG = WeatherForecastCell.class.getSimpleName();

	private String tempUnits = "celsius";
	/**
	 * If theme runs from the superclass constructor, these view fields must have no initializer,
	 * since Java would run one after super() and overwrite the views just looked up.
	 */
	private TextView dateView;
	private TextView highView;
	private TextView lowView;

	public WeatherForecastCell(Context context) {
		super(context);
	}

	public WeatherForecastCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherForecastCell(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	protected void findViews() {
		dateView = (TextView) findViewById(R.id.date);
		highView = (TextView) findViewById(R.id.high);
		lowView = (TextView) findViewById(R.id.low);
	}

	/**
	 * Runs from the BaseCell constructor, so the views are looked up here first.
	 */
	protected void theme(Theme theme) {
		findViews();
		super.theme(theme);
		// Each font or color is applied only when the theme defines that key, so the layout's own
		// styling stays otherwise; "tableText" colors all three views, including the temperatures.
		if (theme.hasFont("tableText")) {
			theme.setFont(dateView, "tableText");
		}
		if (theme.hasFont("tableDetail")) {
			theme.setFont(highView, "tableDetail");
			theme.setFont(lowView, "tableDetail");
		}
		if (theme.hasColor("tableText")) {
			dateView.setTextColor(theme.getColor("tableText"));
			highView.setTextColor(theme.getColor("tableText"));
			lowView.setTextColor(theme.getColor("tableText"));
		}
	}

	protected int getLayout() {
		return R.layout.cellweatherforecast_layout;
	}

	@Override
	public void setTempUnits(String tempUnits) {
		this.tempUnits = tempUnits;
	}

	/**
	 * Bindings are applied to the views with their tags, then the forecast fields are filled.
	 */
	@Override
	public void bind(ContentBinder binder, List<Binding> bindings, Content content) {
		for (Binding binding : bindings) {
			View view = findViewWithTag(binding.getView());
			// A binding whose tagged view is not in this row is skipped rather than treated as an
			// error.
			if (view != null)
				binder.bindView(getContext(), view, binding, content);
		}
		try {
			WeatherUtil.populate(getContext(), ThemeBuilder.getInstance(getContext()), this, content, tempUnits);
		} catch (ParseException e) {
			Log.e(TAG, "Could not read forecast date", e);
		} catch (NoValueException e) {
			Log.e(TAG, "Incomplete forecast", e);
		}
	}
}
