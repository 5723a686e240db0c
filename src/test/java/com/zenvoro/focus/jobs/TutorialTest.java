/*
 * Walks the tutorial activity that follows sign-up and each builder its pages open, plus the free
 * mission builder reached from the profile. Each test checks what the screen writes under the
 * user's uid in the database. intro() signs up and follows to the tutorial. builder() pages
 * forward with btn_next and opens a page's builder, found afterwards by fragment tag through
 * fragmentView. answerPages fills a ViewPager2 of question pages, and values reads every child
 * under a path and uid as typed objects.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.FirstRunAndRollOverTest.showcases;
import static com.zenvoro.focus.jobs.HomeDialogsTest.midnight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.FreeMissionBuilderFragment;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5 of issue 10: the tutorial and its builders; job 6: the free mission from the profile. */
public class TutorialTest extends FocusTestBase {

    @Test
    public void tutorialPagesLeadToCoachAndStartNowWhichMarksItSeen() throws Exception {
        AppCompatActivity intro = intro();
        ViewPager pages = intro.findViewById(R.id.screen_viewpager);
        TextView go = intro.findViewById(R.id.btn_get_started);
        // Six pages and six tab dots; the start button's label follows the page, mission on page 0
        // and roles on page 1.
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals(6, ((TabLayout) intro.findViewById(R.id.tab_indicator)).getTabCount());
        assertEquals(context.getString(R.string.btn_mission), go.getText().toString());
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.btn_roles), go.getText().toString());

        View coach = intro.findViewById(R.id.btn_coach);
        // The coach button stays invisible until the last page, index 5.
        assertEquals(View.INVISIBLE, coach.getVisibility());
        while (pages.getCurrentItem() < 5) intro.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, coach.getVisibility());
        coach.performClick();
        idle();
        assertTrue(fragmentView(intro, R.string.coach_form_tag).isShown());
        // One press of back (key down and up) on the form's second page goes back that one page.
        WebView form = intro.findViewById(R.id.coach_form_webview);
        // Marking the WebView as able to go back means a back key should step back in the form
        // instead of closing it.
        shadowOf(form).setCanGoBack(true);
        // The host's WebView hands keys to no listener, so both events go to the form's own, as a device's does.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(form, "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event reach the listener, yet only one goBack may result;
        // reacting to each event would give two.
        keys.onKey(form, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(form, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, shadowOf(form).getGoBackInvocations());
        assertTrue(fragmentView(intro, R.string.coach_form_tag).isShown());
        // Back on the activity then closes the form, and the start button now reads start now.
        intro.onBackPressed();
        idle();
        assertEquals(context.getString(R.string.start_now), go.getText().toString());
        // Starting finishes the tutorial and opens a MainActivity that stays open, with exactly
        // one showcase counted by showcases.
        go.performClick();
        Activity main = startNext(intro);
        assertTrue(intro.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertEquals(1, showcases(main));
    }

    @Test
    public void missionBuilderSavesTheMissionWrittenFromEveryPage() throws Exception {
        AppCompatActivity intro = intro();
        // Left before the stored mission is read: the late answer must not reach the closed screen.
        intro.findViewById(R.id.btn_get_started).performClick();
        // Committing the builder's transaction at once lets back pop it before idle runs the
        // queued work the builder started.
        intro.getSupportFragmentManager().executePendingTransactions();
        intro.onBackPressed();
        idle();
        ((ViewPager) intro.findViewById(R.id.screen_viewpager)).setCurrentItem(0);
        View builder = builder(intro, 0, R.string.mission_builder_tag);
        ViewPager2 pager = builder.findViewById(R.id.mission_viewPager);
        assertEquals(9, pager.getAdapter().getItemCount());
        answerPages(pager, 9);
        TextView button = builder.findViewById(R.id.missionBtn_get_started);
        // The first press composes the mission into the subtitle, which must hold the answers of
        // both the first and the last of the nine pages.
        button.performClick();
        String mission = ((TextView) builder.findViewById(R.id.mission_builder_subtitle)).getText().toString();
        assertTrue(mission, mission.contains("Respuesta 0") && mission.contains("Respuesta 8"));
        // Two more presses finish the builder. The stored mission must then equal the text shown,
        // and the tutorial pager must be visible again.
        button.performClick();
        button.performClick();
        idle();
        assertEquals(mission, snapshot("Mission/" + uid() + "/mission").getValue(String.class));
        assertTrue(intro.findViewById(R.id.screen_viewpager).isShown());
    }

    @Test
    public void rolesAndGoalsBuildersSaveRolesAndALongTermGoalPerRoleWithAGoal() throws Exception {
        AppCompatActivity intro = intro();
        // The roles builder is on page 1; adding with an empty name is refused with the
        // incomplete-fields toast.
        View roles = builder(intro, 1, R.string.roles_builder_tag);
        roles.findViewById(R.id.roles_builder_add).performClick();
        assertEquals(context.getString(R.string.campos_incompletos), ShadowToast.getTextOfLatestToast());
        addRoles(roles, "Padre", "Atleta");
        // Each role is listed as a bullet followed by a newline, in the order added.
        assertEquals("• Padre\n• Atleta\n", ((TextView) roles.findViewById(R.id.roles_builder_list)).getText().toString());
        roles.findViewById(R.id.roles_builder_continue).performClick();
        idle();

        View goals = builder(intro, 2, R.string.goals_builder_tag);
        RecyclerView rows = goals.findViewById(R.id.goalBuilderList);
        // The goals builder shows one row per role, and only the first row gets a goal.
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.goals_builder_goal)).setText("Ser buen padre");
        goals.findViewById(R.id.goalsBtn_continue).performClick();
        idle();
        // Rows left empty save nothing, so a single long-term goal is stored with category MALP
        // and the id of the first saved role.
        List<Metas> metas = values("Metas", Metas.class);
        assertEquals(1, metas.size());
        assertEquals("Ser buen padre", metas.get(0).getMeta());
        assertEquals("MALP", metas.get(0).getCategoria());
        assertEquals(values("Roles", Roles.class).get(0).getRolesId(), metas.get(0).getRolesId());
        // Converting the stored date to a string and back must give the same millis, so the date
        // holds no time beyond what DateUtil's date string keeps.
        String limit = new DateUtil().convertMillisToStringDate(metas.get(0).getFecha());
        assertEquals(new DateUtil().convertStringToDateInMillis(limit) + "", metas.get(0).getFecha());
        assertTrue(intro.findViewById(R.id.screen_viewpager).isShown());
    }

    @Test
    public void weeklyPlannerSavesShortGoalsAndPlansKeptWhenAPageIsRebuilt() throws Exception {
        AppCompatActivity intro = intro();
        // With no roles yet, the planner on page 3 shows its empty layout, whose action button
        // opens the roles builder.
        builder(intro, 3, R.string.plans_builder_tag).findViewById(R.id.emptyLayoutActionBtn).performClick();
        idle();
        View roles = fragmentView(intro, R.string.roles_builder_tag);
        addRoles(roles, "Padre", "Atleta", "Lector");
        roles.findViewById(R.id.roles_builder_continue).performClick();
        idle();

        View planner = fragmentView(intro, R.string.plans_builder_tag);
        ViewPager pages = planner.findViewById(R.id.weekly_planner_viewpager);
        // Pages are found by title, because a ViewPager's children are not kept in page order.
        View padre = page(pages, "Padre");
        ((EditText) padre.findViewById(R.id.weekly_planner_shortGoal_ET)).setText("Leer con mis hijos");
        ((EditText) ((ViewGroup) padre.findViewById(R.id.weekly_planner_tasksLL)).getChildAt(1)).setText("Ir al parque");
        // With three pages, moving to item 2 and back drops the first page's view and builds a new
        // one. assertNotSame proves the view is new, and the typed task must survive in it.
        pages.setCurrentItem(2, false);
        idle();
        pages.setCurrentItem(0, false);
        idle();
        assertNotSame(padre, padre = page(pages, "Padre"));
        assertEquals("Ir al parque", ((EditText) ((ViewGroup) padre.findViewById(R.id.weekly_planner_tasksLL)).getChildAt(1)).getText().toString());
        pages.setCurrentItem(2, false);
        idle();
        planner.findViewById(R.id.weekly_planner_continue).performClick();
        idle();
        // Continuing keeps the tutorial's six pages.
        assertEquals(6, ((ViewPager) intro.findViewById(R.id.screen_viewpager)).getAdapter().getCount());

        // The short goal has category MACP and a date at midnight seven days ahead. One plan is
        // saved for the first role with the same date; the other roles had nothing typed and save
        // none.
        String inAWeek = midnight(7);
        Metas meta = values("Metas", Metas.class).get(0);
        assertEquals(Arrays.asList("Leer con mis hijos", "MACP", inAWeek),
                Arrays.asList(meta.getMeta(), meta.getCategoria(), meta.getFecha()));
        List<Tareas> plans = values("Tareas", Tareas.class);
        assertEquals(1, plans.size());
        assertEquals(Arrays.asList("Ir al parque", "Padre", inAWeek),
                Arrays.asList(plans.get(0).getDescripcion(), plans.get(0).getNombreRol(), plans.get(0).getFecha()));
    }

    @Test
    public void habitsBuilderSavesFilledHabitsWithFiveUncheckedDays() throws Exception {
        AppCompatActivity intro = intro();
        // The habits builder is on page 4. Rows 0 and 2 are filled while row 1 stays empty, so
        // exactly two habits are saved.
        View habits = builder(intro, 4, R.string.habits_builder_tag);
        RecyclerView rows = habits.findViewById(R.id.habits_builder_list);
        ((EditText) rows.getChildAt(0).findViewById(R.id.questionnaire_answer)).setText("Correr");
        ((EditText) rows.getChildAt(2).findViewById(R.id.questionnaire_answer)).setText("Leer");
        habits.findViewById(R.id.habits_builderContinueBtn).performClick();
        idle();
        List<Habitos> saved = values("Habitos", Habitos.class);
        assertEquals(2, saved.size());
        // Each habit's checks are keyed by exactly the five previous days from DateUtil, and none
        // is ticked.
        List<String> days = Arrays.asList(new DateUtil().getPreviousFiveDaysInMillis());
        for (Habitos habit : saved) {
            assertEquals(days.size(), habit.getChecks().size());
            assertTrue(days.containsAll(habit.getChecks().keySet()));
            assertFalse(habit.getChecks().containsValue(true));
        }
        assertTrue(intro.findViewById(R.id.screen_viewpager).isShown());
    }

    @Test
    public void freeMissionFromProfileSavesAndShowsTheMission() throws Exception {
        AppCompatActivity main = (AppCompatActivity) signUpPastTutorial();
        main.findViewById(R.id.navigation_Perfil).performClick();
        main.findViewById(R.id.fab_perfil_plus).performClick();
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each builder left before the stored mission is read: the late answer must not reach it.
            main.findViewById(R.id.fab_mission).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Counts the fragments, then runs one main-looper task at a time until the count
            // changes, that is, until the builder is added. Back is then pressed before idle lets
            // the rest of its work run.
            int shown = main.getSupportFragmentManager().getFragments().size();
            while (main.getSupportFragmentManager().getFragments().size() == shown) shadowOf(Looper.getMainLooper()).runOneTask();
            main.onBackPressed();
            idle();
        }
        // The negative button this time, and the builder is kept open.
        main.findViewById(R.id.fab_mission).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Settings opened over the builder and closed again rebuild its view: the same ten pages.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_configuracion));
        idle();
        main.onBackPressed();
        idle();
        // Keeps the last FreeMissionBuilderFragment found; if there is none, free stays null and
        // the next line fails.
        Fragment free = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FreeMissionBuilderFragment) free = f;
        View builder = free.getView();
        ViewPager2 pager = builder.findViewById(R.id.mission_viewPager);
        // The builder reached through this path has ten pages.
        answerPages(pager, 10);
        TextView button = builder.findViewById(R.id.missionBtn_get_started);
        // The first press moves on to a list of 15 values, of which only the first is filled.
        button.performClick();
        idle();
        RecyclerView values = builder.findViewById(R.id.missionBuilderList);
        assertEquals(15, values.getAdapter().getItemCount());
        ((EditText) values.getChildAt(0).findViewById(R.id.questionnaire_answer)).setText("Confío en mi familia");
        // The second press opens the mission fragment, which must show the chosen value as its
        // statement.
        button.performClick();
        idle();

        View mission = fragmentView(main, R.string.fragment_mission_tag);
        assertEquals("Confío en mi familia", ((TextView) mission.findViewById(R.id.mission_statements)).getText().toString());
        // Saving an empty mission text is refused. Once text is typed, it is stored under
        // Mission/uid and shown on the profile under its visible title.
        mission.findViewById(R.id.mission_save).performClick();
        assertEquals(context.getString(R.string.campos_incompletos), ShadowToast.getTextOfLatestToast());
        ((EditText) mission.findViewById(R.id.mission_text)).setText("Vivo para mi familia");
        mission.findViewById(R.id.mission_save).performClick();
        idle();
        assertEquals("Vivo para mi familia", snapshot("Mission/" + uid() + "/mission").getValue(String.class));
        TextView shown = main.findViewById(R.id.missionTV);
        assertTrue(main.findViewById(R.id.missionTitle).isShown());
        assertEquals("Vivo para mi familia", shown.getText().toString());
    }

    private AppCompatActivity intro() throws ClassNotFoundException {
        // The screen that signUp opens next is taken to be the tutorial; the cast assumes it is an
        // AppCompatActivity.
        return (AppCompatActivity) startNext(signUp("Ana", "ana@example.com", "secreto1"));
    }

    /** Opens the builder of the given tutorial page with the page's own button. */
    private static View builder(AppCompatActivity intro, int page, int tag) {
        // Presses next until the current page reaches the requested one. It never steps back, so a
        // pager already past that page stays where it is.
        while (((ViewPager) intro.findViewById(R.id.screen_viewpager)).getCurrentItem() < page) {
            intro.findViewById(R.id.btn_next).performClick();
        }
        intro.findViewById(R.id.btn_get_started).performClick();
        idle();
        // The builder is looked up by its tag string resource, after idle has committed it.
        return fragmentView(intro, tag);
    }

    private static void addRoles(View roles, String... names) {
        // Types each name and clicks add, idling after each, so the list is updated before the
        // next name is typed.
        for (String name : names) {
            ((EditText) roles.findViewById(R.id.roles_builder_name)).setText(name);
            roles.findViewById(R.id.roles_builder_add).performClick();
            idle();
        }
    }

    /** Types "Respuesta <page>" into every answer field of every page, as the user pages on. */
    private static void answerPages(ViewPager2 pager, int count) {
        // The page count must match before any page is filled.
        assertEquals(count, pager.getAdapter().getItemCount());
        for (int page = 0; page < count; page++) {
            pager.setCurrentItem(page, false);
            idle();
            // ViewPager2 holds a RecyclerView as its child 0, and the view holder for the page's
            // adapter position gives that page's view. A page not laid out yet gives no holder,
            // and the test fails there.
            ViewGroup entries = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(page)
                    .itemView.findViewById(R.id.mission_page_entries);
            for (int i = 0; i < entries.getChildCount(); i++) {
                // Only EditText children are filled; labels among the entries are skipped.
                if (entries.getChildAt(i) instanceof EditText) ((EditText) entries.getChildAt(i)).setText("Respuesta " + page);
            }
        }
    }

    /**
     * Searches only the pages currently attached as children, by title; a page not attached fails
     * with an AssertionError naming the role.
     */
    static View page(ViewPager pages, String role) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (((TextView) page.findViewById(R.id.planner_section_title)).getText().toString().equals(role)) return page;
        }
        throw new AssertionError("no page for " + role);
    }

    private static String uid() {
        // Requires a signed-in user; with none, getCurrentUser returns null and this throws.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Reads every child under path/uid and converts each to the given type, in the snapshot's
     * child order.
     */
    static <T> List<T> values(String path, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (DataSnapshot child : snapshot(path + "/" + uid()).getChildren()) list.add(child.getValue(type));
        return list;
    }

    static View fragmentView(AppCompatActivity activity, int tag) {
        // Finds the fragment by the string of the tag resource and returns its view. If no
        // fragment has that tag, this throws instead of returning null.
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tag)).getView();
    }
}
