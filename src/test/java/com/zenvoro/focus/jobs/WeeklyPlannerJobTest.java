/*
 * Exercises the weekly planner reached from the toolbar menu. The first test starts with no roles
 * and follows the empty screen's button into the roles builder, where it adds two roles. It then
 * fills a goal and a task on the Trabajo page and checks what continue saves to Metas and Tareas.
 * The second test adds a role and a goal, opens settings and comes back, then checks that the
 * rebuilt planner lists each of them once.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.addGoal;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addRole;
import static com.zenvoro.focus.jobs.HomeDialogsTest.day;
import static com.zenvoro.focus.jobs.TutorialTest.page;
import static com.zenvoro.focus.jobs.TutorialTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.RolesBuilderFragment;
import com.zenvoro.focus.Interfaz.Main.FragmentInicioViewPager;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;
import java.util.List;

public class WeeklyPlannerJobTest extends FocusTestBase {

    @Test
    public void plannerWithoutRolesOffersOneAndWithRolesSavesTheWeeksGoalAndPlans() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        // A RoboMenuItem carrying the planner's id dispatches the action without going through the
        // toolbar's menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_planWeek));
        idle();
        // With no roles yet, the planner shows its empty layout asking for a role.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayoutCL).getVisibility());
        assertEquals(main.getString(R.string.empty_role), ((TextView) main.findViewById(R.id.emptyLayoutTV)).getText().toString());

        main.findViewById(R.id.emptyLayoutActionBtn).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RolesBuilderFragment);
        // Each name is typed and added in turn; idling after each click lets the add finish before
        // the next name replaces the text.
        for (String role : new String[] {"Trabajo", "Familia"}) {
            ((EditText) main.findViewById(R.id.roles_builder_name)).setText(role);
            main.findViewById(R.id.roles_builder_add).performClick();
            idle();
        }
        main.findViewById(R.id.roles_builder_continue).performClick();
        idle();

        assertEquals(View.GONE, main.findViewById(R.id.emptyLayoutCL).getVisibility());
        ViewPager pager = main.findViewById(R.id.weekly_planner_viewpager);
        // One page per role, for the two roles just added.
        assertEquals(2, pager.getAdapter().getCount());
        View work = page(pager, "Trabajo");
        ((EditText) work.findViewById(R.id.weekly_planner_shortGoal_ET)).setText("Terminar el informe");
        ((EditText) ((ViewGroup) work.findViewById(R.id.weekly_planner_tasksLL)).getChildAt(1)).setText("Llamar al cliente");

        View continueBtn = main.findViewById(R.id.weekly_planner_continue);
        // Continue stays hidden until the last tab, index 1 of the two, is selected.
        assertEquals(View.INVISIBLE, continueBtn.getVisibility());
        ((TabLayout) main.findViewById(R.id.weekly_planner_tabinidicator)).getTabAt(1).select();
        idle();
        assertEquals(View.VISIBLE, continueBtn.getVisibility());
        continueBtn.performClick();
        idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentInicioViewPager);
        String workId = null;
        // Looks up the Trabajo role's id; if two roles shared that name, the last one read would
        // win.
        for (Roles role : values("Roles", Roles.class)) if (role.getNombre().equals("Trabajo")) workId = role.getRolesId();
        List<Metas> goals = values("Metas", Metas.class);
        assertEquals(1, goals.size());
        assertEquals("Terminar el informe", goals.get(0).getMeta());
        assertEquals("MACP", goals.get(0).getCategoria());
        // The goal must point at the Trabajo role found above, not just exist.
        assertEquals(workId, goals.get(0).getRolesId());
        List<Tareas> plans = values("Tareas", Tareas.class);
        assertEquals(1, plans.size());
        assertEquals("Llamar al cliente", plans.get(0).getDescripcion());
        assertEquals("Trabajo", plans.get(0).getNombreRol());
        // Goal and plan share one date string, a time in milliseconds that is parsed next.
        assertEquals(goals.get(0).getFecha(), plans.get(0).getFecha());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(Long.parseLong(plans.get(0).getFecha()));
        Calendar inAWeek = day(7);
        // Only the day of the year is compared with day(7), so the hour that was saved does not
        // matter.
        assertEquals(inAWeek.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void plannerRebuiltAfterSettingsShowsEachRoleAndGoalOnce() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        addRole(main, "Padre");
        addGoal(main, "Ser buen padre", 30);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_planWeek));
        idle();
        // Going to settings and back makes the planner build its pages again.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_configuracion));
        idle();
        main.onBackPressed();
        idle();
        ViewPager pager = main.findViewById(R.id.weekly_planner_viewpager);
        // One page and one long-term goal row prove that the rebuild did not add the role or the
        // goal twice.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) page(pager, "Padre").findViewById(R.id.longTermGoalsLL)).getChildCount());
    }
}
