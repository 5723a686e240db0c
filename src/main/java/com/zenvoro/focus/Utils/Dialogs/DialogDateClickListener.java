/*
 * Keeps the task dialog's date text, hour row and label, notification row and a calendar from
 * construction. On each click it hands them, plus the clicked view, to the creator's task-date
 * handler, and does no work itself.
 */
package com.zenvoro.focus.Utils.Dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public final class DialogDateClickListener implements View.OnClickListener {
    private final DialogCreator creator;
    private final TextView tareaFechaText;
    private final LinearLayout hourLayout;
    private final TextView horaLabel;
    private final LinearLayout notificationPlanLayout;
    /**
     * The same Calendar object is passed on every click, so anything the handler sets on it is
     * still there on the next click.
     */
    private final Calendar calendar;

    public DialogDateClickListener(final DialogCreator creator, final TextView tareaFechaText, final LinearLayout hourLayout,
                                   final TextView horaLabel, final LinearLayout notificationPlanLayout,
                                   final Calendar calendar) {
        this.creator = creator;
        this.tareaFechaText = tareaFechaText;
        this.hourLayout = hourLayout;
        this.horaLabel = horaLabel;
        this.notificationPlanLayout = notificationPlanLayout;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(View view) {
        creator.onAgregarTareaDateClick(this.tareaFechaText, this.hourLayout, this.horaLabel, this.notificationPlanLayout, this.calendar, view);
    }
}
