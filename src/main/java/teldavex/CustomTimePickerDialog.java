/*
 * Time picker dialog that adds nothing: every argument goes straight to TimePickerDialog, so it
 * behaves exactly like it.
 */
package teldavex;

import android.app.TimePickerDialog;
import android.content.Context;

public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
