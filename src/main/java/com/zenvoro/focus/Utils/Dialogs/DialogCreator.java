/*
 * Builds and shows the app's entry dialogs for missions, journal entries, plans, goals, habits and
 * roles, and writes what the user saves to the Firebase Realtime Database under the signed-in
 * user's id. Most of the Add/Agregar methods inflate a layout, wire its hints, tooltips and
 * pickers, and show an AlertDialog whose save button checks the fields before pushing a new
 * record. The plan and goal dialogs each keep one Calendar that their date and time pickers fill
 * in; when the reminder switch is on, that Calendar gives the time handed to ReminderWorker. Their
 * save buttons are given separate listener objects built with this creator and the dialog's views,
 * and onAgregarTareaSave and onAgregarMetasSave take those same views plus the DialogInterface and
 * button id. Turning on a reminder switch first checks the premium state in PreferencesUtil and
 * opens displayPremiumNotificationAlert when getPremiumState returns null.
 */
package com.zenvoro.focus.Utils.Dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.TooltipCompat;

import com.zenvoro.focus.Elementos.Diario;
import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.SubscriptionsFragment;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.FreeMissionBuilderFragment;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.MissionBuilderFragment;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Reminders.ReminderWorker;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.Firebase.DatabaseHelper;
import com.zenvoro.focus.Utils.Layouts.CalendarPickerFragment;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class DialogCreator {
    /**
     * Host activity: inflates every layout, themes every dialog, resolves string resources and
     * owns the fragment manager used for the mission builders, the date pickers and the
     * subscriptions screen.
     */
    AppCompatActivity activity;

    /**
     * Built with the activity; onAgregarTareaSave uses it to turn the dd/MM/yyyy text from the
     * date picker into milliseconds before storing it.
     */
    DateUtil dateUtil;

    /**
     * Supplies the role names and the role map for the goal dialog; AgregarTarea builds its own
     * helper instead of using this one.
     */
    DatabaseHelper dbHelper;

    /**
     * Read once at construction, so a sign-in or sign-out after this object is built is not
     * reflected in userId.
     */
    FirebaseUser currentUser;

    // Firebase
    String userId;
    /**
     * Each dialog asks this instance for its database path, taken from a string resource, and
     * saves below the child named by userId.
     */
    FirebaseDatabase mDatabase;

    /**
     * Only the premium state is read, to decide whether the plan and goal reminder switches may be
     * turned on.
     */
    PreferencesUtil mPref;

    /**
     * All helpers are created here, so one instance can open any of the dialogs; userId stays null
     * when nobody is signed in.
     */
    public DialogCreator(AppCompatActivity activity){
        dateUtil = new DateUtil(activity);
        dbHelper = new DatabaseHelper(activity);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getUid();
        }
        mDatabase = FirebaseDatabase.getInstance();
        mPref = new PreferencesUtil(activity);
        this.activity = activity;
    }

    /**
     * Asks which kind of mission builder to open; the EditText of the shared simple layout is
     * hidden because nothing is typed here.
     */
    public void AddMission(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.simple_alert_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        alert.setView(v);

        final EditText simpleET = v.findViewById(R.id.simpleET);
        simpleET.setVisibility(View.GONE);
        alert.setTitle(R.string.personalMission);

        // The negative button opens the free-form builder, the positive button the structured one;
        // both run the same transaction with a different fragment.
        alert.setNegativeButton(R.string.free, (dialogInterface, which) -> {
            FreeMissionBuilderFragment freeMissionBuilderFragment = new FreeMissionBuilderFragment();
            // The profile fragment is hidden rather than replaced so it keeps its state, and
            // requireNonNull throws a NullPointerException if no fragment is tagged
            // "fragment_perfil". addToBackStack lets Back remove the builder and show the profile
            // again.
            activity.getSupportFragmentManager().beginTransaction()
                    .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_perfil")))
                    .add(R.id.fragment_container, freeMissionBuilderFragment).addToBackStack(null).commit();
        });
        // Same transaction as the free button, with MissionBuilderFragment added instead.
        alert.setPositiveButton(R.string.structured, (dialogInterface, which) -> {
            MissionBuilderFragment missionBuilderFragment = new MissionBuilderFragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_perfil")))
                    .add(R.id.fragment_container, missionBuilderFragment).addToBackStack(null).commit();
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Prepares the correct context to display the 'New Journal entry' dialog
     */
    public void AddJournal() {
        // The reference already points at this user's node, so each saved entry is pushed straight
        // under it, unlike the other dialogs, which add child(userId) at save time.
        DatabaseReference diarioRef = mDatabase.getReference(this.activity.getString(R.string.diarioDBPath)).child(userId);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.simple_alert_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        alert.setView(v);

        final EditText simpleEt = v.findViewById(R.id.simpleET);
        alert.setTitle(R.string.diario);
        alert.setCancelable(true).setPositiveButton(R.string.guardar, (dialog, id) -> {
            String entrada = simpleEt.getText().toString();
            // The timestamp is taken when Save is pressed, not when the dialog opened.
            long fecha = new Date().getTime();
            if (!TextUtils.isEmpty(entrada)) {
                // push() creates a new unique key locally; the same key is used as the Diario id
                // and as the child name, so the record's id matches its path.
                final String diarioID = diarioRef.push().getKey();
                Diario diario = new Diario(diarioID, entrada, fecha);
                diarioRef.child(diarioID).setValue(diario);
            } else {
                // An empty text saves nothing and only shows a toast; the dialog still closes
                // because this is a standard AlertDialog button.
                Toast.makeText(activity, R.string.campos_incompletos, Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton(R.string.cancelar, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Builds the new-plan dialog: description, priority bar, optional role, date, optional time
     * and a reminder switch. Date and time choices are written both to their TextViews, which the
     * save step reads, and to one shared Calendar, which sets the reminder time.
     */
    public void AgregarTarea(){
        DatabaseReference tareaRef = mDatabase.getReference(this.activity.getString(R.string.tareasDBPath));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.tarea_alert_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        // Loaded once when the dialog opens; the same list hides or shows the role row and fills
        // the role spinner.
        ArrayList<String> roleLists = databaseHelper.getRolesList();

        FloatingActionButton priorityFAB = dialogView.findViewById(R.id.tooltipPlanFAB);
        priorityFAB.setOnClickListener(view -> Toast.makeText(activity,
                activity.getString(R.string.tooltip_plan),
                Toast.LENGTH_LONG).show());

        // Starts at the current moment. The date picker replaces only year, month and day and the
        // time pickers only hour and minute, so seconds and milliseconds stay from the moment the
        // dialog was opened.
        Calendar calendar = Calendar.getInstance();

        SwitchCompat notificationPlanSwitch;
        notificationPlanSwitch = dialogView.findViewById(R.id.planReminerSwitch);

        LinearLayout notificationPlanLayout = dialogView.findViewById(R.id.notificationPlanLayout);

        FloatingActionButton tareaPrioridadFAB = dialogView.findViewById(R.id.tooltipPriorityFAB);
        tareaPrioridadFAB.setOnClickListener(view -> Toast.makeText(activity,
                activity.getString(R.string.tooltip_priority),
                Toast.LENGTH_LONG).show());
        // Besides the toast on click, a long-press tooltip shows the same priority text.
        TooltipCompat.setTooltipText(tareaPrioridadFAB, activity.getString(R.string.tooltip_priority));

        alert.setView(dialogView);

        // ROL ROW
        LinearLayout rolRow = dialogView.findViewById(R.id.agregarRolLL_AD);
        // The role row is shown only when at least one role exists; with no roles the spinner
        // stays hidden and has nothing selected.
        if (!roleLists.isEmpty()){
            rolRow.setVisibility(View.VISIBLE);
        }

        // PLAN TEXT
        EditText tarea_descripcion = dialogView.findViewById(R.id.tarea_descripcion);
        // Tapping the field clears its hint, and losing focus puts the hint back; a field that
        // already has text shows no hint either way.
        tarea_descripcion.setOnClickListener(v -> tarea_descripcion.setHint(""));
        tarea_descripcion.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                tarea_descripcion.setHint(R.string.nuevo_plan);
            }
        });

        // PRIORITY SEEKBAR
        final SeekBar tarea_prioridad = dialogView.findViewById(R.id.tareaSeekBar);
        // Colours the bar by priority level as the user drags it.
        tarea_prioridad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ColorStateList color_uno = ColorStateList.valueOf(activity.getResources().getColor(R.color.prioridad1));
                ColorStateList color_dos = ColorStateList.valueOf(activity.getResources().getColor(R.color.prioridad2));
                ColorStateList color_tres = ColorStateList.valueOf(activity.getResources().getColor(R.color.prioridad3));
                ColorStateList color_cuatro = ColorStateList.valueOf(activity.getResources().getColor(R.color.prioridad4));
                // Only progress 1 to 4 has a colour; any other value, such as 0, keeps whatever
                // tint was set last.
                if (progress == 1){
                    tarea_prioridad.setProgressTintList(color_uno);
                } else if (progress == 2) {
                    tarea_prioridad.setProgressTintList(color_dos);
                } else if (progress == 3) {
                    tarea_prioridad.setProgressTintList(color_tres);
                } else if (progress == 4) {
                    tarea_prioridad.setProgressTintList(color_cuatro);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // DATE
        final TextView tareaFechaText = dialogView.findViewById(R.id.tareaFechaText);
        ImageButton tareaFechaButton = dialogView.findViewById(R.id.tareaFechaButton);

        LinearLayout hourLayout = dialogView.findViewById(R.id.horaTareaLL);
        TextView horaLabel = dialogView.findViewById(R.id.horaLabel);

        // One listener is shared by the date button and the date text, so both open the same
        // picker and write into the same views and Calendar.
        DialogDateClickListener dateClickListener = new DialogDateClickListener(this, tareaFechaText, hourLayout,
                horaLabel, notificationPlanLayout, calendar);
        tareaFechaButton.setOnClickListener(dateClickListener);

        // CALENDAR OPENER
        tareaFechaText.setOnClickListener(dateClickListener);

        // TIME
        ImageButton horaButton = dialogView.findViewById(R.id.tareaHoraButton);
        final TextView horaText = dialogView.findViewById(R.id.tareaHoraText);

        // The picker opens at 00:00 in 12-hour mode; the chosen time is shown in the hour text and
        // copied into the shared Calendar.
        horaButton.setOnClickListener(v -> {
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                    R.style.DatePicker, (view, hour, minute) -> {
                String hourString = "";
                String minString = "";
                // Hour and minute are zero-padded to two digits, so hour 9 becomes "09" and minute
                // 5 becomes "05".
                if (hour < 10){
                    hourString = "0" + hour;
                } else{
                    hourString = String.valueOf(hour);
                }
                if (minute < 10){
                    minString = "0" + minute;
                } else{
                    minString = String.valueOf(minute);
                }
                // The hour keeps its 24-hour value and only the suffix changes: 9:05 shows "09:05
                // a.m." and 14:30 shows "14:30 p.m.".
                String timeToDisplay = hourString + ":" + minString + " " + ((hour < 12) ? "a.m." : "p.m.");
                horaText.setText(timeToDisplay);
                //load it to the calendar as well
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
            }, 0, 0, false);
            timePickerDialog.show();
        });

        // Tapping the time text opens the same picker as the time button, with identical
        // formatting and Calendar update.
        horaText.setOnClickListener(v -> {
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                    R.style.DatePicker, (view, hour, minute) -> {
                String hourString = "";
                String minString = "";
                if (hour < 10){
                    hourString = "0" + hour;
                } else{
                    hourString = String.valueOf(hour);
                }
                if (minute < 10){
                    minString = "0" + minute;
                } else{
                    minString = String.valueOf(minute);
                }
                String timeToDisplay = hourString + ":" + minString + " " + ((hour < 12) ? "a.m." : "p.m.");
                horaText.setText(timeToDisplay);
                //load it to the calendar as well
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
            }, 0, 0, false);
            timePickerDialog.show();
        });

        String notificationText = (String) horaText.getText();

        // ROLES SPINNER
        Spinner rolSpinner = dialogView.findViewById(R.id.tareaRolSpinner);

        // With an empty role list the adapter has no items, so getSelectedItem returns null and
        // the save step stores an empty role name.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Objects.requireNonNull(activity),
                android.R.layout.simple_spinner_item, roleLists);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rolSpinner.setAdapter(arrayAdapter);

        // HANDLE RESULT
        alert.setCancelable(true)
                .setPositiveButton(R.string.guardar, new DialogTareaClickListener(this, tarea_descripcion, tareaFechaText,
                        rolSpinner, tarea_prioridad, horaText, notificationPlanSwitch, tareaRef, calendar));
        // Cancel only closes the dialog; nothing is written.
        alert.setNegativeButton(R.string.cancelar, (dialog, id) -> dialog.cancel());

        // The dialog is created and shown before the switch listener below is attached, because
        // that listener needs the dialog object.
        AlertDialog dialog = alert.create();
        dialog.show();

        // Attached after create() so the premium alert can be given the dialog and dismiss it.
        // Without a premium state the switch is forced back off. With one, turning it on asks for
        // a time at once. Cancelling that picker leaves the switch on, and then the save handler
        // refuses to save until a time is set.
        notificationPlanSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mPref.getPremiumState() == null){
                displayPremiumNotificationAlert(dialog);
                notificationPlanSwitch.setChecked(false);
            } else if (isChecked) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                        R.style.DatePicker, (view, hour, minute) -> {
                    String hourString;
                    if (hour < 10){
                        hourString = "0" + hour;
                    } else{
                        hourString = String.valueOf(hour);
                    }
                    String minString;
                    if (minute < 10){
                        minString = "0" + minute;
                    } else{
                        minString = String.valueOf(minute);
                    }
                    // Same zero-padding and a.m./p.m. suffix as the time button, so a time chosen
                    // through the switch looks the same in the hour text.
                    String timeToDisplay = hourString + ":" + minString + " " + ((hour < 12) ? "a.m." : "p.m.");
                    horaText.setText(timeToDisplay);
                    //load it to the calendar as well
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                }, 0, 0, false);
                timePickerDialog.show();
            }
        });
    }

    /**
     * Opens the date picker of the new-plan dialog, for its date button and its date text.
     */
    public void onAgregarTareaDateClick(TextView tareaFechaText, LinearLayout hourLayout, TextView horaLabel,
                                        LinearLayout notificationPlanLayout, Calendar calendar, View v) {
        // The chosen date fills the date text, reveals the time and reminder rows, which stay
        // hidden until a date exists, and sets the day in the shared Calendar.
        CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            // Day and month are padded to two digits and the month is moved from the picker's
            // 0-based index to 1-based, so day 3 of month index 0 gives "03/01/" followed by the
            // year, which %02d prints in full.
            tareaFechaText.setText(String.format(Locale.US,"%02d/%02d/%02d", dayOfMonth, month+1, year));
            hourLayout.setVisibility(View.VISIBLE);
            horaLabel.setVisibility(View.VISIBLE);
            notificationPlanLayout.setVisibility(View.VISIBLE);
            // Only the date fields change here, so an hour picked earlier survives a later date
            // change.
            calendar.set(year, month, dayOfMonth);
        }).show(Objects.requireNonNull(activity).getSupportFragmentManager(), "DatePicker");
    }

    /**
     * Save button of the new-plan dialog.
     */
    public void onAgregarTareaSave(EditText tarea_descripcion, TextView tareaFechaText, Spinner rolSpinner,
                                   SeekBar tarea_prioridad, TextView horaText, SwitchCompat notificationPlanSwitch,
                                   DatabaseReference tareaRef, Calendar calendar, DialogInterface dialog, int id) {
        // Reads every field first, then checks that description and date are filled; only then is
        // a key pushed and the plan written.
        String descripcion = tarea_descripcion.getText().toString();
        String fecha = tareaFechaText.getText().toString();
        String roles = "";
        // An empty role list leaves the spinner with no selection, so roles stays "" instead of
        // failing on null.
        if (rolSpinner.getSelectedItem() != null) {
            roles = rolSpinner.getSelectedItem().toString();
        }
        int prioridad = tarea_prioridad.getProgress();
        // Both description and date are required; the time is optional unless the reminder switch
        // is on.
        if (!TextUtils.isEmpty(descripcion) && !TextUtils.isEmpty(fecha)) {
            //text label to plan
            String hourString = (String) horaText.getText();
            // A reminder without a time is refused with a toast and nothing is written, which is
            // what catches a time picker cancelled after the switch was turned on.
            if(notificationPlanSwitch.isChecked() && TextUtils.isEmpty(hourString)){
                Toast.makeText(activity, activity.getString(R.string.not_saved_set_time), Toast.LENGTH_LONG).show();
            } else {
                // The key is created before the reminder is scheduled so the worker and the stored
                // plan share the same id.
                String planID = tareaRef.push().getKey();
                // The date is stored as a string of milliseconds, converted from the dd/MM/yyyy
                // text rather than taken from the Calendar.
                String fechaEnMillis = "" + dateUtil.convertStringToDateInMillis(fecha);
                if (notificationPlanSwitch.isChecked()) {
                    // The reminder fires at the Calendar's time, the picked date combined with the
                    // picked hour and minute; the priority is passed as text.
                    ReminderWorker.scheduleReminderWorker(calendar.getTimeInMillis(), activity,
                            planID, descripcion, "PLAN", R.drawable.to_do_96, horaText.getText().toString(),
                            roles, prioridad + "");
                }
                Tareas tareas = new Tareas();
                tareas.setTareasId(planID);
                tareas.setPrioridad(prioridad);
                tareas.setDescripcion(descripcion);
                tareas.setNombreRol(roles);
                tareas.setFecha(fechaEnMillis);
                tareas.setHora((String) horaText.getText());
                // Plans live under the tasks path, then the user id, then the plan key.
                tareaRef.child(userId).child(planID).setValue(tareas);
                Toast.makeText(activity, R.string.plan_agregado, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.campos_incompletos, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the new-goal dialog: description, term type, optional role, date and a reminder
     * switch. As in the plan dialog, the pickers fill both their TextViews and one shared Calendar
     * used for the reminder time.
     */
    public void AgregarMetas(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.objetivos_alert_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(new android.view.ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        alert.setView(v);

        LinearLayout notificationLayoutObjetives = v.findViewById(R.id.notificationGoalLayout);
        SwitchCompat notificationGoalSwitch = v.findViewById(R.id.goalReminerSwitch);

        FloatingActionButton explicacionObjetivoFAB = v.findViewById(R.id.tooltipTermFAB);
        explicacionObjetivoFAB.setOnClickListener(view -> Toast.makeText(activity,
                activity.getString(R.string.tooltip_tem),
                Toast.LENGTH_LONG).show());

        // Starts at now; the date picker sets the day and the reminder time picker sets hour and
        // minute.
        Calendar calendar = Calendar.getInstance();

        FloatingActionButton tooltipSmartGoalsFAB = v.findViewById(R.id.tooltipSMARTFab);
        tooltipSmartGoalsFAB.setOnClickListener(view -> Toast.makeText(activity,
                activity.getString(R.string.tooltipSmartGoals),
                Toast.LENGTH_LONG).show());

        final EditText objetivoText = v.findViewById(R.id.objetivoText);
        objetivoText.setOnClickListener(view -> objetivoText.setHint(""));
        objetivoText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                objetivoText.setHint(R.string.introduzca_la_descripcion);
        });

        // A separate no-argument DateUtil is handed to the save step for the role-key lookup and
        // the date conversion; the field built with the activity is not used for goals.
        DateUtil dateUtil = new DateUtil();
        final Spinner objetivosSpinner = v.findViewById(R.id.objetivosSpinner);
        final TextView fechaObjetivoText = v.findViewById(R.id.fechaObjetivosText);
        ImageButton fechaObjetivoButton = v.findViewById(R.id.fechaObjetivosButton);
        LinearLayout fechaObjetivoLayout = v.findViewById(R.id.fechaLayoutObjetivos);
        Spinner objRolSpinner = v.findViewById(R.id.metasRolesSpinnerDialog);

        // The term spinner is filled from a string array; the save step compares its selected text
        // with the long, medium and short term strings.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(activity,
                R.array.metasArray, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        objetivosSpinner.setAdapter(arrayAdapter);

        TextView goalTimeTextView = v.findViewById(R.id.goalTimeTV);
        LinearLayout rolObjetivosLayout = v.findViewById(R.id.rolMetasDialogLayout);
        // The role row and its adapter are set up only when roles exist; otherwise the role
        // spinner has no adapter and the save step skips reading it.
        ArrayList<String> rolesLists = dbHelper.getRolesList();
        if (!rolesLists.isEmpty()){
            rolObjetivosLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<String> rolAdapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_spinner_item, rolesLists);
            rolAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            objRolSpinner.setAdapter(rolAdapter);
        }

        // The button and the whole date row open the same picker; each choice fills the text, sets
        // the Calendar date and reveals the reminder row.
        fechaObjetivoButton.setOnClickListener(view -> CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            String dateString = String.format(Locale.US,"%02d/%02d/%02d", dayOfMonth, month+1, year);
            calendar.set(year, month, dayOfMonth);
            fechaObjetivoText.setText(dateString);
            notificationLayoutObjetives.setVisibility(View.VISIBLE);
        }).show(activity.getSupportFragmentManager(), "DatePicker"));

        fechaObjetivoLayout.setOnClickListener(view -> CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            String dateString = String.format(Locale.US,"%02d/%02d/%02d", dayOfMonth, month+1, year);
            fechaObjetivoText.setText(dateString);
            calendar.set(year, month, dayOfMonth);
            notificationLayoutObjetives.setVisibility(View.VISIBLE);
        }).show(activity.getSupportFragmentManager(), "DatePicker"));

        // Maps role ids to names; the save step looks up the key of the selected name to store the
        // role id.
        HashMap<String, String> rolesHashMap = dbHelper.getRolesHashMap();

        alert.setTitle(R.string.agregar_meta);
        // The save button is given a listener object built with this creator, the views, both role
        // collections and the Calendar; they match the parameters of onAgregarMetasSave.
        alert.setCancelable(true).setPositiveButton(R.string.guardar, new DialogMetaClickListener(this, objetivoText,
                fechaObjetivoText, rolesLists, dateUtil, rolesHashMap, objRolSpinner, objetivosSpinner,
                notificationGoalSwitch, goalTimeTextView, calendar));
        alert.setNegativeButton(R.string.cancelar, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = alert.create();
        dialog.show();

        // As with plans, no premium state forces the switch off and opens the premium alert;
        // otherwise turning it on asks for a time right away.
        notificationGoalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mPref.getPremiumState() == null){
                displayPremiumNotificationAlert(dialog);
                notificationGoalSwitch.setChecked(false);
            } else if (isChecked) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                        R.style.DatePicker, (goalView, hour, minute) -> {
                    //load into the calendar as well
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    String minString;
                    if (minute < 10){
                        minString = "0" + minute;
                    } else{
                        minString = String.valueOf(minute);
                    }
                    String hourString;
                    if (hour < 10){
                        hourString = "0" + hour;
                    } else{
                        hourString = String.valueOf(hour);
                    }
                    String timeToDisplay = hourString + ":" + minString + " " + ((hour < 12) ? "a.m." : "p.m.");
                    goalTimeTextView.setText(timeToDisplay);
                }, 0, 0, false);
                // Unlike the plan dialog, cancelling this time picker turns the switch back off,
                // so no reminder is left on without a time.
                timePickerDialog.setOnCancelListener(cancel -> notificationGoalSwitch.setChecked(false));
                timePickerDialog.show();
            }
        });
    }

    /**
     * Save button of the new-goal dialog.
     */
    public void onAgregarMetasSave(EditText objetivoText, TextView fechaObjetivoText, ArrayList<String> rolesLists,
                                   DateUtil dateUtil, HashMap<String, String> rolesHashMap, Spinner objRolSpinner,
                                   Spinner objetivosSpinner, SwitchCompat notificationGoalSwitch,
                                   TextView goalTimeTextView, Calendar calendar, DialogInterface dialog, int id) {
        // Goals need a description and a date; the description is checked first, so an empty
        // description gives the empty-text toast even when the date is empty too.
        String descripcionObjetivo = objetivoText.getText().toString();
        String fechaObjetivos = fechaObjetivoText.getText().toString();
        Metas metas = new Metas();
        String rolString = "";
        String roles = null;
        // When roles exist, the selected name is mapped back to its id through rolesHashMap and
        // also kept as text for the reminder.
        if (!rolesLists.isEmpty()){
            roles = dateUtil.getKeyFromValue(rolesHashMap, objRolSpinner.getSelectedItem().toString()).toString();
            rolString = objRolSpinner.getSelectedItem().toString();
        }

        String tipoObjetivo = objetivosSpinner.getSelectedItem().toString();
        if (!TextUtils.isEmpty(descripcionObjetivo)) {
            if (!TextUtils.isEmpty(fechaObjetivos)) {
                // The key is pushed before the reminder-time check, so a refused save still
                // creates an unused key locally but writes nothing.
                DatabaseReference objetivosRef = mDatabase.getReference(this.activity.getString(R.string.metasDBPath));
                String metaId = objetivosRef.push().getKey();

                // A switched-on reminder with no time shown returns early with a toast.
                if(notificationGoalSwitch.isChecked() && TextUtils.isEmpty(goalTimeTextView.getText())){
                    Toast.makeText(activity, activity.getString(R.string.not_saved_set_time), Toast.LENGTH_LONG).show();
                    return;
                }
                // The date text is converted to milliseconds and stored as a string, as for plans.
                String fechaEnMillis = "" + dateUtil.convertStringToDateInMillis(fechaObjetivos);

                // The category abbreviation comes from which of the three term strings the spinner
                // shows; if none matches, only the id and time below are set before writing.
                if (tipoObjetivo.equals(activity.getResources().getString(R.string.meta_largo_plazo))) {
                    metas.setCategoria(this.activity.getString(R.string.MetaLargoPlazoAbv));
                    metas.setFecha(fechaEnMillis);
                    metas.setMeta(descripcionObjetivo);
                    if (!rolesLists.isEmpty()){
                        metas.setRolesId(roles);
                    } else{
                        metas.setRolesId(null);
                    }
                } else if (tipoObjetivo.equals(activity.getResources().getString(R.string.meta_medio_plazo))) {
                    metas.setCategoria(this.activity.getString(R.string.MetaMedioPlazoAbv));
                    metas.setFecha(fechaEnMillis);
                    metas.setMeta(descripcionObjetivo);
                    if (!rolesLists.isEmpty()){
                        metas.setRolesId(roles);
                    } else{
                        metas.setRolesId(null);
                    }
                } else if (tipoObjetivo.equals(activity.getString(R.string.meta_corto_plazo))) {
                    metas.setCategoria(this.activity.getString(R.string.MetaCortoPlazoAbv));
                    metas.setFecha(fechaEnMillis);
                    metas.setMeta(descripcionObjetivo);
                    if (!rolesLists.isEmpty()){
                        metas.setRolesId(roles);
                    } else{
                        metas.setRolesId(null);
                    }
                }
                // The reminder gets the goal key, the role name and the category abbreviation set
                // just above.
                if(notificationGoalSwitch.isChecked()){
                    ReminderWorker.scheduleReminderWorker(calendar.getTimeInMillis(), activity, metaId, descripcionObjetivo, "GOAL",
                            R.drawable.goal_100, goalTimeTextView.getText().toString(), rolString, metas.getCategoria());
                }
                // The id and the time text are set in every branch; the time is an empty string
                // when no reminder time was picked.
                metas.setMetasId(metaId);
                metas.setTime(goalTimeTextView.getText().toString());
                // Goals live under the goals path, then the user id, then the goal key.
                objetivosRef.child(userId).child(metaId).setValue(metas);
                Toast.makeText(activity, R.string.meta_agregada, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.campos_incompletos,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.texto_vacio, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the new-habit dialog with name, check question and frequency, and saves a habit whose
     * checkmark map starts with five days all unchecked.
     */
    public void AgregarHabito(){
        DatabaseReference habitosRef = mDatabase.getReference(activity.getResources().getString(R.string.habitosDBPath));

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.habitos_alert_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        alert.setView(v);

        EditText nombreText = v.findViewById(R.id.habitos_nombre);
        nombreText.setOnClickListener(view -> nombreText.setHint(""));
        nombreText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                nombreText.setHint(R.string.nombre_h_abito);
        });

        FloatingActionButton nombreHabitoFab = v.findViewById(R.id.tooltipHabitoNombre);
        nombreHabitoFab.setOnClickListener(view -> {
            // Picks one suggestion at random from the string array on each tap and adds it after
            // the tooltip text.
            String[] habitSuggestions = activity.getResources().getStringArray(R.array.habitSugestions);
            Random random = new Random();
            int num = random.nextInt(habitSuggestions.length);
            String suggestion = habitSuggestions[num].toString();
            Toast.makeText(activity, activity.getString(R.string.tooltipNombreHabito) +
                            " " + suggestion,
                    Toast.LENGTH_LONG).show();
        });

        FloatingActionButton preguntaHabitoFAB = v.findViewById(R.id.tooltipPreguntaHabito);
        preguntaHabitoFAB.setOnClickListener(view -> Toast.makeText(activity,
                activity.getString(R.string.tooltipPreguntaHabito),
                Toast.LENGTH_LONG).show());

        Spinner frecuenciaHabitoSpinner = v.findViewById(R.id.habitos_frecuenciaSpinner);
        String[] frecuencia_array = activity.getResources().getStringArray(R.array.frecuenciaArray);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Objects.requireNonNull(activity),
                android.R.layout.simple_spinner_item, frecuencia_array);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frecuenciaHabitoSpinner.setAdapter(arrayAdapter);

        EditText preguntaText = v.findViewById(R.id.habitos_pregunta);
        preguntaText.setOnClickListener(view -> preguntaText.setHint(""));
        preguntaText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                preguntaText.setHint(R.string.pregunta_has_hoy);
        });

        alert.setCancelable(true).setPositiveButton(R.string.guardar, (dialog, id) -> {
            String nombreHabito = nombreText.getText().toString();
            String pregunta = preguntaText.getText().toString();
            // The frequency is stored as the spinner position, not the text, so reordering
            // frecuenciaArray changes what saved values mean.
            int frecuenciaHabito = frecuenciaHabitoSpinner.getSelectedItemPosition();
            HashMap<String, Boolean> habitosCheckmarksMap = new HashMap<>();
            DateUtil dateUtil = new DateUtil(activity);
            // getPreviousFiveDaysInMillis gives the keys; each of the five is mapped to false so
            // the new habit starts with no check on those days.
            String[] keys = dateUtil.getPreviousFiveDaysInMillis();
            for (int i = 0; i < 5; i++) {
                habitosCheckmarksMap.put(keys[i], false);
            }
            if (!TextUtils.isEmpty(nombreHabito)) {
                // Only the name is required; an empty question is saved as an empty string.
                String id_pushed = habitosRef.push().getKey();
                Habitos habitos = new Habitos(id_pushed, nombreHabito, frecuenciaHabito, pregunta);
                habitos.setChecks(habitosCheckmarksMap);
                habitosRef.child(userId).child(id_pushed).setValue(habitos);
                Toast.makeText(activity, R.string.h_abito_agregadi, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.introduce_nombre, Toast.LENGTH_LONG).show();
            }
        });
        alert.setNegativeButton(R.string.cancelar, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Prepares the layout and default data to display the 'New Roles' Dialog
     */
    public void AgregarRoles(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.roles_alert_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        alert.setView(v);

        // Roles are saved under this path, then the user id, then the pushed key, and the pushed
        // key doubles as the role id.
        DatabaseReference roleRef = mDatabase.getReference(this.activity.getString(R.string.rolesDBPath));

        FloatingActionButton tooltipRoleFab = v.findViewById(R.id.tooltipRoles);
        tooltipRoleFab.setOnClickListener(view -> Toast.makeText(activity,
                activity.getString(R.string.tooltipRol),
                Toast.LENGTH_LONG).show());

        EditText rolEditText = v.findViewById(R.id.nombre_rol);
        rolEditText.setOnClickListener(view -> rolEditText.setHint(""));
        rolEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                rolEditText.setHint(R.string.nombre_del_rol);
        });

        alert.setTitle(R.string.crear_nuevo_rol);
        alert.setCancelable(true).setPositiveButton(R.string.guardar, (dialog, id) -> {
            String nombreRol = rolEditText.getText().toString();
            // An empty name shows a toast and saves nothing.
            if (!TextUtils.isEmpty(nombreRol)) {
                final String roleID = roleRef.push().getKey();
                Roles roles = new Roles(roleID, nombreRol);
                roleRef.child(userId).child(roleID).setValue(roles);
            } else {
                Toast.makeText(this.activity, R.string.campos_incompletos, Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton(R.string.cancelar, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shown when a reminder switch is turned on without a premium state; parent is the entry
     * dialog it was opened from.
     */
    public void displayPremiumNotificationAlert(Dialog parent){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.premium_notification, null);
        Button goPremiumBtton = v.findViewById(R.id.goPremiumBtn);

        AlertDialog.Builder alert = new AlertDialog.Builder(new android.view.ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        alert.setView(v);

        final Dialog dialog = alert.create();
        dialog.show();

        // Both this alert and the parent dialog are dismissed before the subscriptions screen
        // replaces the fragment container, so no dialog stays over it; Back returns to the
        // replaced screen.
        goPremiumBtton.setOnClickListener(view -> {
            dialog.dismiss();
            parent.dismiss();
            SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, subscriptionsFragment)
                    .addToBackStack(null).commit();
        });
    }
}
