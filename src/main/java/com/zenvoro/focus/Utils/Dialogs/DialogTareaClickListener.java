package com.zenvoro.focus.Utils.Dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;

/**
 * Bundles the task widgets, database reference and calendar so that one dialog button listener can
 * pass them to onAgregarTareaSave.
 */
public final class DialogTareaClickListener implements android.content.DialogInterface.OnClickListener {
    private final DialogCreator creator;
    private final EditText editText;
    private final TextView textView;
    private final Spinner spinner;
    private final SeekBar seekBar;
    private final TextView secondTextView;
    private final SwitchCompat switchCompat;
    private final DatabaseReference reference;
    private final Calendar calendar;

    public DialogTareaClickListener(final DialogCreator creator, final EditText editText,
                                    final TextView textView, final Spinner spinner,
                                    final SeekBar seekBar, final TextView secondTextView,
                                    final SwitchCompat switchCompat, final DatabaseReference reference,
                                    final Calendar calendar) {
        this.creator = creator;
        this.editText = editText;
        this.textView = textView;
        this.spinner = spinner;
        this.seekBar = seekBar;
        this.secondTextView = secondTextView;
        this.switchCompat = switchCompat;
        this.reference = reference;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // "which" is forwarded as is, so every button this listener is attached to triggers the
        // save handler.
        creator.onAgregarTareaSave(this.editText, this.textView, this.spinner, this.seekBar, this.secondTextView, this.switchCompat, this.reference, this.calendar, dialog, which);
    }


}
