/*
 * Wraps a platform DatePickerDialog in a fragment whose initial date travels in the argument
 * bundle, so instances should come from newInstance. The date the user sets is forwarded to an
 * optional OnDateSelectedListener.
 */
package se.lanteno.dynapp.view.form;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.widget.DatePicker;

public class DatePickerDialogFragment extends ae implements DatePickerDialog.OnDateSetListener {

    /**
     * The listener is a plain field and is not part of the arguments. Until setListener is called,
     * a chosen date is dropped.
     */
    private OnDateSelectedListener listener = null;

    public static interface OnDateSelectedListener {
        public void onDateSelected(int year, int month, int day);
    }

    public static DatePickerDialogFragment newInstance(int year, int month, int day) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        Bundle args = new Bundle();
        args.putInt("year", year);
        // The month is passed unchanged to DatePickerDialog, which counts months from zero.
        args.putInt("month", month);
        args.putInt("day", day);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without newInstance the arguments are null and these reads throw a NullPointerException.
        Bundle args = getArguments();
        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                year, month, day);
        return dialog;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateSelected(year, month, dayOfMonth);
        }
    }
}
