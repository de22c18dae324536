/*
 * Extends the forecast cell with precipitation and wind text, supplying its own layout and adding
 * lookups and styling for the two extra views on top of what WeatherForecastCell does.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;

public class WeatherDetailForecastCell extends WeatherForecastCell {
	private TextView precipitationView;
	private TextView windView;
	

	public WeatherDetailForecastCell(Context context) {
		super(context);
	}


	public WeatherDetailForecastCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public WeatherDetailForecastCell(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}


	protected void findViews() {
		// The extra fields are set here and then used in theme, so theme must run after findViews
		// or these fields are still null.
		super.findViews();
		precipitationView = (TextView) findViewById(R.id.precipitation);
		windView = (TextView) findViewById(R.id.wind);
	}


	protected void theme(Theme theme) {
		super.theme(theme);
		theme.setFont(precipitationView, "tableDetail");
		precipitationView.setTextColor(theme.getColor("tableDetail"));
		theme.setFont(windView, "tableDetail");
		windView.setTextColor(theme.getColor("tableDetail"));
	}


    protected int getLayout() {
        return R.layout.celldetailweatherforecast_layout;
    }
}
