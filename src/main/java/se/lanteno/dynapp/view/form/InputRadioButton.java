/*
 * Form field that builds a radio group from the configuration's "values" array, where each entry
 * has a "label", a "value" and an optional "selected" flag. configure creates one RadioButton per
 * entry and uses the entry's index as the button id, so getValue and setValue convert between the
 * checked id and the array position. validate only checks that a button is checked when "required"
 * is true. theme styles the label from the configuration that configure stores, so configure must
 * run first.
 */
package se.lanteno.dynapp.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.JSONUtil;

public class InputRadioButton extends LinearLayout implements Field {
    private static final String TAG = InputRadioButton.class.getSimpleName();
    private boolean required;
    private RadioGroup radioGroup;
    private TextView label;
    /**
     * Entries from the configuration; the index of each entry equals the id of its RadioButton.
     */
    private JSONArray values;
    private JSONObject configuration;

    public InputRadioButton(Context context) {
        super(context);
        init();
    }

    public InputRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InputRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.radio_button_layout, this, true);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        label = (TextView) findViewById(R.id.label);
    }

    @Override
    public boolean validate() {
        // RadioGroup reports -1 when no button is checked.
        if (required && radioGroup.getCheckedRadioButtonId() == -1) {
            label.setError("This field is required");
            return false;
        }
        label.setError(null);
        return true;
    }

    @Override
    public String getValue() {
        try {
            // The checked id is used directly as an index into values. An id with no matching
            // entry ends in the catch and returns an empty string.
            JSONObject value = values.getJSONObject(radioGroup.getCheckedRadioButtonId());
            return value.getString("value");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse configuration");
        }
        return "";
    }

    @Override
    public void setValue(String value) {
        try {
            // Empty clears the selection. Otherwise every entry whose value matches is checked in
            // turn, so with duplicate values the last match wins. With no match the current
            // selection stays.
            if (TextUtils.isEmpty(value)) {
                radioGroup.clearCheck();
            } else {
                for (int i = 0; i < values.length(); i++) {
                    JSONObject object = values.getJSONObject(i);
                    if (value.equals(object.getString("value"))) {
                        radioGroup.check(i);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse values");
        }
    }

    @Override
    public void configure(FormHelper helper, FormHandler handler, JSONObject configuration, Content content) {
        this.configuration = configuration;
        required = configuration.optBoolean("required", false);

        // set the layout of the button group
        String orientation = configuration.optString("orientation", null);
        // Only "vertical" changes the group; any other value keeps the orientation from the layout
        // file.
        if (orientation != null) {
            if ("vertical".equals(configuration.optString("orientation"))) {
                radioGroup.setOrientation(RadioGroup.VERTICAL);
                radioGroup.setGravity(Gravity.LEFT);
            }
        }

        String labelText = configuration.optString("label", null);
        // The label is shown only when the key exists; otherwise it keeps the visibility set in
        // the layout.
        if (labelText != null) {
            label.setVisibility(VISIBLE);
            String resolvedLabel = FormHelper.resolveValue(getContext(), configuration.optString("label", ""),
                    content);
            label.setText(resolvedLabel);
        }
        String labelColor = configuration.optString("labelColor", "label");
        String labelFont = configuration.optString("labelFont", "label");

        // horizontal margins around each radio button
        int margin = UI.dpToPx(getContext(), 15);
        // One params object is shared by every button, giving each a 15 dp margin on the left and
        // right.
        RadioGroup.LayoutParams rprms =
                new RadioGroup.LayoutParams(getContext(), null);
        rprms.setMargins(margin, 0, margin, 0);

        // add all buttons
        values = JSONUtil.getJSONArray(configuration, "values");
        if (values != null) {
            RadioButton[] buttons = new RadioButton[values.length()];
            // -1 means no entry is preselected; a later "selected" entry overwrites an earlier
            // one.
            int selectedIndex = -1;
            try {
                for (int i = 0; i < values.length(); i++) {
                    // create a radiobutton for each value
                    buttons[i] = new RadioButton(getContext());
                    buttons[i].setText(
                            FormHelper.resolveValue(getContext(), values.getJSONObject(i).getString("label"), content));
                    // The id equals the index, which getValue and setValue rely on.
                    buttons[i].setId(i);
                    theme(buttons[i], labelColor, labelFont);
                    // if this option is selected, remember the index
                    if (values.getJSONObject(i).optBoolean("selected", false)) {
                        selectedIndex = i;
                    }
                    // set the layout
                    buttons[i].setLayoutParams(rprms);
                    // add the buttons to the RadioGroup
                    radioGroup.addView(buttons[i]);
                }
                if (selectedIndex != -1) {
                    // check the radiobutton that was marked as selected
                    buttons[selectedIndex].setChecked(true);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse configuration");
            }
        }
    }

    /**
     * Style a radio button
     */
    private void theme(RadioButton button, String color, String font) {
        // Buttons are styled during configure with ThemeBuilder.getInstance, while theme(Theme)
        // styles only the label.
        Theme theme = ThemeBuilder.getInstance(getContext());
        button.setTextColor(theme.getColor(color));
        theme.setFont(button, font);
    }

    @Override
    public void theme(Theme theme) {
        label.setTextColor(theme.getColor(configuration.optString("labelColor", "label")));
        theme.setFont(label, configuration.optString("labelFont", "label"));
    }
}
