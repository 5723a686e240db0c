/*
 * Drives the roles page, index 3 of the home ViewPager, through its long-click rename and delete
 * dialogs and into a role's detail screen. The detail's expandable list groups the role's goals
 * and plans, and its counters show completed over total. The static helpers at the end are
 * imported by the other tests of the package. press taps a button of the open dialog, text reads a
 * view's text, and children returns the stored items under a path, or an empty map when nothing is
 * stored.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.addGoal;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addPlan;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addRole;
import static com.zenvoro.focus.jobs.HomeDialogsTest.day;
import static com.zenvoro.focus.jobs.HomeDialogsTest.dialog;
import static com.zenvoro.focus.jobs.HomeDialogsTest.read;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;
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

        // Long-clicking the first card opens the rename dialog. On the second card, the neutral
        // button deletes the role, leaving one card and one stored role.
        roles.getChildAt(0).findViewById(R.id.roles_card_view).performLongClick();
        ((EditText) dialog().findViewById(R.id.simpleET)).setText("Madre");
        press(DialogInterface.BUTTON_POSITIVE);
        roles.getChildAt(1).findViewById(R.id.roles_card_view).performLongClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, roles.getChildCount());
        assertEquals("Madre", ((TextView) roles.getChildAt(0).findViewById(R.id.nombreRol)).getText().toString());
        assertEquals(1, children("Roles").size());

        // Tapping a card opens the role detail, titled with the role's name.
        roles.getChildAt(0).findViewById(R.id.roles_card_view).performClick();
        idle();
        assertEquals("Madre", main.getSupportActionBar().getTitle().toString());
        // fab_plus_roles is tapped before the role's goal and plan buttons.
        main.findViewById(R.id.fab_plus_roles).performClick();
        Calendar day = day(10);
        addGoal(main, R.id.fab_metas_roles, "Correr 10k", day);
        addPlan(main, R.id.fab_tarea_roles, "Comprar zapatillas", day);

        // The dialogs offer the renamed role only, so the plan is filed under its new name.
        ExpandableListAdapter list = ((ExpandableListView) main.findViewById(R.id.metaslvExp)).getExpandableListAdapter();
        // Here the goal is found in group 0 and the plan in group 3 of the same adapter.
        assertEquals("Correr 10k", ((Metas) list.getChild(0, 0)).getMeta());
        assertEquals("Comprar zapatillas", ((Tareas) list.getChild(3, 0)).getDescripcion());
        assertEquals("0/1", text(main, R.id.progresoMetasTV));
        assertEquals("0/1", text(main, R.id.progresoPlanesTV));
    }

    /**
     * "Sin rol" is added before any role exists, so it is left out of the role's list and its
     * count. Goals of level 1 and 2 land in groups 1 and 2, which gives "0/2".
     */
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

        // Expanding group 1 makes the completion icon of "Ahorrar" the first one found. Completing
        // it raises the count to "1/2" and empties group 1, so a completed goal leaves the list
        // but stays counted.
        view.expandGroup(1);
        idle();
        view.findViewById(R.id.completarMetasIV).performClick();
        idle();
        assertEquals("1/2", text(main, R.id.progresoMetasTV));
        assertEquals(0, list.getChildrenCount(1));
    }

    // Taps shared by the job tests of this package.

    static void press(int button) {
        // dialog() returns the open dialog, and the idle lets the click's effects settle before
        // the caller checks anything.
        dialog().getButton(button).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The children stored under path/uid, read back as the app's database holds them. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> children(String path) {
        Object stored = read(path);
        // null means nothing is stored at the path. The unchecked cast expects each stored child
        // to be a map of fields.
        return stored == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) stored;
    }
}
