/*
 * Exercises the plans tab. Plans added through the shared dialog helper must land in today's list,
 * the overdue list or the upcoming list, and are then completed, edited, deleted, or toggled from
 * the plans widget. names() collects the description text of each laid-out row in a list and sorts
 * it, so the assertions do not depend on row order. plan() finds a stored plan by its description
 * in the user's Tareas data. Each test signs up first and opens tab 1 before reading rows.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.addPlan;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addRole;
import static com.zenvoro.focus.jobs.HomeDialogsTest.list;
import static com.zenvoro.focus.jobs.HomeDialogsTest.midnight;
import static com.zenvoro.focus.jobs.HomeDialogsTest.openTab;
import static com.zenvoro.focus.jobs.HomeDialogsTest.pickDate;
import static com.zenvoro.focus.jobs.HomeDialogsTest.pickTime;
import static com.zenvoro.focus.jobs.HomeDialogsTest.read;
import static com.zenvoro.focus.jobs.HomeDialogsTest.row;
import static com.zenvoro.focus.jobs.RolesJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Widget.Plans.PlansWidgetProvider;
import com.zenvoro.focus.Services.Widget.Plans.PlansWidgetProviderKt;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 3 of the home screen: the plans tab. */
public class PlansJobTest extends FocusTestBase {

    private static List<String> names(Activity main, int listId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(main, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.descripcionTareaTV)).getText().toString());
        }
        // Sorting makes the result independent of the adapter's order, so rows shown as Próximo
        // then Hoy equal List.of("Hoy", "Próximo").
        Collections.sort(names);
        return names;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plan(String text) {
        // Returns the first stored plan whose description matches, or null when none does; if
        // nothing is stored, read gives null and the loop throws a NullPointerException.
        for (Object plan : read("Tareas").values()) {
            if (text.equals(((Map<String, Object>) plan).get("descripcion"))) return (Map<String, Object>) plan;
        }
        return null;
    }

    @Test
    public void plansAreListedByDayCompletedEditedAndDeleted() throws Exception {
        Activity main = signUpPastTutorial();
        // A role is created first so that the edit form's role spinner has a position 0 to select.
        addRole(main, "Trabajo");
        addPlan(main, "Hoy", 0);
        addPlan(main, "Vencido", -3);
        addPlan(main, "Próximo", 3);
        openTab(main, 1);
        assertEquals(List.of("Hoy"), names(main, R.id.tareasRecyclerView));
        assertEquals(List.of("Vencido"), names(main, R.id.incompletaTareaRV));
        assertEquals(List.of("Próximo"), names(main, R.id.planesSiguientesRV));
        // The count labels show the sizes of the overdue and upcoming lists as text.
        assertEquals("1", text(main, R.id.incompletaTareaCountLabel));
        assertEquals("1", text(main, R.id.proximamenteTareaCountLabel));

        // Completing the overdue plan sets estado to true, empties that list and hides its
        // section.
        row(main, R.id.incompletaTareaRV).findViewById(R.id.completarTareaIV).performClick();
        idle();
        assertEquals(true, plan("Vencido").get("estado"));
        assertEquals(List.of(), names(main, R.id.incompletaTareaRV));
        assertEquals(View.GONE, main.findViewById(R.id.incompletaTareaCL).getVisibility());

        row(main, R.id.planesSiguientesRV).findViewById(R.id.tareas_card_view).performLongClick();
        // Save tapped before the plan is read back saves nothing and keeps the form.
        ((AppCompatActivity) main).getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.buttonGuardarEditTareas).performClick();
        idle();
        // The early tap left the loaded description in place.
        assertEquals("Próximo", text(main, R.id.descripcionEditText));
        // Moving the upcoming plan to today takes it out of the upcoming list, which hides that
        // section, and adds it to today's list.
        pickDate(main.findViewById(R.id.fechaImageButton), 0);
        pickTime(main.findViewById(R.id.edittareaHoraButton), 18, 30);
        ((SeekBar) main.findViewById(R.id.prioridadSB)).setProgress(4);
        ((Spinner) main.findViewById(R.id.spinnerRolEdit)).setSelection(0);
        main.findViewById(R.id.buttonGuardarEditTareas).performClick();
        idle();
        Map<String, Object> edited = plan("Próximo");
        assertEquals(midnight(0), edited.get("fecha"));
        // The hour keeps its 24-hour digits and gains a "p.m." suffix in the stored text.
        assertEquals("18:30 p.m.", edited.get("hora"));
        assertEquals(4L, edited.get("prioridad"));
        assertEquals("Trabajo", edited.get("nombreRol"));
        assertEquals(List.of("Hoy", "Próximo"), names(main, R.id.tareasRecyclerView));
        assertEquals(View.GONE, main.findViewById(R.id.proximamenteTareaCL).getVisibility());

        // Rows have no fixed order, so the row reading "Hoy" is searched for before it gets the
        // long click.
        RecyclerView today = list(main, R.id.tareasRecyclerView);
        for (int i = 0; i < today.getChildCount(); i++) {
            if (((TextView) today.getChildAt(i).findViewById(R.id.descripcionTareaTV)).getText().toString().equals("Hoy")) {
                today.getChildAt(i).findViewById(R.id.tareas_card_view).performLongClick();
            }
        }
        idle();
        main.findViewById(R.id.buttonEliminarEditTareas).performClick();
        idle();
        // The whole stored map is printed and searched, so no remaining field may contain "Hoy".
        assertFalse(read("Tareas").toString().contains("Hoy"));
        assertEquals(List.of("Próximo"), names(main, R.id.tareasRecyclerView));
    }

    @Test
    public void tomorrowIsUpcomingThoughLessThanADayAwayAndYesterdayOverdue() throws Exception {
        // day(offset) keeps the current time of day, so tomorrow's plan can be under 24 hours away
        // and must still count as upcoming.
        Activity main = signUpPastTutorial();
        addPlan(main, "Mañana", 1);
        addPlan(main, "Ayer", -1);
        addPlan(main, "Hoy", 0);
        openTab(main, 1);
        assertEquals(List.of("Hoy"), names(main, R.id.tareasRecyclerView));
        assertEquals(List.of("Ayer"), names(main, R.id.incompletaTareaRV));
        assertEquals(List.of("Mañana"), names(main, R.id.planesSiguientesRV));
    }

    @Test
    public void twoQuickTapsOnARowBeingRemovedCompleteItsPlanOnce() throws Exception {
        Activity main = signUpPastTutorial();
        addPlan(main, "Hoy", 0);
        openTab(main, 1);
        View card = row(main, R.id.tareasRecyclerView);
        // Both taps reach the same row with no idle() between them, before the row is removed;
        // estado still ends true and the row is gone.
        card.findViewById(R.id.completarTareaIV).performClick();
        card.findViewById(R.id.completarTareaIV).performClick();
        card.findViewById(R.id.tareas_card_view).performLongClick();
        idle();
        assertEquals(true, plan("Hoy").get("estado"));
        assertEquals(List.of(), names(main, R.id.tareasRecyclerView));
    }

    @Test
    public void aPlanCompletedOrReopenedFromTheWidgetLeavesOrRejoinsTodaysList() throws Exception {
        Activity main = signUpPastTutorial();
        addPlan(main, "Hoy", 0);
        openTab(main, 1);
        // The key of the single stored plan is sent as hostId.
        String id = read("Tareas").keySet().iterator().next();
        // As asserted, the boolean sent under "appWidgetOptions" sets the direction: false leaves
        // today's list empty, and true brings "Hoy" back.
        for (boolean completed : new boolean[] {false, true}) {
            new PlansWidgetProvider().onReceive(context, new Intent(PlansWidgetProviderKt.getACTION_COMPLETE())
                    .putExtra("hostId", id).putExtra("appWidgetOptions", completed));
            idle();
            assertEquals(completed ? List.of("Hoy") : List.of(), names(main, R.id.tareasRecyclerView));
        }
    }
}
