/*
 * Shows a 24-hour time picker inside an alert dialog and passes the chosen hour and minute to a
 * listener when OK is pressed. Callers set the starting time with setTime and the listener with
 * setTimePickerDialogListener before the dialog is built. onAttach stores the activity that
 * onCreateDialog uses as its context. The picker's change callback keeps the hour and minute
 * fields current, so OK reports the last value the user scrolled to, while Cancel reports nothing.
 */
package com.norsaria.kulturegeek.customviews.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.norsaria.kulturegeek.R;

public class TimePickerDialogFragment extends DialogFragment {

    public final static String TAG = "TimePickerDialogFragment";

    // Listener
    public interface TimePickerDialogListener{
        /**
         * Receives the hour and minute last shown by the picker, or the values given to setTime if
         * the user changed nothing.
         */
        void onValidate(int hour, int minute);
    }
    private TimePickerDialogListener listener;

    // Time picker
    private TimePicker timePicker;

    // Activity
    private Activity activity;

    // Time
    private int hour;
    /**
     * Both fields start at 0, so without setTime the picker opens at 00:00.
     */
    private int minute;

    /**
     * Copies every picker change into the fields, which is how the OK button learns the selection
     * without reading the picker back.
     */
    private TimePicker.OnTimeChangedListener mTimeSetListener =
            new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int _hourOfDay, int _minute) {
                    hour = _hourOfDay;
                    minute = _minute;
                }
            };

    public TimePickerDialogFragment(){
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(LLParams);
        layout.setGravity(Gravity.CENTER);
        timePicker = new TimePicker(activity);

        timePicker.setIs24HourView(true);
        // Seeds the picker from the fields, so setTime only changes the displayed time if it is
        // called before the dialog is created.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(mTimeSetListener);

        layout.addView(timePicker);

        return new AlertDialog.Builder(activity)
                .setTitle("")
                .setView(layout)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, OK just closes the dialog.
                        if(listener != null){
                            listener.onValidate(hour, minute);
                        }
                    }
                }
                )
                .setNegativeButton(activity.getString(R.string.cancel), null).create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateDialog builds its views and reads the button labels through this
        // activity.
        this.activity = activity;
    }

    public void setTimePickerDialogListener(TimePickerDialogListener listener){
        this.listener = listener;
    }

    public void setTime(int hour, int minute){
        this.hour = hour;
        this.minute = minute;
    }

}
