/*
 * A form field holding a date and time, shown as two tappable texts that open date and time picker
 * dialogs. configure sets the value to the current moment via Calendar.getInstance and wires up
 * the click listeners. The picker callbacks update that shared Calendar and refresh both texts
 * through setDateAndTimeTexts. getValue returns the Calendar object itself rather than a string,
 * and setValue ignores its argument, so the value changes only through the pickers.
 */
package se.lanteno.dynapp.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.al;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;

public class InputTime extends LinearLayout implements DatePickerDialogFragment.OnDateSelectedListener, Field,
        TimePickerDialogFragment.OnTimeSelectedListener {

    private TextView label;
    /**
     * Null until configure runs, which is the only case in which validate fails.
     */
    Calendar date;
    private JSONObject configuration;
    private TextView dateText;
    private TextView timeText;
    /**
     * Kept so that the click handlers can check its type and reach the fragment manager.
     */
    Context context;

    public InputTime(Context context) {
        super(context);
        init(context);
    }

    public InputTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InputTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.input_time_layout, this, true);
        label = (TextView) findViewById(R.id.label);
        dateText = (TextView) findViewById(R.id.date_text);
        timeText = (TextView) findViewById(R.id.time_text);
    }

    @Override
    public boolean validate() {
        return date != null;
    }

    @Override
    public Object getValue() {
        return date;
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public void configure(FormHelper formHelper, FormHandler formHandler, JSONObject configuration, Content content) {
        this.configuration = configuration;
        date = Calendar.getInstance();
        label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
        setDateAndTimeTexts();
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialogs open only when the context is an al; for any other context a tap does
                // nothing.
                if (context instanceof al) {
                    al activity = (al)context;
                    // The picker is seeded from the current fields of date, so it opens on the
                    // stored day.
                    DatePickerDialogFragment datePicker = DatePickerDialogFragment.newInstance(
                            date.get(Calendar.YEAR), date.get(Calendar.MONTH) /* January is 0 */, date.get(Calendar.DAY_OF_MONTH));
                    datePicker.setListener(InputTime.this);
                    datePicker.show(activity.getSupportFragmentManager(), "datePicker");
                }
            }
        });
        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof al) {
                    al activity = (al) context;
                    // Opens at the stored hour and minute, using the 24-hour HOUR_OF_DAY field.
                    TimePickerDialogFragment timePicker = TimePickerDialogFragment.newInstance(
                            date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
                    timePicker.setListener(InputTime.this);
                    timePicker.show(activity.getSupportFragmentManager(), "timePicker");
                }
            }
        });
    }

    private void setDateAndTimeTexts() {
        // Month gets plus one because Calendar months start at 0, so month index 2 prints as 03;
        // the time uses 24-hour HH:mm, so hour 9 and minute 7 show as 09:07.
        dateText.setText(String.format("%02d", (date.get(Calendar.DAY_OF_MONTH))) + "/" +
                    String.format("%02d", date.get(Calendar.MONTH) + 1) + "/" +
                String.format("%04d", date.get(Calendar.YEAR)));
        timeText.setText(String.format("%02d", date.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", date.get(Calendar.MINUTE)));
    }

    @Override
    public void theme(Theme theme) {
        String labelColorName = configuration.optString("labelColor", "label");
        label.setTextColor(theme.getColor(labelColorName));
        String labelFontName = configuration.optString("labelFont", "label");
        theme.setFont(label, labelFontName);

        // Create drawable for background.
        UI.setBackground(this, ThemeHelper.roundRectBorderDrawable(getContext(),
                theme.getColor("inputBackground"), theme.getColor("inputBorder"), UI.dpToPx(getContext(), 5)));
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Keeps the current hour and minute, so picking a date does not reset the time.
        date.set(year, month, day, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        setDateAndTimeTexts();
    }

    @Override
    public void onTimeSelected(int hour, int minute) {
        // Keeps the current year, month and day, so picking a time does not change the date.
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), hour, minute);
        setDateAndTimeTexts();
    }
}
