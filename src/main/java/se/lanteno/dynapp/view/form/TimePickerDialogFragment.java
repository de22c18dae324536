/*
 * Shows a 24-hour time picker seeded with a starting hour and minute, and reports the chosen time
 * to an optional listener. newInstance stores the starting time in the arguments bundle,
 * onCreateDialog reads it back to build the dialog, and onTimeSet forwards the result. Without a
 * call to setListener the selection is dropped.
 */
package se.lanteno.dynapp.view.form;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.widget.TimePicker;

public class TimePickerDialogFragment extends ae implements TimePickerDialog.OnTimeSetListener {

	public interface OnTimeSelectedListener {
		public void onTimeSelected(int hour, int minute);
	}

	private OnTimeSelectedListener listener = null;

	public void setListener(OnTimeSelectedListener listener) {
		this.listener = listener;
	}

	public static TimePickerDialogFragment newInstance(int hour, int minute) {
		TimePickerDialogFragment fragment = new TimePickerDialogFragment();

		Bundle args = new Bundle();
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int hour = args.getInt("hour");
		int minute = args.getInt("minute");

		// The final true sets is24HourView, so hours run from 0 to 23.
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (listener != null) {
			listener.onTimeSelected(hourOfDay, minute);
		}
	}
}
