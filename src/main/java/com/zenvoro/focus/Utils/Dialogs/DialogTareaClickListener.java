/*
 * Binds the task dialog's description field, date text, role spinner, priority bar, hour text and
 * notification switch, plus a database reference and a calendar. When a dialog button is clicked,
 * it forwards them with the dialog and button code to the creator's task-save handler.
 */
package com.zenvoro.focus.Utils.Dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;

public final class DialogTareaClickListener implements DialogInterface.OnClickListener {
    private final DialogCreator creator;
    private final EditText tarea_descripcion;
    private final TextView tareaFechaText;
    private final Spinner rolSpinner;
    private final SeekBar tarea_prioridad;
    private final TextView horaText;
    private final SwitchCompat notificationPlanSwitch;
    /**
     * The database reference is fixed at construction, so every click through this listener hands
     * the handler that same reference.
     */
    private final DatabaseReference tareaRef;
    private final Calendar calendar;

    public DialogTareaClickListener(final DialogCreator creator, final EditText tarea_descripcion,
                                    final TextView tareaFechaText, final Spinner rolSpinner,
                                    final SeekBar tarea_prioridad, final TextView horaText,
                                    final SwitchCompat notificationPlanSwitch, final DatabaseReference tareaRef,
                                    final Calendar calendar) {
        this.creator = creator;
        this.tarea_descripcion = tarea_descripcion;
        this.tareaFechaText = tareaFechaText;
        this.rolSpinner = rolSpinner;
        this.tarea_prioridad = tarea_prioridad;
        this.horaText = horaText;
        this.notificationPlanSwitch = notificationPlanSwitch;
        this.tareaRef = tareaRef;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only view references are held, so the handler sees each view's state at click time
        // rather than at construction.
        creator.onAgregarTareaSave(this.tarea_descripcion, this.tareaFechaText, this.rolSpinner, this.tarea_prioridad, this.horaText, this.notificationPlanSwitch, this.tareaRef, this.calendar, dialog, which);
    }


}
