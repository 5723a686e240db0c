/*
 * Builds the settings screen. It loads the reminder flag and the morning and night alarm times
 * from two SharedPreferences files, shows them, and wires each row to an action. Toggling the
 * switch saves the flag, shows or hides both time rows and either schedules or cancels alarms
 * through AlarmUtils. Picking a time goes from obtenerHora to saveTime to setAlarms, so the new
 * time is stored before alarms are rebuilt, and the hour and minute fields seed the next picker.
 * Other rows either swap a sub-screen into fragment_container on the back stack or launch external
 * intents.
 */
package com.zenvoro.focus.Interfaz.Extras.Configuracion;

import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Interfaz.Extras.SubscriptionsFragment;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Alarm.AlarmUtils;

import java.util.Objects;

public class FragmentOpciones extends Fragment {
    /**
     * Selector passed to obtenerHora and saveTime; any value other than MORNING_ALARM is handled
     * as the night alarm.
     */
    private static final int MORNING_ALARM = 0;
    private static final int NIGHT_ALARM = 1;
    /**
     * One file holds the four alarm hour and minute ints, the other holds the reminderState
     * boolean.
     */
    private static final String ALARMS_TIME_FILE = "ALARMS_TIME_FILE";
    private static final String NOTIFICATION_PREF = "NOTIFICATION_FILE";

    private LinearLayout notificacionPlanesLL,notificacionesTiempoLL;
    SharedPreferences sharedPreferences;
    /**
     * In-memory copy of the stored alarm times; saveTime keeps it in step, so a reopened picker
     * starts at the last chosen time.
     */
    int morningHour,morningMinute,nightHour,nightMinute;
    AlarmUtils alarmUtils;
    private TextView timeSelected;
    private TextView planesTimeSelected;



    /* GESTION DE LA BARRA DE ACCION */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            requireActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    public FragmentOpciones() {
        // Constructor vacío requerido
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        final View view = inflater.inflate(R.layout.fragment_opciones, null);
        ActionBar actionBar = Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle(R.string.configuraci_n);
        alarmUtils = new AlarmUtils(getActivity());
        SharedPreferences getReminderState = getActivity().getSharedPreferences(NOTIFICATION_PREF, Context.MODE_PRIVATE);
        // Defaults to true, so on first run the switch is on and both time rows are visible.
        boolean state = getReminderState.getBoolean("reminderState",true);
        sharedPreferences = getActivity().getSharedPreferences(ALARMS_TIME_FILE, Context.MODE_PRIVATE);

        // With nothing saved, the morning alarm is 8:00 and the night alarm 20:00; 00 is just the
        // int 0.
        morningHour = sharedPreferences.getInt("morningAlarmHour",8);
        morningMinute = sharedPreferences.getInt("morningAlarmMinute",00);
        nightHour = sharedPreferences.getInt("nightAlarmHour", 20);
        nightMinute = sharedPreferences.getInt("nightAlarmMinute", 00);


        ImageButton btnTimePicker = view.findViewById(R.id.opcionesTimePicker_IB);
        timeSelected = view.findViewById(R.id.tv_opciones_timePicker);
        // Plain concatenation with no zero padding: hour 8, minute 0 displays as 8:0; hour 20,
        // minute 5 as 20:5.
        timeSelected.setText(morningHour+ ":" + morningMinute);
        btnTimePicker.setOnClickListener((v) -> obtenerHora(MORNING_ALARM));

        ImageButton planesTimePicker = view.findViewById(R.id.planesTimePicker_IB);
        planesTimeSelected = view.findViewById(R.id.tv_planes_timePicker);
        planesTimeSelected.setText(nightHour + ":" + nightMinute);
        planesTimePicker.setOnClickListener((v) -> obtenerHora(NIGHT_ALARM));

        SwitchCompat notificacionesSwitch = view.findViewById(R.id.notificacionesSwitch);
        notificacionPlanesLL = view.findViewById(R.id.notificacionesTiempoPlanLL);
        notificacionesTiempoLL = view.findViewById(R.id.notificacionesTiempoLL);

        if(state){
            notificacionesTiempoLL.setVisibility(View.VISIBLE);
            notificacionPlanesLL.setVisibility(View.VISIBLE);
        }else {
            notificacionesTiempoLL.setVisibility(View.GONE);
            notificacionPlanesLL.setVisibility(View.GONE);
        }
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes prefs nor touches alarms.
        notificacionesSwitch.setChecked(state);
        notificacionesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences setReminderState = getActivity().getSharedPreferences(NOTIFICATION_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setReminderState.edit();
            editor.putBoolean("reminderState",isChecked);
            // commit() writes synchronously, so the new flag is on disk before setAlarms or
            // cancelAlarm runs below.
            editor.commit();

            if (isChecked) {
                alarmUtils.setAlarms();
                notificacionesTiempoLL.setVisibility(View.VISIBLE);
                notificacionPlanesLL.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(),"Recordatorios activado." , Toast.LENGTH_LONG).show();
            } else {
                alarmUtils.cancelAlarm();
                notificacionesTiempoLL.setVisibility(View.GONE);
                notificacionPlanesLL.setVisibility(View.GONE);
            }
        });

        TextView changeThemeTV = view.findViewById(R.id.changeTheme);
        changeThemeTV.setOnClickListener((v) -> {});

        //CAMBIAR CONTRASEÑA
        TextView cambiarContraseñaTV = view.findViewById(R.id.cambiarContraseñaTV);
        cambiarContraseñaTV.setOnClickListener((v) ->
        {
            // The sub-screen replaces fragment_container and joins the back stack, so Back returns
            // here; the four animations cover enter, exit, pop-enter and pop-exit.
            FragmentCambiarContrasena fragmentCambiarContrasena = new FragmentCambiarContrasena();
            ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.fragment_container, fragmentCambiarContrasena).addToBackStack(null).commit();

        });

        //SUSCRIBIRSE
        TextView suscribirteTV = view.findViewById(R.id.suscrbirteTV);
        suscribirteTV.setOnClickListener((v) ->
        {
            SubscriptionsFragment subscriptions = new SubscriptionsFragment();
            ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.fragment_container, subscriptions).addToBackStack(null).commit();

        });

        //ACERCA DE
        TextView acercaDeTV = view.findViewById(R.id.acercaDeTV);
        acercaDeTV.setOnClickListener((v) -> {
            FragmentAcercaDe fragmentAcercaDe = new FragmentAcercaDe();
            ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.fragment_container, fragmentAcercaDe).addToBackStack(null).commit();

        });

        //VALORAN FOCUS
        TextView valorarFocusTV = view.findViewById(R.id.valoraTV);
        valorarFocusTV.setOnClickListener((v) -> {
            // Tries the Play Store app through a market URI first; if no activity can handle it,
            // ActivityNotFoundException leads to the store's web page for the same package name.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the history once left, and MULTIPLE_TASK
            // with NEW_DOCUMENT opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }

        });

        TextView sugerenciasTV = view.findViewById(R.id.sugerenciasTV);
        sugerenciasTV.setOnClickListener((v) -> {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, with
            // the subject prefilled.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "sugerencias@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sugerencias sobre Focus");
            startActivity(Intent.createChooser(intent, "Send email..."));
        });

        TextView ayudaTV = view.findViewById(R.id.ayuda_pf);
        ayudaTV.setOnClickListener((v)-> {
            AppCompatActivity activity = (AppCompatActivity) v.getContext();
            FragmentaAyuda fragAyuda = new FragmentaAyuda();
            // Same back-stack replacement as the other sub-screens, but without custom animations.
            activity.getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragAyuda)
                    .commit();

        });

         TextView shareTV = view.findViewById(R.id.shareTV);
        // Shares a plain-text recommendation with the store link through a chooser; any exception
        // while building or launching it is caught and ignored.
        shareTV.setOnClickListener((v)-> {
            try {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Focus: Organiza tu vida");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.recommend_app) + " https://play.google.com/store/apps/details?id=com.zenvoro.focus\n\n");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.elije_uno)));
            } catch (Exception e) {
            }

        });

        TextView terminosCondicionesTV = view.findViewById(R.id.politica_privacidad);
        terminosCondicionesTV.setOnClickListener((v) -> {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://politica.example/privacy.html"));
            startActivity(i);
        });



        return view;
    }

    /**
     * viewId is MORNING_ALARM or NIGHT_ALARM rather than a view id; it picks which stored time
     * seeds the picker and which slot saveTime fills, and the final true makes the picker use a
     * 24-hour clock.
     */
    private void obtenerHora(int viewId){
        // The callback saves the new time first, so setAlarms runs after it is stored. The picker
        // opens at the alarm's stored time.
        TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), R.style.DatePicker, (view, hourOfDay, minute) -> {
                    saveTime(viewId, hourOfDay, minute);
                    alarmUtils.setAlarms();
                }
                , viewId == MORNING_ALARM ? morningHour : nightHour, viewId == MORNING_ALARM ? morningMinute : nightMinute, true);
        recogerHora.show();
    }

    /**
     * Updates three copies of the chosen time together: the row label, the in-memory fields and
     * the prefs file. For example, picking 7:30 for the morning stores morningAlarmHour 7 and
     * morningAlarmMinute 30 and shows 7:30, leaving the night keys unchanged.
     */
    private void saveTime(int viewId, int hourOfDay, int minute){
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences(ALARMS_TIME_FILE, Context.MODE_PRIVATE).edit();
        if(viewId==MORNING_ALARM) {
            timeSelected.setText(hourOfDay + ":" + minute);
            morningHour = hourOfDay;
            morningMinute = minute;
            editor.putInt("morningAlarmHour", hourOfDay);
            editor.putInt("morningAlarmMinute", minute);
        }
        else{
            planesTimeSelected.setText(hourOfDay + ":" + minute);
            nightHour = hourOfDay;
            nightMinute = minute;
            editor.putInt("nightAlarmHour", hourOfDay);
            editor.putInt("nightAlarmMinute", minute);
        }
        // The synchronous commit() means the write is complete when obtenerHora's callback goes on
        // to call setAlarms.
        editor.commit();
    }
}
