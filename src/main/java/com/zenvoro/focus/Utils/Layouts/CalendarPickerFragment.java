package com.zenvoro.focus.Utils.Layouts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog opened on today. The chosen date goes to the callback given to getInstance,
 * with the month zero-based as in Calendar (callers add 1 to show it).
 */
public class CalendarPickerFragment extends DialogFragment {

    private OnDateReceiveCallBack mCallBack;

    public static CalendarPickerFragment getInstance(OnDateReceiveCallBack callBack) {
        CalendarPickerFragment fragment = new CalendarPickerFragment();
        fragment.mCallBack = callBack;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), (view, year, month, dayOfMonth) -> {
            // A picker rebuilt by the system after a configuration change has no callback.
            if (mCallBack != null) mCallBack.onDateReceive(year, month, dayOfMonth);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public interface OnDateReceiveCallBack {
        void onDateReceive(int year, int month, int day);
    }
}
