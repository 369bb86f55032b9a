package br.com.tortevio.racco.modules.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import br.com.tortevio.racco.R;

/**
 * Date picker that writes the chosen date as d/M/yyyy into the activity's
 * R.id.textview_delivery_date, where its hosts read it back.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((TextView) getActivity().findViewById(R.id.textview_delivery_date)).setText(day + "/" + (month + 1) + "/" + year);
    }
}
