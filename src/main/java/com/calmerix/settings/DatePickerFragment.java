package com.calmerix.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog that opens on a caller-supplied date and passes the picked date on to a DateCallback.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public interface DateCallback {
        void onDateSet(DatePicker datePicker, int year, int month, int day);
    }


    Calendar currentCal;
    DateCallback mCallback;

    /**
     * Call before the dialog is shown. After a restore both are null: the dialog opens on today
     * and the picked date is dropped.
     */
    public void setParams(DateCallback callback, Calendar cal) {
        this.mCallback=callback;
        currentCal=cal;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = currentCal != null ? currentCal : Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0). DatePickerDialog expects and reports months
        // the same way.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mCallback != null)
            mCallback.onDateSet(view, year, month, day);
    }
}
