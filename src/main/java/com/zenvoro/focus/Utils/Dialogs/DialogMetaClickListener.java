package com.zenvoro.focus.Utils.Dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvoro.focus.Utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Bundles the widgets and data needed to save a meta so that one dialog button listener can pass
 * them all to onAgregarMetasSave. The list and map are held by reference, not copied.
 */
public final class DialogMetaClickListener implements android.content.DialogInterface.OnClickListener {
    private final DialogCreator creator;
    private final EditText editText;
    private final TextView textView;
    private final ArrayList list;
    private final DateUtil dateUtil;
    private final HashMap map;
    private final Spinner firstSpinner;
    private final Spinner secondSpinner;
    private final SwitchCompat switchCompat;
    private final TextView secondTextView;
    private final Calendar calendar;

    public DialogMetaClickListener(final DialogCreator creator, final EditText editText,
                                   final TextView textView, final ArrayList list,
                                   final DateUtil dateUtil, final HashMap map,
                                   final Spinner firstSpinner, final Spinner secondSpinner,
                                   final SwitchCompat switchCompat, final TextView secondTextView,
                                   final Calendar calendar) {
        this.creator = creator;
        this.editText = editText;
        this.textView = textView;
        this.list = list;
        this.dateUtil = dateUtil;
        this.map = map;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.switchCompat = switchCompat;
        this.secondTextView = secondTextView;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The "which" button code is passed on unfiltered, so every button this listener is
        // attached to triggers the save handler.
        creator.onAgregarMetasSave(this.editText, this.textView, this.list, this.dateUtil, this.map, this.firstSpinner, this.secondSpinner, this.switchCompat, this.secondTextView, this.calendar, dialog, which);
    }


}
