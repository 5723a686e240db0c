/*
 * Drives MainActivity's calendar tab end to end, entering data through the home screen's dialogs
 * and then reading the views back. The week agenda is an ExpandableListView whose group i holds
 * day i+1 from today. The month page marks days with a DotSpan and lists the selected day in a
 * RecyclerView. The journal is the third page. Other tests change the database directly, switch
 * the default time zone, pause and resume the activity, or store a goal with a null date, and
 * check that the calendar keeps up. The helpers at the end locate a day's cell in the month view
 * by its CalendarDay tag.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.addGoal;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addPlan;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addRole;
import static com.zenvoro.focus.jobs.HomeDialogsTest.day;
import static com.zenvoro.focus.jobs.HomeDialogsTest.dialog;
import static com.zenvoro.focus.jobs.HomeDialogsTest.only;
import static com.zenvoro.focus.jobs.HomeDialogsTest.read;
import static com.zenvoro.focus.jobs.RolesJobTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.threeten.bp.LocalDate;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarJobTest extends FocusTestBase {

    @Test
    @Config(qualifiers = "h1200dp") // room for the day's list below the month
    public void weekAgendaMonthMarksAndDayListAndJournalShowWhatWasEntered() throws Exception {
        // The activity opened after sign-up is cast to MainActivity, so that screen must follow
        // sign-up.
        MainActivity main = (MainActivity) signUpPastTutorial();
        addRole(main, "Padre");
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = day(1);
        Calendar later = day(3);
        // This goal is dated today, and the agenda starts tomorrow, so it must not be listed in
        // the week.
        addGoal(main, R.id.fab_metas, "Hoy no sale", today);
        addGoal(main, R.id.fab_metas, "Meta de mañana", tomorrow);
        // day(3) is three days ahead, which lands in agenda group 2: tomorrow is group 0 and
        // day(2) is group 1.
        addPlan(main, R.id.fab_tarea, "Plan en tres días", later);
        navigate(main, R.id.navigation_Perfil);
        // The journal action is reached through the profile's plus button, which must be clicked
        // first.
        main.findViewById(R.id.fab_perfil_plus).performClick();
        main.findViewById(R.id.fab_journal).performClick();
        ((EditText) dialog().findViewById(R.id.simpleET)).setText("Un buen día");
        press(DialogInterface.BUTTON_POSITIVE);
        navigate(main, R.id.navigation_Calendario);

        // The agenda's days start tomorrow.
        ExpandableListAdapter week = ((ExpandableListView) main.findViewById(R.id.calendarioExpandable)).getExpandableListAdapter();
        assertEquals("Meta de mañana", ((Metas) week.getChild(0, 0)).getMeta());
        assertEquals("Plan en tres días", ((Tareas) week.getChild(2, 0)).getDescripcion());
        // A total of exactly 2 over all seven groups proves that today's goal is left out and that
        // nothing is listed twice.
        int listed = 0;
        for (int i = 0; i < 7; i++) listed += week.getChildrenCount(i);
        assertEquals(2, listed);

        ((ViewPager) main.findViewById(R.id.calendarioViewPager)).setCurrentItem(1);
        // Page 1 of the calendar's ViewPager is the month; idling lets it bind and lay out before
        // its cells are clicked.
        idle();
        View month = main.findViewById(R.id.calendario30MaterialCalendarView);
        RecyclerView dayList = main.findViewById(R.id.calendarioMonthRV);
        select(month, tomorrow);
        assertEquals(1, dayList.getAdapter().getItemCount());
        // day(2) holds nothing, so its cell must carry no dot, while day(3) has the plan and must
        // carry one.
        assertFalse(marked(month, day(2)));
        assertTrue(marked(month, later));
        select(month, later);
        assertEquals(1, dayList.getAdapter().getItemCount());
        // This reads the laid-out row rather than the adapter's data, so the row has to be on
        // screen.
        assertEquals("Plan en tres días", ((TextView) dayList.getChildAt(0).findViewById(R.id.descripcionPlanes)).getText().toString());

        ((ViewPager) main.findViewById(R.id.calendarioViewPager)).setCurrentItem(2);
        // Page 2 holds the journal, whose first row must show the entry saved from the profile.
        idle();
        RecyclerView journal = main.findViewById(R.id.diarioRV);
        assertEquals("Un buen día", ((TextView) journal.getChildAt(0).findViewById(R.id.diarioText)).getText().toString());

        // A plan edited from the week replaces its old row there.
        ((ViewPager) main.findViewById(R.id.calendarioViewPager)).setCurrentItem(0);
        idle();
        ExpandableListView weekList = main.findViewById(R.id.calendarioExpandable);
        // The test calls the week's long-click listener directly with a null view. It passes the
        // packed position of group 2, child 0 (the plan three days ahead) as the id.
        weekList.getOnItemLongClickListener().onItemLongClick(weekList, null, 0, ExpandableListView.getPackedPositionForChild(2, 0));
        idle();
        ((EditText) main.findViewById(R.id.descripcionEditText)).setText("Plan editado");
        // Saving the edit form writes the new description; idling delivers the change back to the
        // week.
        main.findViewById(R.id.buttonGuardarEditTareas).performClick();
        idle();
        // The adapter is fetched again instead of reusing week, so the check sees whatever adapter
        // the list holds after the save.
        week = ((ExpandableListView) main.findViewById(R.id.calendarioExpandable)).getExpandableListAdapter();
        // One child in group 2 means the edited plan replaced its old row instead of being listed
        // next to it.
        assertEquals(1, week.getChildrenCount(2));
        assertEquals("Plan editado", ((Tareas) week.getChild(2, 0)).getDescripcion());
    }

    @Test
    public void monthViewRebuiltAfterAnotherScreenListsAGoalOnce() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        Calendar tomorrow = day(1);
        addGoal(main, R.id.fab_metas, "Meta de mañana", tomorrow);
        openMonth(main);
        // Opening the settings screen and coming back with Back rebuilds the calendar's views
        // while the goal stays in the database.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_configuracion));
        idle();
        main.onBackPressed();
        idle();

        // A count of 1, not 2, shows that the rebuilt month did not add the goal a second time.
        select(main.findViewById(R.id.calendario30MaterialCalendarView), tomorrow);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.calendarioMonthRV)).getAdapter().getItemCount());
    }

    @Test
    public void monthDropsTheMarkAndRowOfAGoalDeletedFromTheDatabase() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        Calendar tomorrow = day(1);
        addGoal(main, R.id.fab_metas, "Meta de mañana", tomorrow);
        // The key of the single stored goal, needed to delete it straight from the database.
        String id = only(read("Metas")).get("metasId").toString();
        View month = openMonth(main);
        RecyclerView dayList = main.findViewById(R.id.calendarioMonthRV);
        select(month, tomorrow);
        assertEquals(1, dayList.getAdapter().getItemCount());

        // Deleted elsewhere, e.g. on another device of the same account.
        FirebaseDatabase.getInstance().getReference("Metas").child(FirebaseAuth.getInstance().getUid()).child(id).removeValue();
        // Idling delivers the removal to the app's database listeners. The open day list must drop
        // the row without a new selection, and tomorrow's dot must go.
        idle();
        assertEquals(0, dayList.getAdapter().getItemCount());
        assertFalse(marked(month, tomorrow));
        // Selecting the day again must not bring the deleted goal back.
        select(month, tomorrow);
        assertEquals(0, dayList.getAdapter().getItemCount());
    }

    @Test
    public void monthListsAGoalEnteredInAnotherTimeZoneOnItsMarkedDay() throws Exception {
        // TimeZone.setDefault changes the whole JVM, so the previous zone is kept and restored in
        // finally to avoid leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            MainActivity main = (MainActivity) signUpPastTutorial();
            // The goal's day is computed and entered while UTC is the default.
            Calendar goalDay = day(2);
            addGoal(main, R.id.fab_metas, "Meta de viaje", goalDay);
            // The traveller adds a plan after the clock moved one time zone east.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
            addPlan(main, R.id.fab_tarea, "Plan en casa", day(4));
            // The month is built under GMT+01:00, while the goal was entered under UTC. Its marked
            // cell and its day list must still agree on the same day.
            View month = openMonth(main);
            assertTrue(marked(month, goalDay));
            select(month, goalDay);
            assertEquals(1, ((RecyclerView) main.findViewById(R.id.calendarioMonthRV)).getAdapter().getItemCount());
        } finally {
            // Restoring the zone even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for the day's list below the month
    public void monthDayListShowsNoRowsOfTheListItEmptiesOnResume() throws Exception {
        Calendar tomorrow = day(1);
        addGoal(signUpPastTutorial(), R.id.fab_metas, "Meta de mañana", tomorrow);
        // A MainActivity of the test's own, so that it can be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Idling lets the new activity's database reads arrive before the month is opened.
        idle();
        View month = openMonth(main);
        RecyclerView dayList = main.findViewById(R.id.calendarioMonthRV);
        select(month, tomorrow);
        // getChildCount counts rows actually laid out, which needs the taller screen.
        assertEquals(1, dayList.getChildCount());

        // After pause and resume, the rows on screen must match the adapter's count, so no row is
        // left drawn for an item the adapter no longer holds.
        controller.pause().resume();
        idle();
        // Both counts are compared rather than a fixed number, so the test holds whether or not
        // the list is refilled on resume.
        assertEquals(dayList.getAdapter().getItemCount(), dayList.getChildCount());
    }

    @Test
    public void calendarBearsAGoalWithoutADateBeingChangedAndDeleted() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        // A goal is written straight to the database under Metas/<uid>/sinFecha with a null date,
        // the way no dialog stores one.
        DatabaseReference goal = FirebaseDatabase.getInstance().getReference("Metas").child(FirebaseAuth.getInstance().getUid()).child("sinFecha");
        goal.setValue(new Metas("sinFecha", "Meta sin fecha", null, "MALP", null));
        navigate(main, R.id.navigation_Calendario);
        // First one field changes and then the whole goal is removed, so the calendar's listeners
        // must handle both events for a goal without a date.
        goal.child("meta").setValue("Meta cambiada");
        idle();
        goal.removeValue();
        idle();
        ExpandableListAdapter week = ((ExpandableListView) main.findViewById(R.id.calendarioExpandable)).getExpandableListAdapter();
        // All seven agenda groups must be empty: the undated goal is never placed on a day and
        // leaves nothing behind once removed.
        for (int i = 0; i < 7; i++) assertEquals(0, week.getChildrenCount(i));
    }

    /**
     * Selecting the bottom navigation item switches screens as a tap would. It is package-private
     * so FirstRunAndRollOverTest can reuse it.
     */
    static void navigate(Activity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
    }

    /** Opens the calendar tab on its month page; returns the month view. */
    private static View openMonth(Activity main) {
        // The tab is opened first because the calendar's ViewPager exists only once its screen is
        // shown.
        navigate(main, R.id.navigation_Calendario);
        ((ViewPager) main.findViewById(R.id.calendarioViewPager)).setCurrentItem(1);
        idle();
        return main.findViewById(R.id.calendario30MaterialCalendarView);
    }

    private static void select(View month, Calendar day) {
        // Clicking the day's cell selects it; idling lets the day list refresh.
        cell(month, day).performClick();
        idle();
    }

    private static boolean marked(View month, Calendar day) {
        // A decorated cell's text is a Spanned carrying a DotSpan. The cast throws if the text is
        // not a Spanned at all.
        CharSequence number = cell(month, day).getText();
        return ((Spanned) number).getSpans(0, number.length(), DotSpan.class).length > 0;
    }

    /** The day's cell of the month view, moving on to the next month when the day is not shown. */
    private static TextView cell(View month, Calendar day) {
        // Calendar months are zero-based and LocalDate months one-based, so Calendar.MARCH (2)
        // becomes 3.
        CalendarDay wanted = CalendarDay.from(LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
        // find compares the CalendarDay with each view's tag using equals.
        TextView cell = find(month, wanted);
        if (cell == null) {
            // One click on the ">" arrow shows the next month, for days such as tomorrow on the
            // last of a month. A day two months away is still not found, and the method then
            // returns null.
            find(month, ">").performClick();
            cell = find(month, wanted);
        }
        return cell;
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose tag equals the
     * argument or whose text equals it as a string. A CalendarDay matches a cell's tag, and ">"
     * matches the arrow's text.
     */
    static TextView find(View view, Object tagOrText) {
        if (view instanceof TextView && (tagOrText.equals(view.getTag()) || tagOrText.equals(((TextView) view).getText().toString()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), tagOrText);
                if (found != null) return found;
            }
        }
        return null;
    }
}
