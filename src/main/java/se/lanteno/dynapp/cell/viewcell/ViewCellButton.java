/*
 * A text view styled and configured as a button. setConfiguration stores the JSON first, because
 * theme() reads that field for colours, font and corner radius, falling back to named theme keys.
 * loadContent then fills the content field. Both the click Action and the label lookup read that
 * field, so content must be loaded before either is built.
 */
package se.lanteno.dynapp.cell.viewcell;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Configurable;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;

public class ViewCellButton extends TextView implements Configurable {

    private static final String TAG = ViewCellButton.class.getSimpleName();

    private Content content;
    private JSONObject configuration;

    public ViewCellButton(Context context) {
        super(context);
    }
    public ViewCellButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCellButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each string here is a theme key, not a colour value. Configuration entries replace the key,
     * and Theme turns the key into a colour or font.
     */
    private void theme() {
        Theme theme = ThemeBuilder.getInstance(getContext());

        String textcolor =  "buttonText";
        String font = "buttonText";
        String backgroundColor = "button";
        String backgroundColorPressed = "buttonPressed";
        // Corner radius in dp, 5 unless buttoncornerradius is configured.
        int buttonCornerRadius = 5;

        // Without a configuration, the default keys alone style the button.
        if (configuration != null) {
            textcolor = configuration.optString("textcolor", textcolor);
            font = configuration.optString("font", font);
            backgroundColor = configuration.optString("color", backgroundColor);
            backgroundColorPressed = configuration.optString("pressedColor", backgroundColorPressed);
            buttonCornerRadius = configuration.optInt("buttoncornerradius", buttonCornerRadius);
        }


        setTextColor(theme.getColor(textcolor));

        theme.setFont(this, font);

        int backgroundColorValue = theme.getColor(backgroundColor);
        int backgroundColorPressedValue = theme.getColor(backgroundColorPressed);

        // Both gradient stops get the same colour, so the default state has no visible colour
        // change along the gradient; the pressed array does the same for the pressed state.
        int[] stateDefault = new int[]{
                backgroundColorValue,
                backgroundColorValue
        };

        int[] statePressed = new int[]{
                backgroundColorPressedValue,
                backgroundColorPressedValue
        };

        // The dp radius is converted to pixels before the background drawable is built.
        int cornerRadiusValue = UI.dpToPx(getContext(), buttonCornerRadius);
        UI.setBackground(this, ThemeHelper.buttonBackground(GradientDrawable.Orientation.TOP_BOTTOM, stateDefault, statePressed, cornerRadiusValue));

    }

    @Override
    public void setConfiguration(JSONObject configuration) {
        // This must be assigned before theme() runs, because theme() reads this field rather than
        // the parameter.
        this.configuration = configuration;
        
        theme();

        if (configuration != null) {
            loadContent(configuration);
            // The action is built after loadContent so that it receives the content just loaded,
            // which may be null.
            final Action action = new Action.Builder().fromJson(getContext(), configuration, content).setContent(content).build(getContext());

            if (action.canHandle(getContext())) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.handle(getContext());
                    }
                });
            }

            // The label goes through ValueResolver against the loaded content; when no label is
            // configured, null is passed.
            setText(ValueResolver.getValue(getContext(), configuration.optString("label", null), content));
        } else {
            // With no configuration, the click handler and text are cleared, while the default
            // theme from theme() above still applies.
            setOnClickListener(null);
            setText("");
        }
    }

    /**
     * The content value is first offered to DataProvider. If DataProvider has it, the provided
     * string is used; otherwise the value itself is handed to JSONContent.
     */
    private void loadContent(JSONObject configuration) {
        String contentUrl = configuration.optString("content", null);

        if (!TextUtils.isEmpty(contentUrl)) {
            try {

                DataProvider dataProvider = new DataProvider(getContext());

                if (dataProvider.available(contentUrl)) {
                    content = new JSONContent(dataProvider.getString(contentUrl));
                } else {
                    content = new JSONContent(contentUrl);
                }

                // Returning here keeps the content just built, because every other path reaches
                // the reset below.
                return;
            } catch (IOException e) {
                Log.w(TAG, "Could not read content", e);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse json content", e);
            }
        }

        // This is reached when content is absent or empty, or when reading or parsing failed, so
        // content from an earlier configuration is never kept.
        content = null;
    }
}
