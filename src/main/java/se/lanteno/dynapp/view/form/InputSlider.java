/*
 * A form field that lets the user pick a number on a SeekBar between a configured minimum and
 * maximum in configured steps. configure reads decimals, stepvalue, minvalue and maxvalue, and
 * scales the limits by 1/stepvalue so that each step is one integer unit of progress. It also
 * shifts the range so that min sits at progress 0. getProgressString turns progress back into a
 * number and formats it with a US-locale NumberFormat, and that string is both shown next to the
 * slider and returned by getValue. validate always succeeds.
 */
package se.lanteno.dynapp.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.content.Content;

public class InputSlider extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, Field {

    private static final String TAG = InputSlider.class.getSimpleName();

    private TextView label;
    private TextView value;
    private SeekBar seekBar;

    /**
     * After configure these hold the configured limits multiplied by getMultiplier, so they are in
     * progress units rather than real values.
     */
    private int min;
    private int max;

    private double stepValue;

    /**
     * Fixed to Locale.US so the decimal separator is always a dot; the number instance also groups
     * thousands, so 1234 formats as 1,234.
     */
    private NumberFormat dFormat;

    private JSONObject configuration;

    public InputSlider(Context context) {
        super(context);
        dFormat = NumberFormat.getNumberInstance(Locale.US);
        init();
    }

    public InputSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        dFormat = NumberFormat.getNumberInstance(Locale.US);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InputSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dFormat = NumberFormat.getNumberInstance(Locale.US);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_slider_layout, this, true);
        label = (TextView)findViewById(R.id.label);
        value = (TextView)findViewById(R.id.value);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
    }
    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Object getValue() {
        return getProgressString(seekBar.getProgress());
    }

    @Override
    public void setValue(String value) {
        try {
            // Example: stepvalue 0.5 and minvalue 1 give multiplier 2 and a scaled min of 2, so
            // value "2.5" becomes 5 - 2 = progress 3.
            double d = Double.parseDouble(value);
            seekBar.setProgress((int)(d * getMultiplier()) - min); // minus min here because we translate min to 0 position in the progress
        } catch (NumberFormatException e) {
            seekBar.setProgress(0); // set start value in case of parse error. start value is "translated" to min anyway
        }
    }

    @Override
    public void configure(FormHelper formHelper, FormHandler formHandler, JSONObject configuration, Content content) {
        this.configuration = configuration;

        setNumberOfDecimals(configuration.optInt("decimals", 0));
        stepValue = configuration.optDouble("stepvalue", 1);
        max = configuration.optInt("maxvalue", 100);
        min = configuration.optInt("minvalue", 0);
        // Must run before seekBar.setMax and setValue, since both work in scaled units; the
        // compound assignments in setLimits truncate to int, so a step of 0.3 turns maxvalue 100
        // into 333.
        setLimits();

        seekBar.setMax(getMax());
        seekBar.setOnSeekBarChangeListener(this);

        // Comes after setMax because SeekBar clamps progress to its current max, and a larger
        // value set earlier would be cut off.
        setValue(FormHelper.resolveValue(getContext(), configuration.optString("value", ""), content));
        label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
        // Set explicitly because onProgressChanged does not fire when setValue leaves the progress
        // unchanged, which would leave the value text empty.
        value.setText(getProgressString(seekBar.getProgress()));
    }

    private void setNumberOfDecimals(int numberOfDecimals) {
        dFormat.setMinimumFractionDigits(numberOfDecimals);
        dFormat.setMaximumFractionDigits(numberOfDecimals);
    }

    private void setLimits() {
        max *= getMultiplier();
        min *= getMultiplier();
    }

    private int getMax() {
        return max - min;
    }

    private String getProgressString(int progress) {
        // Undoes the shift and the scaling: with min 2 and multiplier 2, progress 3 gives 5 / 2 =
        // 2.5, which is then formatted to the configured number of decimals.
        return dFormat.format((min + progress) / getMultiplier());
    }

    private double getMultiplier() {
        return 1.0 / stepValue;
    }

    @Override
    public void theme(Theme theme) {
        String labelColorName = configuration.optString("labelColor", "formText");
        label.setTextColor(theme.getColor(labelColorName));
        String labelFontName = configuration.optString("labelFont", "formText");
        theme.setFont(label, labelFontName);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value.setText(getProgressString(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
