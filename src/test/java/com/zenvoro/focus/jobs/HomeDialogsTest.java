/*
 * Tests the add dialogs that the home screen's floating buttons open for roles, plans, goals and
 * habits, checking the stored records and the refusal toasts; it also supplies static steps that
 * the other home tests import. Dialog helpers take the latest dialog Robolectric recorded and
 * press its positive button, and the date and time helpers open a picker from a view, set it and
 * confirm. read() fetches the signed-in user's subtree under a path as plain maps. The helpers
 * call idle() after their clicks, so a caller's next lookup sees what the click produced.
 * midnight() gives a day's local midnight as an epoch-millisecond string, the form the app stores
 * for plan dates and habit check keys.
 */
package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** Job 1 of the home screen: the add dialogs behind the "+" button. Also the steps the other home tests share. */
public class HomeDialogsTest extends FocusTestBase {

    /**
     * This is whatever dialog opened last, so it is the intended form only when nothing else has
     * opened since; the cast fails if that dialog is not an androidx AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button of the latest dialog, so it suits forms that open no picker
     * before saving.
     */
    static void save() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The value stored at path under the signed-in user, as plain maps. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String path) {
        // snapshot() comes from the base class. Reading as Object.class yields nested maps, or
        // null when nothing is stored under the path, which the assertNull checks rely on.
        return (Map<String, Object>) snapshot(path + "/" + FirebaseAuth.getInstance().getUid()).getValue(Object.class);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> only(Map<String, Object> children) {
        // Fails unless there is exactly one child, then returns it; a null map throws a
        // NullPointerException at size().
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    /**
     * The current moment in the default time zone moved by offset days, keeping the time of day;
     * add rolls over months and years, so -3 on the 2nd lands in the previous month.
     */
    static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return day;
    }

    static String midnight(int offset) {
        Calendar day = day(offset);
        // Sets hour, minute and second to zero, then milliseconds on their own, because this set
        // overload leaves the millisecond field as it was.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Concatenating with "" turns the long into its decimal string, the form compared with
        // stored values.
        return day.getTimeInMillis() + "";
    }

    static void pickDate(View opener, int offset) {
        pickDate(opener, day(offset));
    }

    static void pickDate(View opener, Calendar day) {
        opener.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickTime(View opener, int hour, int minute) {
        opener.performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // hour runs from 0 to 23; 9 and 5 come back from the app as "09:05 a.m." in the first
        // test.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void addRole(Activity main, String name) {
        main.findViewById(R.id.fab_roles).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.nombre_rol)).setText(name);
        save();
    }

    /**
     * Sets only the name; the question field is left as the form opens it.
     */
    static void addHabit(Activity main, String name) {
        main.findViewById(R.id.fab_habitos).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.habitos_nombre)).setText(name);
        save();
    }

    static void addPlan(Activity main, String text, int offset) {
        addPlan(main, R.id.fab_tarea, text, day(offset));
    }

    static void addPlan(Activity main, int fab, String text, Calendar day) {
        main.findViewById(fab).performClick();
        idle();
        // The form is kept in a local because pickDate makes the date picker the latest dialog, so
        // dialog() could no longer return this form.
        AlertDialog form = dialog();
        ((EditText) form.findViewById(R.id.tarea_descripcion)).setText(text);
        pickDate(form.findViewById(R.id.tareaFechaButton), day);
        // The form's own button is pressed once the picker has closed.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void addGoal(Activity main, String text, int offset) {
        addGoal(main, R.id.fab_metas, text, day(offset));
    }

    static void addGoal(Activity main, int fab, String text, Calendar day) {
        addGoal(main, fab, 0, text, day);
    }

    /** term: the position in the goal dialog's type list (0 long, 1 mid, 2 short term). */
    static void addGoal(Activity main, int fab, int term, String text, Calendar day) {
        main.findViewById(fab).performClick();
        idle();
        AlertDialog form = dialog();
        ((EditText) form.findViewById(R.id.objetivoText)).setText(text);
        ((Spinner) form.findViewById(R.id.objetivosSpinner)).setSelection(term);
        pickDate(form.findViewById(R.id.fechaObjetivosButton), day);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * getTabAt returns null for an index past the last tab, so a bad index throws a
     * NullPointerException.
     */
    static void openTab(Activity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
    }

    /** A list laid out as on screen, so its rows exist. */
    static RecyclerView list(Activity activity, int id) {
        // Measures at exactly 1080 px wide and at most 4000 px tall, then lays out at the measured
        // height, so rows that fit become children that getChildAt can return.
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * The first laid-out child, or null when the list is empty.
     */
    static View row(Activity main, int listId) {
        return list(main, listId).getChildAt(0);
    }

    @Test
    public void addsARolePlanGoalAndHabitThroughTheFabDialogs() throws Exception {
        Activity main = signUpPastTutorial();
        addRole(main, "Padre");
        // The role id is kept so the goal's rolesId can later be matched against it.
        String roleId = only(read("Roles")).get("rolesId").toString();
        assertEquals("Padre", only(read("Roles")).get("nombre"));

        main.findViewById(R.id.fab_tarea).performClick();
        idle();
        AlertDialog plan = dialog();
        ((EditText) plan.findViewById(R.id.tarea_descripcion)).setText("Comprar pan");
        pickDate(plan.findViewById(R.id.tareaFechaButton), 3);
        pickTime(plan.findViewById(R.id.tareaHoraButton), 9, 5);
        ((SeekBar) plan.findViewById(R.id.tareaSeekBar)).setProgress(2);
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(context.getString(R.string.plan_agregado), ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = only(read("Tareas"));
        assertEquals("Comprar pan", stored.get("descripcion"));
        // fecha holds the midnight key of three days ahead, and hora keeps the app's own text form
        // with "a.m.".
        assertEquals(midnight(3), stored.get("fecha"));
        assertEquals("09:05 a.m.", stored.get("hora"));
        // The only role is attached to the plan without being chosen in the form.
        assertEquals("Padre", stored.get("nombreRol"));
        assertEquals(2L, stored.get("prioridad"));

        main.findViewById(R.id.fab_metas).performClick();
        idle();
        AlertDialog goal = dialog();
        ((EditText) goal.findViewById(R.id.objetivoText)).setText("Correr un maratón");
        ((Spinner) goal.findViewById(R.id.objetivosSpinner)).setSelection(1);
        pickDate(goal.findViewById(R.id.fechaObjetivosButton), 30);
        goal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        stored = only(read("Metas"));
        assertEquals("Correr un maratón", stored.get("meta"));
        // Type position 1, mid term according to addGoal's note, is stored under this category
        // code.
        assertEquals("MAMP", stored.get("categoria"));
        assertEquals(midnight(30), stored.get("fecha"));
        assertEquals(roleId, stored.get("rolesId"));

        main.findViewById(R.id.fab_habitos).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.habitos_nombre)).setText("Leer");
        ((EditText) dialog().findViewById(R.id.habitos_pregunta)).setText("¿Has leído hoy?");
        save();
        stored = only(read("Habitos"));
        assertEquals("Leer", stored.get("nombre"));
        assertEquals("¿Has leído hoy?", stored.get("pregunta"));
        Map<?, ?> checks = (Map<?, ?>) stored.get("checks");
        // A new habit starts with five entries; today's and the one four days back are both
        // present and false.
        assertEquals(5, checks.size());
        assertEquals(false, checks.get(midnight(0)));
        assertEquals(false, checks.get(midnight(-4)));
    }

    @Test
    public void anIncompleteFormIsRefusedWithItsMessage() throws Exception {
        // Each form is submitted incomplete, must answer with its toast, and must store nothing,
        // as the final null reads check.
        Activity main = signUpPastTutorial();
        main.findViewById(R.id.fab_habitos).performClick();
        idle();
        save();
        assertEquals(context.getString(R.string.introduce_nombre), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.fab_tarea).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.tarea_descripcion)).setText("Sin fecha");
        save();
        assertEquals(context.getString(R.string.campos_incompletos), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.fab_metas).performClick();
        idle();
        AlertDialog goal = dialog();
        // A goal with a date but no text gets texto_vacio, while one with text but no date gets
        // campos_incompletos.
        pickDate(goal.findViewById(R.id.fechaObjetivosButton), 10);
        goal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(context.getString(R.string.texto_vacio), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.fab_metas).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.objetivoText)).setText("Sin fecha");
        save();
        assertEquals(context.getString(R.string.campos_incompletos), ShadowToast.getTextOfLatestToast());

        // Cleared so the role check cannot pass on the identical toast the last goal left.
        ShadowToast.reset();
        main.findViewById(R.id.fab_roles).performClick();
        idle();
        save();
        assertEquals(context.getString(R.string.campos_incompletos), ShadowToast.getTextOfLatestToast());

        assertNull(read("Habitos"));
        assertNull(read("Tareas"));
        assertNull(read("Metas"));
        assertNull(read("Roles"));
    }

    @Test
    public void eachHomeTabShowsItsIconBesideItsLabel() throws Exception {
        // Every tab must carry a custom view that holds both the image view and the label view.
        TabLayout tabs = signUpPastTutorial().findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertNotNull(tabs.getTabAt(i).getCustomView().findViewById(R.id.tabImage));
            assertNotNull(tabs.getTabAt(i).getCustomView().findViewById(R.id.tabContent));
        }
    }
}
