/*
 * Lets the user choose a delivery date and a from/to hour window, fills in defaults from the
 * current time, and hands the chosen strings to the host activity. onAttach binds the activity as
 * the callback, and onViewCreated wires the views, logs the screen visit, fills the defaults and
 * attaches click listeners. The two hour rows share one onTimeSet, which uses isFirstHour to pick
 * the field to write. The confirm button parses the displayed text, checks the window, and only
 * then calls onDateAndTimeSelected.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.DatePickerFragment;
import br.com.tortevio.racco.modules.util.TimePickerFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnTimeSetListener so that both hour pickers deliver their result to the single
 * onTimeSet below.
 */
public class DeliveryDateAndTimeFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Records which hour row opened the picker last: showTimePickerDialog sets it true,
     * showTimePickerDialogTo sets it false, and onTimeSet reads it to choose the target text view.
     */
    private boolean isFirstHour = false;
    private Date date;
    /**
     * Parsed from the displayed text only when confirm is pressed; the text views, not these
     * fields, hold the current choice.
     */
    private Date date_ini;
    private Date date_fim;
    private APINAvigationLog apinAvigationLog;
    private SharedPreferences settings;
    private String token;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnDeliveryDateAndTimeListener {
        /**
         * Receives the strings exactly as displayed: the date as day/month/year without zero
         * padding, and the hours as "HH:mm".
         */
        void onDateAndTimeSelected(String date, String fromHour, String toHour);
    }

    OnDeliveryDateAndTimeListener mCallback;

    private TextView textViewDate;
    private TextView editTextFromHour;
    private TextView editTextToHour;

    private LinearLayout linearLayoutDeliveryDate;
    private LinearLayout linearLayoutFromHour;
    private LinearLayout linearLayoutToHour;
    private Button confirmDeliveryDateButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast at attach time, so mCallback is non-null for the confirm button's later
            // use.
            mCallback = (OnDeliveryDateAndTimeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDeliveryDateAndTimeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which then empties the menu.
        setHasOptionsMenu(true);
    }

    public static DeliveryDateAndTimeFragment newInstance() {
        DeliveryDateAndTimeFragment f = new DeliveryDateAndTimeFragment();

        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items the host activity added, so this screen shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_date_and_time_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        textViewDate = (TextView) view.findViewById(R.id.textview_delivery_date);

        editTextFromHour = (TextView) view.findViewById(R.id.textView_from_hour);
        editTextToHour = (TextView) view.findViewById(R.id.textView_to_hour);

        linearLayoutDeliveryDate = (LinearLayout) view.findViewById(R.id.linear_layout_delivery_date);
        linearLayoutFromHour = (LinearLayout) view.findViewById(R.id.linear_layout_from_hour);
        linearLayoutToHour = (LinearLayout) view.findViewById(R.id.linear_layout_to_hour);

        confirmDeliveryDateButton = (Button) view.findViewById(R.id.confirm_delivery_date_button);

        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Builds the token passed to the navigation log from a fixed prefix plus the stored user
        // token.
        token = "beamer " + settings.getString("user_token", null);

        apinAvigationLog = new APINAvigationLog(token,
                FirebaseInstanceId.getInstance().getToken(),
                Screens.CC_DATA_HORA.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);

        // Sends one navigation log each time the view is created, including on return from the
        // back stack.
        apinAvigationLog.sendNavigationLog();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Data e horário");

        Calendar calendar = Calendar.getInstance();
        // The default date starts one day ahead and may move a second day below.
        calendar.add(Calendar.DATE, 1);


        Calendar cal = Calendar.getInstance();

        // Between 09:00 and 19:59, delivery starts tomorrow one hour after the current hour, e.g.
        // at 14:35 the start shows "15:00".
        if(cal.get(Calendar.HOUR_OF_DAY) >= 9 && cal.get(Calendar.HOUR_OF_DAY) <= 19){
            cal.add(Calendar.HOUR, 1);

            textViewDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" +
                    (calendar.get(Calendar.MONTH) + 1) + "/" +
                    calendar.get(Calendar.YEAR));

            editTextFromHour.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), 0));
        }else{
            // Outside that range, a second day is added, so the date is two days ahead and the
            // start falls back to 09:00.
            calendar.add(Calendar.DATE, 1);
            textViewDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" +
                    (calendar.get(Calendar.MONTH) + 1) + "/" +
                    calendar.get(Calendar.YEAR));

            editTextFromHour.setText(String.format("%02d:%02d", 9, 0));
        }

        // The end hour defaults to 21:00 in both cases.
        editTextToHour.setText(String.format("%02d:%02d", 21, 0));

        linearLayoutDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });

        linearLayoutFromHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(view);
            }
        });

        linearLayoutToHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialogTo(view);
            }
        });

        confirmDeliveryDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each displayed date is joined with an hour string and parsed with this pattern
                // into the two Date fields.
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                // Taken before parsing and used as "now" for the past-time check and its message.
                Calendar c = Calendar.getInstance(); // this takes current date

                try {
                    date_fim = new Date(formatter.parse(textViewDate.getText().toString() + " " + editTextToHour.getText().toString()).getTime());
                    date_ini = new Date(formatter.parse(textViewDate.getText().toString() + " " + editTextFromHour.getText().toString()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(date_ini); // instance of your calendar
                // The end must be at least 59 minutes after the start: a 10:00 start with a 10:58
                // end is rejected (10:59 is after it), and a 10:59 end passes.
                cal.add(Calendar.MINUTE, 59);

                if(cal.getTime().after(date_fim)){
                    Toast.makeText(getContext(), "A hora final deve ser superior a uma hora da data inicial!", Toast.LENGTH_SHORT).show();
                }else if (c.getTime().after(date_ini) || c.getTime().after(date_fim)) {
                    Toast.makeText(getContext(), "A hora do pedido não pode ser inferior as " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ".", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when both checks pass, and it passes the raw displayed strings
                    // rather than the parsed dates.
                    mCallback.onDateAndTimeSelected(textViewDate.getText().toString(), editTextFromHour.getText().toString(), editTextToHour.getText().toString());
                }
            }
        });
    }

    public void onNetworkError(Throwable error) {
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog(View v) {
        // Set before showing, so the time chosen is written to the start field.
        isFirstHour = true;

        Calendar cal = Calendar.getInstance();
        // Passes this fragment as the listener so the chosen time comes back through onTimeSet.
        TimePickerFragment timePickerFragment = new TimePickerFragment(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), 12 ,true);
        timePickerFragment.show();
    }

    public void showTimePickerDialogTo(View v) {
        // Cleared before showing, so the time chosen is written to the end field.
        isFirstHour = false;

        Calendar cal = Calendar.getInstance();
        TimePickerFragment timePickerFragment = new TimePickerFragment(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), 12 ,true);
        timePickerFragment.show();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if(isFirstHour){
            // Looks the field up again by id from the current view; these are the same text views
            // held in editTextFromHour and editTextToHour.
            TextView deliveryHour = (TextView) getView().findViewById(R.id.textView_from_hour);
            deliveryHour.setText(String.format("%02d:%02d", hour, minute));
        }else{
            TextView deliveryHour = (TextView) getView().findViewById(R.id.textView_to_hour);
            deliveryHour.setText(String.format("%02d:%02d", hour, minute));
        }
    }
}
