/*
 * Checks what MainActivity does only on an account's first start and what every start does to
 * stored habits. Tour overlays (FancyShowCaseView) and two daily reminder alarms appear on the
 * first start. A later start through SplashActivity must set neither back once the user turns
 * reminders off. Each start also rewrites every habit's checks map to hold one entry per day up to
 * today: missing days are added unchecked, days after today are dropped and checked days are kept.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.CalendarJobTest.navigate;
import static com.zenvoro.focus.jobs.HomeDialogsTest.midnight;
import static com.zenvoro.focus.jobs.RolesJobTest.children;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.SplashActivity;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class FirstRunAndRollOverTest extends FocusTestBase {

    @Test
    public void toursShowOnlyOnTheFirstRunAndTheDailyRemindersAreSetOnlyThen() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        // One tour overlay sits on the home screen right after sign-up, and the AlarmManager
        // shadow holds two scheduled alarms.
        assertEquals(1, showcases(main));
        assertEquals(2, alarms());
        navigate(main, R.id.navigation_Perfil);
        // Overlays are counted among the content view's children, so 2 means the profile's tour
        // joined the home one.
        assertEquals(2, showcases(main));
        // The user turns the reminders off; starting again must not set them back.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_configuracion));
        idle();
        ((SwitchCompat) main.findViewById(R.id.notificacionesSwitch)).setChecked(false);
        // Unchecking the notifications switch must cancel both alarms.
        idle();
        assertEquals(0, alarms());

        // A new MainActivity reached through the splash screen, as on a later launch.
        MainActivity again = restart();
        assertEquals(0, showcases(again));
        navigate(again, R.id.navigation_Perfil);
        assertEquals(0, showcases(again));
        // The restart must not schedule the alarms again after they were switched off.
        assertEquals(0, alarms());
    }

    @Test
    public void startAddsTheMissingDaysUncheckedAndDropsDaysAfterToday() throws Exception {
        signUpPastTutorial();
        // Habits are stored under Habitos/<uid>, the same path the app reads at start.
        DatabaseReference habits = FirebaseDatabase.getInstance().getReference("Habitos").child(FirebaseAuth.getInstance().getUid());
        // Habits as the app stored them on other days: last opened three days ago (one day checked),
        // last opened with the clock two days ahead, and up to date.
        habits.child("a").setValue(habit("a", -7, -3));
        // Habit b runs to two days ahead; the start must drop days +1 and +2.
        habits.child("b").setValue(habit("b", -2, 2));
        // Habit c already ends today, so it must come back unchanged.
        habits.child("c").setValue(habit("c", -4, 0));
        // Idling lets the three writes land before the restart reads them.
        idle();

        restart();
        Map<String, Map<String, Object>> stored = children("Habitos");
        // For habit a, days -7 to -3 were stored, with -3 checked. After the start it must hold
        // the eight days -7 to 0, all unchecked except -3.
        Map<String, Boolean> late = expected(-7, 0);
        late.put(midnight(-3), true);
        assertEquals(late, checks(stored, "a"));
        // For habit b, the stored days -2 to +2 shrink to the three days -2 to 0.
        assertEquals(expected(-2, 0), checks(stored, "b"));
        assertEquals(expected(-4, 0), checks(stored, "c"));
    }

    private MainActivity restart() throws ClassNotFoundException {
        // SplashActivity must start another activity, and that one is cast to MainActivity.
        return (MainActivity) startNext(start(SplashActivity.class, new Intent()));
    }

    static int showcases(Activity activity) {
        // Only direct children of the content view are counted, which is where the overlays
        // attach.
        ViewGroup content = activity.findViewById(android.R.id.content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FancyShowCaseView) shown++;
        }
        return shown;
    }

    private int alarms() {
        // The count of scheduled alarms includes those of every app component, not only the
        // reminders.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    private static Map<String, Boolean> expected(int from, int to) {
        // TreeMap keeps the days sorted, so a failing assertion prints them in order; map equality
        // itself does not depend on order.
        Map<String, Boolean> checks = new TreeMap<>();
        for (int d = from; d <= to; d++) checks.put(midnight(d), false);
        return checks;
    }

    private static Habitos habit(String id, int from, int to) {
        Habitos habit = new Habitos(id, "Leer", 0, "");
        Map<String, Boolean> checks = new HashMap<>(expected(from, to));
        // Only the habit starting seven days back gets a checked day, the one the roll-over must
        // keep.
        if (from == -7) checks.put(midnight(-3), true);
        habit.setChecks(checks);
        return habit;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> checks(Map<String, Map<String, Object>> stored, String id) {
        // The stored checks come back as an untyped map and are cast and copied into a TreeMap for
        // sorted output when an assertion fails.
        return new TreeMap<>((Map<String, Boolean>) stored.get(id).get("checks"));
    }
}
