/*
 * Drives the habits tab of the home screen from a signed-up main activity: it adds a habit through
 * the shared dialog helpers, ticks its day boxes, and asserts on both the stored "Habitos" record
 * and what the habit detail shows. Private helpers take the first habit row, click its day check
 * boxes, open its detail, and find today's cell in a month calendar by comparing each view's tag
 * with today's CalendarDay. Chart assertions read a chart view's private "chart" field through
 * Robolectric reflection and walk a path of field names, map keys and list indexes. Paid-user
 * tests set a paid SKU through BillingTestAccess, and the @After hook sets it back to null so the
 * next test starts unpaid.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.CalendarJobTest.find;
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
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.LocalDate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 2 of the home screen: the habits tab, a habit's detail and its edits. */
public class HabitsJobTest extends FocusTestBase {

    /**
     * Runs after every test, so a test that sets a paid SKU before sign-up cannot leave the
     * purchase to the unpaid tests that follow.
     */
    @After
    public void storeAnswersUnpaidAgain() {
        BillingTestAccess.setPaidSku(null);
    }

    /**
     * Only the first row is read, so every test that uses it keeps a single habit in the list;
     * list() lays the RecyclerView out first so that row exists as a child.
     */
    private static View row(Activity main) {
        return list(main, R.id.habitosRV).getChildAt(0);
    }

    /**
     * Clicks each given box of the first row in argument order, with no idle() between clicks or
     * after them, so the changes stay queued until a later step runs pending work.
     */
    private static void check(Activity main, int... boxes) {
        for (int box : boxes) ((CheckBox) row(main).findViewById(box)).performClick();
    }

    /**
     * Tapping the card body rather than a check box opens the detail; idle() lets the detail
     * appear before callers read its views.
     */
    private static void openDetail(Activity main) {
        row(main).findViewById(R.id.habitos_card_view).performClick();
        idle();
    }

    /** Today's cell of a month view. */
    private static View today(View view) {
        // Depth-first: a view whose tag equals today's CalendarDay is returned before its children
        // are searched, and otherwise any children are searched in order, with the first match
        // winning.
        if (CalendarDay.from(LocalDate.now()).equals(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = today(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        // Null when no cell in the tree carries today's tag, for example on a calendar paged to
        // another month; todayColour would then throw a NullPointerException.
        return null;
    }

    /**
     * Expects the cell's background to be a ColorDrawable, so any other drawable makes the cast
     * throw; the int it returns is compared with colours resolved through ContextCompat.
     */
    private static int todayColour(View calendar) {
        return ((ColorDrawable) today(calendar).getBackground()).getColor();
    }

    @Test
    public void aCheckedDayIsStoredAndTheDetailShowsItsStatsAndTheSubscribePrompt() throws Exception {
        // One check on today's box: the record stores true under today's midnight key, the detail
        // shows 1 for the current streak, best streak and total, and today's cell turns the accent
        // colour.
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        // habitosDia1 is today's column, so its label ends in the two-digit day of the month; on
        // the 7th, %02d gives "07".
        assertTrue(text(main, R.id.habitosDia1).endsWith(String.format("%02d", LocalDate.now().getDayOfMonth())));
        assertEquals("Leer", ((TextView) row(main).findViewById(R.id.nombreHabito)).getText().toString());

        check(main, R.id.CBdia1);
        openDetail(main);
        // checks is keyed by midnight(0), the millisecond string of today's local midnight.
        assertEquals(true, ((Map<?, ?>) only(read("Habitos")).get("checks")).get(midnight(0)));
        assertEquals("2 %", text(main, R.id.fuerzaHabito));
        assertEquals("1", text(main, R.id.rachaActual));
        assertEquals("1", text(main, R.id.mejorRacha));
        assertEquals("1", text(main, R.id.totalHabito));
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), todayColour(main.findViewById(R.id.calendarView)));

        // An unpaid user sees the free-user block in place of the chart, and its premium button
        // puts SubscriptionsFragment into fragment_container.
        assertEquals(View.VISIBLE, main.findViewById(R.id.habitFreeUserCL).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.habitsChartView).getVisibility());
        main.findViewById(R.id.habitSinglePremiumBtn).performClick();
        idle();
        assertTrue(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionsFragment);
    }

    @Test
    public void aPaidUserSeesTheChartsInTheDetail() throws Exception {
        // Set before sign-up, so billing answers paid from the start of the session.
        BillingTestAccess.setPaidSku("yearly_subscription");
        Activity main = signUpPastTutorial();
        addHabit(main, "Leer");
        check(main, R.id.CBdia1);
        openDetail(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.habitsChartView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.habitFreeUserCL).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_progress_bar).getVisibility());

        // Five and six days ago done too: seven checks, a streak of 2, a miss, then today's streak of 1.
        main.findViewById(R.id.editarHabitosCalendarBtn).performClick();
        idle();
        // The edit calendar has its own view id, distinct from the detail's calendarView.
        View calendar = main.findViewById(R.id.editarHabitosCalendarView);
        tapDay(calendar, 5);
        tapDay(calendar, 6);
        main.onBackPressed();
        idle();
        // The first axis is reached as a map entry, so its key is passed as the Double 0d; a List
        // step would need an Integer. The scale maximum is 2, the best streak, which comes from
        // the days five and six ago.
        assertEquals(2, ((Number) kept(main, R.id.streakChartHabitos, "axes", 0d, "scale", "settings", "maximum")).intValue());
        // Seven checks still draw a single point in the first progress series.
        assertEquals(1, ((List<?>) kept(main, R.id.progressChartHabitos, "series", 0, "settings", "data", "set", "data")).size());
        // The detail shown again draws the same single progress point.
        main.findViewById(R.id.editarHabitosCalendarBtn).performClick();
        idle();
        main.onBackPressed();
        idle();
        // Showing the detail a second time must not append another point to the same series.
        assertEquals(1, ((List<?>) kept(main, R.id.progressChartHabitos, "series", 0, "settings", "data", "set", "data")).size());
    }

    @Test
    public void aPaidUserOpensAHabitThatHasNoChecksYet() throws Exception {
        BillingTestAccess.setPaidSku("yearly_subscription");
        Activity main = signUpPastTutorial();
        // Stored with no check days, as the habit rows and the day roll-over allow.
        FirebaseDatabase.getInstance().getReference("Habitos").child(FirebaseAuth.getInstance().getUid()).child("h1")
                .setValue(new Habitos("h1", "Meditar", 0, "¿Meditaste hoy?"));
        // idle() lets the direct write land before the profile tab reads habits.
        idle();
        // The detail is reached from the profile tab here: the progress bar opens the analyzer
        // list, and its first row opens the detail.
        navigate(main, R.id.navigation_Perfil);
        main.findViewById(R.id.progressBarHabitos).performClick();
        idle();
        ((RecyclerView) main.findViewById(R.id.habitosAnalyzerRV)).getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.habitsChartView).getVisibility());
        // With no checks map, the total reads "0" and a paid user still sees the chart view.
        assertEquals("0", text(main, R.id.totalHabito));
    }

    /** Taps the cell of the day so many days ago, paging back a month when that day lies in the last one. */
    private static void tapDay(View calendar, int daysAgo) {
        CalendarDay day = CalendarDay.from(LocalDate.now().minusDays(daysAgo));
        // A null from find means the day is not on the page shown, so "<" pages back once; on the
        // 3rd, for example, six days ago lies in the previous month.
        if (find(calendar, day) == null) find(calendar, "<").performClick();
        find(calendar, day).performClick();
        idle();
    }

    /** What the detail handed a chart view, followed through fields, map keys and list indexes. */
    private static Object kept(Activity main, int chart, Object... path) {
        // Starts at the view's private field "chart", read through Robolectric reflection.
        Object at = ReflectionHelpers.getField(main.findViewById(chart), "chart");
        // Each step is applied according to the type of the current value: a Map takes it as a
        // key, a List as an Integer index, and anything else as a field name. A step of the wrong
        // type throws a ClassCastException. For example, "series", 0, "settings" reads the series
        // field, then element 0 of it, then that element's settings field.
        for (Object step : path) {
            if (at instanceof Map) at = ((Map<?, ?>) at).get(step);
            else if (at instanceof List) at = ((List<?>) at).get((Integer) step);
            else at = ReflectionHelpers.getField(at, (String) step);
        }
        return at;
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
        // The title comes from the habit_post_title string with "0" as its first argument and the
        // habit name as its second, for a habit that has no checks yet.
        assertEquals(context.getString(R.string.habit_post_title, "0", "Leer"), post.get("title"));
        assertEquals("¡Empiezo hoy!", post.get("description"));

        main.findViewById(R.id.editarHabitosCalendarBtn).performClick();
        idle();
        View calendar = main.findViewById(R.id.editarHabitosCalendarView);
        // In the edit calendar an unchecked today is grey. Tapping it writes the check straight
        // away, as the read that follows shows, and the total becomes 1.
        assertEquals(ContextCompat.getColor(main, R.color.grey), todayColour(calendar));
        today(calendar).performClick();
        idle();
        Map<String, Object> habit = only(read("Habitos"));
        assertEquals(true, ((Map<?, ?>) habit.get("checks")).get(midnight(0)));
        assertEquals(1L, habit.get("total"));
        // Back returns to the detail, which now shows the edit both in its total and in the accent
        // colour of today's cell.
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
        // Save tapped before the habit is read back saves nothing and keeps the form.
        ((AppCompatActivity) main).getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.editHabitoGuardarButton).performClick();
        idle();
        // After the early tap, the record and the form both still hold the old name.
        assertEquals("Leer", only(read("Habitos")).get("nombre"));
        assertEquals("Leer", text(main, R.id.editNombreHabito));
        ((EditText) main.findViewById(R.id.editNombreHabito)).setText("Leer más");
        ((Spinner) main.findViewById(R.id.editHabitosSpinner)).setSelection(2);
        // Spinner position 2 is stored as frecuencia 2; Firebase reads whole numbers back as Long,
        // hence 2L.
        main.findViewById(R.id.editHabitoGuardarButton).performClick();
        idle();
        Map<String, Object> habit = only(read("Habitos"));
        assertEquals("Leer más", habit.get("nombre"));
        assertEquals(2L, habit.get("frecuencia"));
        assertEquals("Leer más", ((TextView) row(main).findViewById(R.id.nombreHabito)).getText().toString());

        // A check is made before the delete, so the final read shows that the checks go along with
        // the habit.
        check(main, R.id.CBdia1);
        row(main).findViewById(R.id.habitos_card_view).performLongClick();
        idle();
        main.findViewById(R.id.editHabitoEliminarButton).performClick();
        idle();
        assertEquals(0, list(main, R.id.habitosRV).getAdapter().getItemCount());
        // The calendar tab is opened before the read; null from read means nothing is left under
        // Habitos for this user.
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
        // Three done days give "3 %". The best streak of 2 is the pair CBdia3 and CBdia4, the
        // current streak of 1 is today alone after the miss, and the total counts all three.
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
        // The false entry eight days back ends the run, so only the seven true days from -7 to -1
        // lead up to today.
        checks.put(midnight(-8), false);
        for (int day = -7; day <= -1; day++) checks.put(midnight(day), true);
        // Written straight to the database under the user's id, with frequency 0 and an empty
        // question, which bypasses the add dialog.
        Habitos habit = new Habitos("h", "Leer", 0, "");
        habit.setChecks(checks);
        FirebaseDatabase.getInstance().getReference("Habitos").child(FirebaseAuth.getInstance().getUid()).child("h").setValue(habit);
        idle();
        // Ticking today extends the stored run: 7 older done days plus today gives rachaActual 8.
        check(main, R.id.CBdia1);
        row(main).findViewById(R.id.habitos_card_view).performLongClick(); // sends the queued changes
        idle();
        assertEquals(8L, only(read("Habitos")).get("rachaActual"));
    }
}
