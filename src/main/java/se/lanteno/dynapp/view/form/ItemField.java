/*
 * A read-only form row that shows a label and a value text from the inflated item_layout.
 * configure resolves both strings from the JSON configuration against the given Content, and
 * getValue and setValue read and write the value text. validate always succeeds. theme applies
 * colors and fonts with itemLabel and itemValue as the default theme keys, which each field's
 * configuration can override.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.content.Content;

public class ItemField extends RelativeLayout implements Field {

    private TextView label;
    private TextView value;

    /**
     * Set in configure and read by theme, so theme must be called after configure.
     */
    private JSONObject configuration;

    public ItemField(Context context) {
        super(context);
        init();
    }

    public ItemField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_layout, this, true);
        label = (TextView) findViewById(R.id.label);
        value = (TextView) findViewById(R.id.value);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public String getValue() {
        return value.getText().toString();
    }

    @Override
    public void setValue(String value) {
        this.value.setText(value);
    }

    @Override
    public void configure(FormHelper formHelper, FormHandler formHandler, JSONObject configuration, Content content) {
        this.configuration = configuration;
        // Both texts are passed through FormHelper.resolveValue with the given Content before
        // display; a missing key is resolved from an empty string.
        label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
        value.setText(FormHelper.resolveValue(getContext(), configuration.optString("value", ""), content));
    }

    @Override
    public void theme(Theme theme) {
        String labelColorName = configuration.optString("labelColor", "itemLabel");
        label.setTextColor(theme.getColor(labelColorName));
        String labelFontName = configuration.optString("labelFont", "itemLabel");
        theme.setFont(label, labelFontName);

        String valueColorName = configuration.optString("valueColor", "itemValue");
        value.setTextColor(theme.getColor(valueColorName));
        String valueFontName = configuration.optString("valueFont", "itemValue");
        theme.setFont(value, valueFontName);
    }
}
