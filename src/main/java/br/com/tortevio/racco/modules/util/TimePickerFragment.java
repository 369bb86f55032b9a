package br.com.tortevio.racco.modules.util;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * A plain TimePickerDialog under the name its callers use.
 */
public class TimePickerFragment extends TimePickerDialog {

    public TimePickerFragment(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
