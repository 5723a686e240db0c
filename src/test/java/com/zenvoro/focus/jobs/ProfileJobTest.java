/*
 * Exercises the profile tab of MainActivity. Each test signs up past the tutorial and adds roles,
 * goals, plans or habits with the shared dialog helpers. It then moves to the profile and checks
 * what the screen shows against what the database holds, read back with children. The tests cover
 * the goal and plan counters, the feed of shared posts and journal entries, the mission editor,
 * and the analyzer screens opened from the progress views. They also cover the level tint on goal
 * posts. Two private helpers support them: store writes one field straight into a stored item, and
 * child finds a list row by the text it shows.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.CalendarJobTest.navigate;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addGoal;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addHabit;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addPlan;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addRole;
import static com.zenvoro.focus.jobs.HomeDialogsTest.day;
import static com.zenvoro.focus.jobs.HomeDialogsTest.dialog;
import static com.zenvoro.focus.jobs.HomeDialogsTest.row;
import static com.zenvoro.focus.jobs.RolesJobTest.children;
import static com.zenvoro.focus.jobs.RolesJobTest.press;
import static com.zenvoro.focus.jobs.RolesJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProviderKt;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ProfileJobTest extends FocusTestBase {

    /**
     * Two goals and one plan are added, and only the first goal is completed and shared, so the
     * profile must read 1/2 goals and 0/1 plans. The post is then edited and the journal entry
     * deleted. Both results are checked in the feed and in the stored Posts and Diario children.
     */
    @Test
    public void profileShowsProgressAndAFeedOfPostsAndJournalEntriesThatAreEditedAndDeleted() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        addRole(main, "Padre");
        Calendar today = Calendar.getInstance();
        addGoal(main, R.id.fab_metas, "Meta hoy", today);
        addGoal(main, R.id.fab_metas, "Meta dos", today);
        addPlan(main, R.id.fab_tarea, "Plan hoy", today);
        // Complete a goal and share it, from the goals tab.
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        ((RecyclerView) main.findViewById(R.id.metasViewRV)).getChildAt(0).findViewById(R.id.rv_completarMetasIV).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.postContent)).setText("Lo logré");
        press(DialogInterface.BUTTON_POSITIVE);

        navigate(main, R.id.navigation_Perfil);
        // The goal counter shows completed over total, so one done of two reads "1/2". The plan
        // was never completed, so it reads "0/1".
        assertEquals("1/2", text(main, R.id.metasP));
        assertEquals("0/1", text(main, R.id.planesProgressText));
        // fab_journal is tapped after fab_perfil_plus. The dialog it leads to takes the entry text
        // in simpleET.
        main.findViewById(R.id.fab_perfil_plus).performClick();
        main.findViewById(R.id.fab_journal).performClick();
        ((EditText) dialog().findViewById(R.id.simpleET)).setText("Querido diario");
        press(DialogInterface.BUTTON_POSITIVE);
        RecyclerView feed = main.findViewById(R.id.diarioRV);
        // The checks below assume the post sits at index 0 and the journal entry at index 1 of the
        // feed.
        assertEquals(2, feed.getChildCount());
        assertEquals("Lo logré", ((TextView) feed.getChildAt(0).findViewById(R.id.post_description_text)).getText().toString());
        assertEquals("Querido diario", ((TextView) feed.getChildAt(1).findViewById(R.id.diarioText)).getText().toString());

        // A post is edited by long-clicking its card view, which reuses the simpleET dialog. The
        // journal row is long-clicked as a whole, and its dialog's neutral button deletes it.
        feed.getChildAt(0).findViewById(R.id.post_card_view).performLongClick();
        ((EditText) dialog().findViewById(R.id.simpleET)).setText("Lo logré otra vez");
        press(DialogInterface.BUTTON_POSITIVE);
        feed.getChildAt(1).performLongClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, feed.getChildCount());
        assertEquals("Lo logré otra vez", ((TextView) feed.getChildAt(0).findViewById(R.id.post_description_text)).getText().toString());
        // The stored post's description matches the edit, so the edit reached the database and not
        // only the row.
        assertEquals("Lo logré otra vez", children("Posts").values().iterator().next().get("description"));
        assertTrue(children("Diario").isEmpty());
    }

    /**
     * The structured mission flow asks questions on the pages of mission_viewPager. The answer
     * typed into the second entry field must appear in missionTV once the flow is finished.
     */
    @Test
    public void missionIsShownAndEditedFromTheProfile() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        navigate(main, R.id.navigation_Perfil);
        main.findViewById(R.id.missionTitle).performClick();
        assertTrue(main.findViewById(R.id.missionTV).isShown());
        main.findViewById(R.id.missionTV).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // structured
        // The answers are EditTexts inside mission_page_entries. Only the one at index 1 is filled
        // in.
        ViewGroup answers = main.findViewById(R.id.mission_page_entries);
        ((EditText) answers.getChildAt(1)).setText("ayudo a otros");
        ((ViewPager2) main.findViewById(R.id.mission_viewPager)).setCurrentItem(8, false);
        idle();
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.missionBtn_get_started).performClick();
            idle();
        }
        assertTrue(main.findViewById(R.id.missionTV).isShown());
        assertTrue(text(main, R.id.missionTV).contains("ayudo a otros"));
    }

    /**
     * Each analyzer opens from a profile view: the habit bar, the plan bar, and the goal counter
     * metasP. Each lists its items, and a long-clicked row can be edited or deleted from there.
     */
    @Test
    public void analyzersListTheirItemsAndEditThemFromThere() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        Calendar today = Calendar.getInstance();
        addGoal(main, R.id.fab_metas, "Meta hoy", today);
        addPlan(main, R.id.fab_tarea, "Plan hoy", today);
        addHabit(main, "Leer");
        navigate(main, R.id.navigation_Perfil);
        // A new habit has no strength yet: the bar reads what its label does.
        assertEquals("0 %", text(main, R.id.habitosProgressText));
        assertEquals(0, ((ProgressBar) main.findViewById(R.id.progressBarHabitos)).getProgress());

        // Tapping the habit bar opens the habit analyzer. Long-clicking the first row opens the
        // habit editor, whose save writes the new nombre into Habitos.
        main.findViewById(R.id.progressBarHabitos).performClick();
        idle();
        RecyclerView habits = main.findViewById(R.id.habitosAnalyzerRV);
        assertEquals("Leer", ((TextView) habits.getChildAt(0).findViewById(R.id.nombreHabitoAnalyzer)).getText().toString());
        habits.getChildAt(0).performLongClick();
        idle();
        ((EditText) main.findViewById(R.id.editNombreHabito)).setText("Leer 20 páginas");
        main.findViewById(R.id.editHabitoGuardarButton).performClick();
        idle();
        assertEquals("Leer 20 páginas", children("Habitos").values().iterator().next().get("nombre"));
        main.onBackPressed();
        idle();

        main.findViewById(R.id.progressBarPlanes).performClick();
        idle();
        // The plan dated today is found at group 1, child 0 of the adapter, so group 0 is expected
        // to hold no plan here.
        ExpandableListView plans = main.findViewById(R.id.tareasAnalyzerExp);
        assertEquals("Plan hoy", ((Tareas) plans.getExpandableListAdapter().getChild(1, 0)).getDescripcion());
        plans.findViewById(R.id.layoutPlanesAnalyzerRow).performLongClick();
        idle();
        assertEquals("Plan hoy", text(main, R.id.descripcionEditText));
        // Two back presses are needed: one leaves the plan editor and one leaves the analyzer, so
        // metasP can be found on the profile again.
        main.onBackPressed();
        main.onBackPressed();
        idle();

        main.findViewById(R.id.metasP).performClick();
        idle();
        // The goal dated today is also found in group 1. Deleting it from the long-click editor
        // must leave Metas empty in the database.
        ExpandableListView goals = main.findViewById(R.id.metasAnalyzerExp);
        assertEquals("Meta hoy", ((Metas) goals.getExpandableListAdapter().getChild(1, 0)).getMeta());
        goals.findViewById(R.id.metasParentLayout).performLongClick();
        idle();
        main.findViewById(R.id.btn_eliminar_meta).performClick();
        idle();
        assertTrue(children("Metas").isEmpty());
    }

    /**
     * After one of two goals is deleted and a widget then marks it complete, the database holds an
     * entry with that key again. The profile must still count only the remaining goal, so it reads
     * "0/1".
     */
    @Test
    public void goalProgressCountsTheGoalsAfterOneLeftWithoutADate() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        Calendar today = Calendar.getInstance();
        addGoal(main, R.id.fab_metas, "Borrada", today);
        // The key is taken while "Borrada" is the only stored goal, so it is that goal's key.
        String deleted = children("Metas").keySet().iterator().next();
        addGoal(main, R.id.fab_metas, "Meta hoy", today);
        navigate(main, R.id.navigation_Perfil);
        main.findViewById(R.id.metasP).performClick();
        idle();
        ((ExpandableListView) main.findViewById(R.id.metasAnalyzerExp)).findViewById(R.id.metasParentLayout).performLongClick();
        idle();
        main.findViewById(R.id.btn_eliminar_meta).performClick();
        idle();
        main.onBackPressed();
        idle();
        // A home-screen goals widget still listing the deleted goal completes it: only its estado is stored.
        new GoalsWidgetProvider().onReceive(context, new Intent(GoalsWidgetProviderKt.getACTION_GOAL_COMPLETE()).putExtra("hostId", deleted));
        idle();
        // The deleted key exists again, holding a single field.
        Map<String, Object> stale = children("Metas").get(deleted);
        assertEquals(1, stale.size());

        assertEquals("0/1", text(main, R.id.metasP));
    }

    /**
     * Goals of levels 0 and 1 are completed and shared. Each post's level icon must be tinted with
     * its own level's colour: #FFD700 for level 0 and #C0C0C0 for level 1, read back as the
     * multiply colour of a LightingColorFilter.
     */
    @Test
    public void goalPostsInTheFeedShowTheColourOfTheirOwnLevel() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        addGoal(main, R.id.fab_metas, 0, "Larga", Calendar.getInstance());
        addGoal(main, R.id.fab_metas, 1, "Media", Calendar.getInstance());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        // Each pass completes whatever row row() returns and confirms the share dialog, so both
        // goals end up as posts.
        for (int i = 0; i < 2; i++) {
            row(main, R.id.metasViewRV).findViewById(R.id.rv_completarMetasIV).performClick();
            idle();
            press(DialogInterface.BUTTON_POSITIVE);
        }
        navigate(main, R.id.navigation_Perfil);
        RecyclerView feed = main.findViewById(R.id.diarioRV);
        // Keying by post title makes the check independent of feed order. Map equality also fails
        // on a missing or extra post.
        Map<String, Integer> colours = new HashMap<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View post = feed.getChildAt(i);
            LightingColorFilter tint = (LightingColorFilter) ((ImageView) post.findViewById(R.id.nivel_IV)).getDrawable().getColorFilter();
            colours.put(((TextView) post.findViewById(R.id.post_title)).getText().toString(), tint.getColorMultiply());
        }
        assertEquals(Map.of("Larga", Color.parseColor("#FFD700"), "Media", Color.parseColor("#C0C0C0")), colours);
    }

    /**
     * The role shown in the analyzers is checked after a completed row is replaced by the next
     * item. "Oculto" has its role hidden, and each item that takes over its row must show its own
     * role again. The plan "Sin rol" must show an empty role text.
     */
    @Test
    public void analyzerRowsTakenOverByAnotherItemShowThatItemsRole() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        addRole(main, "Padre");
        String[] names = {"Primero", "Oculto", "Tercero", "Sin rol"};
        // The four names are each used for one goal and one plan on day(i), for i from 0 to 3.
        for (int i = 0; i < 4; i++) {
            addGoal(main, R.id.fab_metas, names[i], day(i));
            addPlan(main, R.id.fab_tarea, names[i], day(i));
        }
        // As stored: "Oculto" with its role hidden, the plan "Sin rol" with no role name.
        store("Metas", "meta", "Oculto", "rolesInvisible", true);
        store("Tareas", "descripcion", "Oculto", "invisibleRol", true);
        store("Tareas", "descripcion", "Sin rol", "nombreRol", null);
        navigate(main, R.id.navigation_Perfil);

        // Completing the item with the hidden role moves the next ones up into its rows.
        main.findViewById(R.id.metasP).performClick();
        idle();
        ExpandableListView goals = main.findViewById(R.id.metasAnalyzerExp);
        // Rows are matched by the text of their description view, not by position, since
        // completing an item moves the others.
        child(goals, R.id.metasDescripcionCalendario, "Oculto").findViewById(R.id.completarMetasIV).performClick();
        idle();
        assertEquals(View.VISIBLE, child(goals, R.id.metasDescripcionCalendario, "Tercero").findViewById(R.id.rolesMetasRow).getVisibility());
        // Expanding group 0 makes the "Primero" rows visible, so they can be completed like
        // "Oculto".
        goals.expandGroup(0);
        idle();
        child(goals, R.id.metasDescripcionCalendario, "Primero").findViewById(R.id.completarMetasIV).performClick();
        idle();
        assertEquals(View.VISIBLE, child(goals, R.id.descripcionMetaAnalyzer, "Primero").findViewById(R.id.rolMetaAnalyzer).getVisibility());
        main.onBackPressed();
        idle();

        main.findViewById(R.id.progressBarPlanes).performClick();
        idle();
        ExpandableListView plans = main.findViewById(R.id.tareasAnalyzerExp);
        child(plans, R.id.descripcionPlanAnalyzerTV, "Oculto").findViewById(R.id.an_completarTareaIV).performClick();
        idle();
        assertEquals(View.VISIBLE, child(plans, R.id.descripcionPlanAnalyzerTV, "Tercero").findViewById(R.id.listaAnalyzerTV).getVisibility());
        // With nombreRol removed, the role label is empty rather than hidden or showing a leftover
        // name.
        assertEquals("", ((TextView) child(plans, R.id.descripcionPlanAnalyzerTV, "Sin rol").findViewById(R.id.listaAnalyzerTV)).getText().toString());
        plans.expandGroup(0);
        idle();
        child(plans, R.id.descripcionPlanAnalyzerTV, "Primero").findViewById(R.id.an_completarTareaIV).performClick();
        idle();
        assertEquals(View.VISIBLE, child(plans, R.id.descripcionPlanAnalyzerTV, "Primero").findViewById(R.id.listaAnalyzerTV).getVisibility());
    }

    /** Sets field to value in the stored item of path whose textField reads text. */
    private static void store(String path, String textField, String text, String field, Object value) {
        // Every item whose textField equals text is updated, so duplicate names are all changed.
        // Items with no such field never match, because text.equals(null) is false.
        for (Map.Entry<String, Map<String, Object>> item : children(path).entrySet()) {
            if (text.equals(item.getValue().get(textField))) {
                // The write goes to path/uid/key/field. A null value removes the field, as
                // Firebase's setValue does with null.
                FirebaseDatabase.getInstance().getReference(path).child(FirebaseAuth.getInstance().getUid()).child(item.getKey()).child(field).setValue(value);
            }
        }
        idle();
    }

    /** The row of a list whose textId view reads text. */
    private static View child(ViewGroup list, int textId, String text) {
        // Only the rows the list currently holds as child views are searched, and the first match
        // is returned. label is null for rows without a textId view, such as group headers.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row reads " + text);
    }
}
