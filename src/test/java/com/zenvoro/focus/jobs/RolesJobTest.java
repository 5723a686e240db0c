package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

/** Roles tab and role detail; also the taps the other job tests of this package share. */
public class RolesJobTest extends FocusTestBase {

    @Test
    public void rolesAreRenamedAndDeletedAndTheRoleDetailAddsAndListsAGoalAndAPlan() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        addRole(main, "Padre");
        addRole(main, "Atleta");
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        RecyclerView roles = main.findViewById(R.id.RolesRecyclerView);

        roles.getChildAt(0).findViewById(R.id.roles_card_view).performLongClick();
        ((EditText) dialog().findViewById(R.id.simpleET)).setText("Madre");
        press(DialogInterface.BUTTON_POSITIVE);
        roles.getChildAt(1).findViewById(R.id.roles_card_view).performLongClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, roles.getChildCount());
        assertEquals("Madre", ((TextView) roles.getChildAt(0).findViewById(R.id.nombreRol)).getText().toString());
        assertEquals(1, children("Roles").size());

        roles.getChildAt(0).findViewById(R.id.roles_card_view).performClick();
        idle();
        assertEquals("Madre", main.getSupportActionBar().getTitle().toString());
        main.findViewById(R.id.fab_plus_roles).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        addGoal(main, R.id.fab_metas_roles, "Correr 10k", day);
        addPlan(main, R.id.fab_tarea_roles, "Comprar zapatillas", day);

        // The dialogs offer the renamed role only, so the plan is filed under its new name.
        ExpandableListAdapter list = ((ExpandableListView) main.findViewById(R.id.metaslvExp)).getExpandableListAdapter();
        assertEquals("Correr 10k", ((Metas) list.getChild(0, 0)).getMeta());
        assertEquals("Comprar zapatillas", ((Tareas) list.getChild(3, 0)).getDescripcion());
        assertEquals("0/1", text(main, R.id.progresoMetasTV));
        assertEquals("0/1", text(main, R.id.progresoPlanesTV));
    }

    @Test
    public void roleDetailSkipsGoalsWithoutRoleGroupsByTermAndCountsCompletedGoals() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        Calendar day = Calendar.getInstance();
        addGoal(main, R.id.fab_metas, "Sin rol", day);
        addRole(main, "Padre");
        addGoal(main, R.id.fab_metas, 1, "Ahorrar", day);
        addGoal(main, R.id.fab_metas, 2, "Leer un cuento", day);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        ((RecyclerView) main.findViewById(R.id.RolesRecyclerView)).getChildAt(0).findViewById(R.id.roles_card_view).performClick();
        idle();

        ExpandableListView view = main.findViewById(R.id.metaslvExp);
        ExpandableListAdapter list = view.getExpandableListAdapter();
        assertEquals(0, list.getChildrenCount(0));
        assertEquals("Ahorrar", ((Metas) list.getChild(1, 0)).getMeta());
        assertEquals("Leer un cuento", ((Metas) list.getChild(2, 0)).getMeta());
        assertEquals("0/2", text(main, R.id.progresoMetasTV));

        view.expandGroup(1);
        idle();
        view.findViewById(R.id.completarMetasIV).performClick();
        idle();
        assertEquals("1/2", text(main, R.id.progresoMetasTV));
        assertEquals(0, list.getChildrenCount(1));
    }

    // Taps shared by the job tests of this package.

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The children stored under path/uid, read back as the app's database holds them. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> children(String path) {
        Object[] out = new Object[1];
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getUid();
        FirebaseDatabase.getInstance().getReference(path).child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(Map.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0] == null ? java.util.Collections.emptyMap() : (Map<String, Map<String, Object>>) out[0];
    }

    static void addRole(Activity main, String name) {
        main.findViewById(R.id.fab_roles).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.nombre_rol)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void addGoal(Activity main, int fab, String text, Calendar day) {
        addGoal(main, fab, 0, text, day);
    }

    /** term: the position in the goal dialog's type list (0 long, 1 mid, 2 short term). */
    static void addGoal(Activity main, int fab, int term, String text, Calendar day) {
        main.findViewById(fab).performClick();
        idle();
        AlertDialog goal = dialog();
        ((EditText) goal.findViewById(R.id.objetivoText)).setText(text);
        ((Spinner) goal.findViewById(R.id.objetivosSpinner)).setSelection(term);
        goal.findViewById(R.id.fechaObjetivosButton).performClick();
        idle();
        pickDate(day);
        goal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void addPlan(Activity main, int fab, String text, Calendar day) {
        main.findViewById(fab).performClick();
        idle();
        AlertDialog plan = dialog();
        ((EditText) plan.findViewById(R.id.tarea_descripcion)).setText(text);
        plan.findViewById(R.id.tareaFechaButton).performClick();
        idle();
        pickDate(day);
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
