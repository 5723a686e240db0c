package com.zenvoro.focus.Utils.Dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Forwards a view click to DialogCreator.onAgregarTareaDateClick, together with the widgets and
 * calendar fixed at construction and the clicked view.
 */
public final class DialogDateClickListener implements View.OnClickListener {
    private final DialogCreator creator;
    private final TextView firstText;
    private final LinearLayout firstLayout;
    private final TextView secondText;
    private final LinearLayout secondLayout;
    private final Calendar calendar;

    public DialogDateClickListener(final DialogCreator creator, final TextView firstText, final LinearLayout firstLayout,
                                   final TextView secondText, final LinearLayout secondLayout,
                                   final Calendar calendar) {
        this.creator = creator;
        this.firstText = firstText;
        this.firstLayout = firstLayout;
        this.secondText = secondText;
        this.secondLayout = secondLayout;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(View view) {
        creator.onAgregarTareaDateClick(this.firstText, this.firstLayout, this.secondText, this.secondLayout, this.calendar, view);
    }
}
