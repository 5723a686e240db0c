package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.CalendarJobTest.navigate;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addHabit;
import static com.zenvoro.focus.jobs.HomeDialogsTest.dialog;
import static com.zenvoro.focus.jobs.HomeDialogsTest.list;
import static com.zenvoro.focus.jobs.HomeDialogsTest.midnight;
import static com.zenvoro.focus.jobs.HomeDialogsTest.only;
import static com.zenvoro.focus.jobs.HomeDialogsTest.read;
import static com.zenvoro.focus.jobs.HomeDialogsTest.save;
import static com.zenvoro.focus.jobs.RolesJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingTestAccess;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.SubscriptionsFragment;
import com.zenvoro.focus.R;

import org.junit.After;
import org.junit.Test;
import org.threeten.bp.LocalDate;

import java.util.HashMap;
import java.util.Map;

/** Job 2 of the home screen: the habits tab, a habit's detail and its edits. */
public class HabitsJobTest extends FocusTestBase {

    @After
    public void storeAnswersUnpaidAgain() {
        BillingTestAccess.setPaidSku(null);
    }

    private static View row(Activity main) {
        return list(main, R.id.habitosRV).getChildAt(0);
    }

    private static void check(Activity main, int... boxes) {
        for (int box : boxes) ((CheckBox) row(main).findViewById(box)).performClick();
    }

    private static void openDetail(Activity main) {
        row(main).findViewById(R.id.habitos_card_view).performClick();
        idle();
    }

    /** Today's cell of a month view. */
    private static View today(View view) {
        if (CalendarDay.from(LocalDate.now()).equals(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = today(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static int todayColour(View calendar) {
        return ((ColorDrawable) today(calendar).getBackground()).getColor();
    }

    @Test
    public void aCheckedDayIsStoredAndTheDetailShowsItsStatsAndTheSubscribePrompt() throws Exception {
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        assertTrue(text(main, R.id.habitosDia1).endsWith(String.format("%02d", LocalDate.now().getDayOfMonth())));
        assertEquals("Leer", ((TextView) row(main).findViewById(R.id.nombreHabito)).getText().toString());

        check(main, R.id.CBdia1);
        openDetail(main);
        assertEquals(true, ((Map<?, ?>) only(read("Habitos")).get("checks")).get(midnight(0)));
        assertEquals("2 %", text(main, R.id.fuerzaHabito));
        assertEquals("1", text(main, R.id.rachaActual));
        assertEquals("1", text(main, R.id.mejorRacha));
        assertEquals("1", text(main, R.id.totalHabito));
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), todayColour(main.findViewById(R.id.calendarView)));

        assertEquals(View.VISIBLE, main.findViewById(R.id.habitFreeUserCL).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.habitsChartView).getVisibility());
        main.findViewById(R.id.habitSinglePremiumBtn).performClick();
        idle();
        assertTrue(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionsFragment);
    }

    @Test
    public void aPaidUserSeesTheChartsInTheDetail() throws Exception {
        BillingTestAccess.setPaidSku("yearly_subscription");
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        check(main, R.id.CBdia1);
        openDetail(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.habitsChartView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.habitFreeUserCL).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_progress_bar).getVisibility());
    }

    @Test
    public void theDetailSharesAPostAndEditsTheCheckInCalendar() throws Exception {
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        openDetail(main);
        main.findViewById(R.id.shareHabitBtn).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.postContent)).setText("¡Empiezo hoy!");
        save();
        Map<String, Object> post = only(read("Posts"));
        assertEquals(context.getString(R.string.habit_post_title, "0", "Leer"), post.get("title"));
        assertEquals("¡Empiezo hoy!", post.get("description"));

        main.findViewById(R.id.editarHabitosCalendarBtn).performClick();
        idle();
        View calendar = main.findViewById(R.id.editarHabitosCalendarView);
        assertEquals(ContextCompat.getColor(main, R.color.grey), todayColour(calendar));
        today(calendar).performClick();
        idle();
        Map<String, Object> habit = only(read("Habitos"));
        assertEquals(true, ((Map<?, ?>) habit.get("checks")).get(midnight(0)));
        assertEquals(1L, habit.get("total"));
        main.onBackPressed();
        idle();
        assertEquals("1", text(main, R.id.totalHabito));
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), todayColour(main.findViewById(R.id.calendarView)));
    }

    @Test
    public void aHabitIsEditedAndDeletedWithNoCheckLeftBehind() throws Exception {
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        row(main).findViewById(R.id.habitos_card_view).performLongClick();
        idle();
        assertEquals("Leer", text(main, R.id.editNombreHabito));
        ((EditText) main.findViewById(R.id.editNombreHabito)).setText("Leer más");
        ((Spinner) main.findViewById(R.id.editHabitosSpinner)).setSelection(2);
        main.findViewById(R.id.editHabitoGuardarButton).performClick();
        idle();
        Map<String, Object> habit = only(read("Habitos"));
        assertEquals("Leer más", habit.get("nombre"));
        assertEquals(2L, habit.get("frecuencia"));
        assertEquals("Leer más", ((TextView) row(main).findViewById(R.id.nombreHabito)).getText().toString());

        check(main, R.id.CBdia1);
        row(main).findViewById(R.id.habitos_card_view).performLongClick();
        idle();
        main.findViewById(R.id.editHabitoEliminarButton).performClick();
        idle();
        assertEquals(0, list(main, R.id.habitosRV).getAdapter().getItemCount());
        navigate(main, R.id.navigation_Calendario);
        assertNull(read("Habitos"));
    }

    @Test
    public void strengthAndStreaksFollowTheCheckedDaysInOrder() throws Exception {
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        // Oldest first: missed, done, done, missed, done (today).
        check(main, R.id.CBdia1, R.id.CBdia3, R.id.CBdia4);
        openDetail(main);
        assertEquals("3 %", text(main, R.id.fuerzaHabito));
        assertEquals("1", text(main, R.id.rachaActual));
        assertEquals("2", text(main, R.id.mejorRacha));
        assertEquals("3", text(main, R.id.totalHabito));
    }

    @Test
    public void checkingTodayBeforeItHasAStoredDayCountsEveryOlderDoneDay() throws Exception {
        Activity main = signUpPastTutorial();
        // As stored before midnight: today has no key yet; the seven days before it were done.
        Map<String, Boolean> checks = new HashMap<>();
        checks.put(midnight(-8), false);
        for (int day = -7; day <= -1; day++) checks.put(midnight(day), true);
        Habitos habit = new Habitos("h", "Leer", 0, "");
        habit.setChecks(checks);
        FirebaseDatabase.getInstance().getReference("Habitos").child(FirebaseAuth.getInstance().getUid()).child("h").setValue(habit);
        idle();
        check(main, R.id.CBdia1);
        row(main).findViewById(R.id.habitos_card_view).performLongClick(); // sends the queued changes
        idle();
        assertEquals(8L, only(read("Habitos")).get("rachaActual"));
    }
}
