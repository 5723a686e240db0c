/*
 * Drives the main activity's settings screen under Robolectric and checks what each control does.
 * The reminders switch and its two time pickers are checked against the shadow AlarmManager and
 * the boot receiver's enabled state. The change-password form is checked against its toasts and
 * later Firebase sign-ins, the links against the fragments and intents they start, and the help
 * cards by their visibility. Every test starts with openSettings, and the small helpers below read
 * back the state each step leaves.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.Configuracion.FragmentAcercaDe;
import com.zenvoro.focus.Interfaz.Extras.Configuracion.FragmentaAyuda;
import com.zenvoro.focus.Interfaz.Extras.SubscriptionsFragment;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Alarm.AlarmBootReceiver;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class SettingsJobTest extends FocusTestBase {

    /**
     * Gives each test a fresh account past the tutorial, then selects the settings item directly
     * through onOptionsItemSelected with a RoboMenuItem instead of the toolbar menu. It then idles
     * so the fragment is in place before any findViewById. The cast assumes signUpPastTutorial
     * leaves a MainActivity in front.
     */
    private MainActivity openSettings() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_configuracion));
        idle();
        return main;
    }

    /**
     * Clicks the view with the given id and then idles, so any work the click posted has run
     * before the caller asserts. An id not present in the current layout makes findViewById return
     * null, and the test fails with a NullPointerException.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Lists the alarms registered with the system AlarmManager, as its Robolectric shadow records
     * them. Cancelled alarms drop out of this list, so an empty list means both reminders were
     * cancelled.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Returns the first alarm whose PendingIntent carries the int extra "id" equal to the
     * argument; -1 stands for a missing extra, so it never matches a real id. If nothing matches,
     * the test fails naming the id; for example, alarmWithId(1) must find the evening reminder.
     */
    private ScheduledAlarm alarmWithId(int id) {
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) return alarm;
        }
        throw new AssertionError("no alarm with id " + id);
    }

    /**
     * Checks an alarm in two ways: the hour and minute extras in its intent, and its trigger time
     * read back through Calendar in the default time zone. It also requires a repeat interval of
     * one day. For 20:00, both the extra and HOUR_OF_DAY must give 20 and both minutes 0, so an
     * alarm whose extras and trigger time disagree fails here.
     */
    private static void assertAlarmAt(ScheduledAlarm alarm, int hour, int minute) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(hour, intent.getIntExtra("hour", -1));
        assertEquals(minute, intent.getIntExtra("minute", -1));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void remindersSwitchSetsAndCancelsTheTwoDailyAlarmsAtTheChosenTimes() throws Exception {
        // The defaults are on, 8:0 and 20:0. Minutes are shown unpadded, which is why later labels
        // read 7:30 and 21:5.
        MainActivity main = openSettings();
        SwitchCompat reminders = main.findViewById(R.id.notificacionesSwitch);
        TextView morning = main.findViewById(R.id.tv_opciones_timePicker);
        assertTrue(reminders.isChecked());
        assertEquals("8:0", morning.getText().toString());
        assertEquals("20:0", ((TextView) main.findViewById(R.id.tv_planes_timePicker)).getText().toString());

        // Switching off must cancel both alarms, hide the times row and disable the boot receiver,
        // so nothing brings the reminders back after a reboot.
        reminders.setChecked(false);
        assertTrue(alarms().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.notificacionesTiempoLL).getVisibility());
        ComponentName boot = new ComponentName(context, AlarmBootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(boot));

        // Switching back on must schedule exactly two alarms, ids 0 and 1, at the default times,
        // and enable the receiver again.
        reminders.setChecked(true);
        assertEquals(2, alarms().size());
        assertAlarmAt(alarmWithId(0), 8, 0);
        assertAlarmAt(alarmWithId(1), 20, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(boot));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notificacionesTiempoPlanLL).getVisibility());

        // The times picked here are the ones AlarmUtils schedules, and they are shown again on return.
        pickTime(main.findViewById(R.id.opcionesTimePicker_IB), 7, 30);
        pickTime(main.findViewById(R.id.planesTimePicker_IB), 21, 5);
        // New times replace the old alarms instead of adding to them: there are still two, now at
        // 7:30 and 21:5.
        assertEquals(2, alarms().size());
        assertAlarmAt(alarmWithId(0), 7, 30);
        assertAlarmAt(alarmWithId(1), 21, 5);
        // Going back and choosing settings again rebuilds the screen, so these labels must come
        // from state that outlived the old views.
        main.onBackPressed();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_configuracion));
        idle();
        assertEquals("7:30", ((TextView) main.findViewById(R.id.tv_opciones_timePicker)).getText().toString());
        assertEquals("21:5", ((TextView) main.findViewById(R.id.tv_planes_timePicker)).getText().toString());
    }

    @Test
    public void changePasswordAnswersWrongCurrentMismatchAndSuccess() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.id.cambiarContraseñaTV);
        // Each row holds the current password, the new one, the repeated new one and the expected
        // toast. The rows run in order on the same form: first a wrong current password, then a
        // right one with differing new entries, then all correct. The first two must leave the
        // form open, or the next row's fields would not be found.
        String[][] tries = {
                {"otraClave", "nueva123", "nueva123", main.getString(R.string.contraseña_incorrecta)},
                {"secreto1", "nueva123", "nueva124", main.getString(R.string.contraseña_no_coincide)},
                {"secreto1", "nueva123", "nueva123", main.getString(R.string.contraseña_actualizada)},
        };
        for (String[] attempt : tries) {
            ((EditText) main.findViewById(R.id.contraseñaActualET)).setText(attempt[0]);
            ((EditText) main.findViewById(R.id.contraseñaNuevaET)).setText(attempt[1]);
            ((EditText) main.findViewById(R.id.repetirContraNuevaET)).setText(attempt[2]);
            // The latest toast after each save is the form's answer to that row.
            tap(main, R.id.guardarContraseñaBtn);
            assertEquals(attempt[3], ShadowToast.getTextOfLatestToast());
        }
        // Success goes back to the settings screen, and only the new password signs in.
        assertTrue(main.findViewById(R.id.notificacionesSwitch).isShown());
        // Signing out first makes both sign-ins check the stored password: the old one must now
        // fail and the new one succeed.
        FirebaseAuth.getInstance().signOut();
        assertTrue(!FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "secreto1").isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "nueva123").isSuccessful());
    }

    /**
     * Requires the started intent to be a chooser and returns the intent it wraps in EXTRA_INTENT,
     * so callers can check the real mail or share intent.
     */
    private static Intent chosen(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsLinksOpenTheirScreensAndStartTheirIntents() throws Exception {
        // Subscriptions and about open as fragments in fragment_container. Pressing back after
        // each pops it, so the next tap finds the settings views again.
        MainActivity main = openSettings();
        tap(main, R.id.suscrbirteTV);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionsFragment);
        main.onBackPressed();
        idle();
        tap(main, R.id.acercaDeTV);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentAcercaDe);
        assertEquals("Versión 1.0", ((TextView) main.findViewById(R.id.acercaDeVersionTV)).getText().toString());
        main.onBackPressed();
        idle();

        // The remaining links start activities instead of fragments. getNextStartedActivity takes
        // them from the shadow's queue one per tap, in tap order.
        tap(main, R.id.valoraTV);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zenvoro.focus", rate.getDataString());

        tap(main, R.id.sugerenciasTV);
        Intent mail = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving only the recipient to compare.
        assertEquals("sugerencias@app.example", mail.getData().getSchemeSpecificPart());

        tap(main, R.id.shareTV);
        Intent share = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only checks that the shared text contains the store details path for the package, not
        // its full wording.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.zenvoro.focus"));

        tap(main, R.id.politica_privacidad);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://politica.example/privacy.html", privacy.getDataString());
    }

    @Test
    public void helpCardsOpenAndCloseEachOnItsOwn() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.id.ayuda_pf);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentaAyuda);
        // Each row pairs a card with the section it expands. The loop opens them one after another
        // without closing any, so each section must start hidden and stay open while later ones
        // open.
        int[][] cards = {
                {R.id.mision_asesor_card, R.id.mision_asesor_ll}, {R.id.roles_asesor_card, R.id.roles_asesor_ll},
                {R.id.metas_asesor_card, R.id.metas_asesor_ll}, {R.id.contribuciones_asesor_card, R.id.contribucion_asesor_ll},
                {R.id.planes_asesor_card, R.id.planes_asesor_LL}, {R.id.habitos_asesor_card, R.id.habitos_asesor_LL},
                {R.id.editar_asesor_card, R.id.editar_asesor_ll},
        };
        for (int[] card : cards) {
            assertEquals(View.GONE, main.findViewById(card[1]).getVisibility());
            tap(main, card[0]);
            assertEquals(View.VISIBLE, main.findViewById(card[1]).getVisibility());
        }
        // Tapping an open card again collapses only that card: the roles section hides while the
        // goals section stays open.
        tap(main, R.id.roles_asesor_card);
        assertEquals(View.GONE, main.findViewById(R.id.roles_asesor_ll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.metas_asesor_ll).getVisibility());
    }
}
