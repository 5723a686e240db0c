/*
 * Holds what the goal dialog's save action needs: goal text, target-date field, role list and map,
 * date helper, role and goal spinners, notification switch, time field and a calendar. When a
 * dialog button is pressed, it passes all of them, with the dialog and button code, to the
 * creator's goal-save handler.
 */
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

public final class DialogMetaClickListener implements DialogInterface.OnClickListener {
    private final DialogCreator creator;
    private final EditText objetivoText;
    private final TextView fechaObjetivoText;
    /**
     * The role list is stored by reference, not copied, so changes made to it after construction
     * are what the save handler receives.
     */
    private final ArrayList<String> rolesLists;
    private final DateUtil dateUtil;
    /**
     * Like the list, the role map is shared with whoever built this listener, not copied.
     */
    private final HashMap<String, String> rolesHashMap;
    private final Spinner objRolSpinner;
    private final Spinner objetivosSpinner;
    private final SwitchCompat notificationGoalSwitch;
    private final TextView goalTimeTextView;
    private final Calendar calendar;

    public DialogMetaClickListener(final DialogCreator creator, final EditText objetivoText,
                                   final TextView fechaObjetivoText, final ArrayList<String> rolesLists,
                                   final DateUtil dateUtil, final HashMap<String, String> rolesHashMap,
                                   final Spinner objRolSpinner, final Spinner objetivosSpinner,
                                   final SwitchCompat notificationGoalSwitch, final TextView goalTimeTextView,
                                   final Calendar calendar) {
        this.creator = creator;
        this.objetivoText = objetivoText;
        this.fechaObjetivoText = fechaObjetivoText;
        this.rolesLists = rolesLists;
        this.dateUtil = dateUtil;
        this.rolesHashMap = rolesHashMap;
        this.objRolSpinner = objRolSpinner;
        this.objetivosSpinner = objetivosSpinner;
        this.notificationGoalSwitch = notificationGoalSwitch;
        this.goalTimeTextView = goalTimeTextView;
        this.calendar = calendar;
    }

    /**
     * The button code is forwarded unchanged, so any check on which button was pressed happens in
     * the creator's handler, not here.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        creator.onAgregarMetasSave(this.objetivoText, this.fechaObjetivoText, this.rolesLists, this.dateUtil, this.rolesHashMap, this.objRolSpinner, this.objetivosSpinner, this.notificationGoalSwitch, this.goalTimeTextView, this.calendar, dialog, which);
    }


}
