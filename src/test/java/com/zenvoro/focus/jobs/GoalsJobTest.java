/*
 * Drives the goals tab, home page 2, through the app's own dialogs and forms, checking both the
 * lists and the database. A goal dated later is listed as upcoming (metasViewRV) and an earlier
 * one as overdue (metasIncompletasRV), each with a count label. The tests cover completing a goal
 * with a post, an edit that moves it from overdue to upcoming, deletion and the empty note. They
 * also check counts while the tab is open, a rebuilt tab listing each goal once, and a widget
 * broadcast that lists a completed goal again.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.addGoal;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addRole;
import static com.zenvoro.focus.jobs.HomeDialogsTest.dialog;
import static com.zenvoro.focus.jobs.HomeDialogsTest.list;
import static com.zenvoro.focus.jobs.HomeDialogsTest.midnight;
import static com.zenvoro.focus.jobs.HomeDialogsTest.only;
import static com.zenvoro.focus.jobs.HomeDialogsTest.openTab;
import static com.zenvoro.focus.jobs.HomeDialogsTest.pickDate;
import static com.zenvoro.focus.jobs.HomeDialogsTest.read;
import static com.zenvoro.focus.jobs.HomeDialogsTest.row;
import static com.zenvoro.focus.jobs.HomeDialogsTest.save;
import static com.zenvoro.focus.jobs.RolesJobTest.press;
import static com.zenvoro.focus.jobs.RolesJobTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProviderKt;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 4 of the home screen: the goals tab. */
public class GoalsJobTest extends FocusTestBase {

    private static List<String> names(Activity main, int listId) {
        // Only rows laid out as children are read, so the names are those currently on screen, in
        // display order.
        List<String> names = new ArrayList<>();
        RecyclerView list = list(main, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.rv_metasDescripcionCalendario)).getText().toString());
        }
        return names;
    }

    @Test
    public void goalsAreListedCompletedSharedEditedAndDeleted() throws Exception {
        Activity main = signUpPastTutorial();
        addRole(main, "Salud");
        // The number is a day offset from today: 10 days ahead is upcoming and 3 days back is
        // overdue.
        addGoal(main, "Correr 10 km", 10);
        addGoal(main, "Dejar el azúcar", -3);
        openTab(main, 2);
        assertEquals(List.of("Correr 10 km"), names(main, R.id.metasViewRV));
        assertEquals(List.of("Dejar el azúcar"), names(main, R.id.metasIncompletasRV));
        // Each list's label shows the number of goals in it.
        assertEquals("1", text(main, R.id.proximamenteGoalsCountLabel));
        assertEquals("1", text(main, R.id.incompletesGoalsCountLabel));

        // The complete icon opens a post dialog whose text names the goal and its role.
        row(main, R.id.metasViewRV).findViewById(R.id.rv_completarMetasIV).performClick();
        idle();
        assertEquals(context.getString(R.string.meta_post_description, "Correr 10 km", "Salud"),
                ((TextView) dialog().findViewById(R.id.post_description)).getText().toString());
        ((EditText) dialog().findViewById(R.id.postContent)).setText("¡Lo logré!");
        // Saving stores one post with the goal as title and the typed text as description, and the
        // completed goal leaves the upcoming list.
        save();
        Map<String, Object> post = only(read("Posts"));
        assertEquals("Correr 10 km", post.get("title"));
        assertEquals("¡Lo logré!", post.get("description"));
        assertEquals(List.of(), names(main, R.id.metasViewRV));

        row(main, R.id.metasIncompletasRV).findViewById(R.id.metas_card_view).performLongClick();
        // Save tapped before the goal is read back saves nothing and keeps the form.
        ((AppCompatActivity) main).getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.btn_guardar_meta).performClick();
        idle();
        // After idling, the form shows the goal as read back, so the early Save neither stored nor
        // closed anything.
        assertEquals("Dejar el azúcar", text(main, R.id.editObjetivo));
        ((EditText) main.findViewById(R.id.editObjetivo)).setText("Dejar el azúcar en marzo");
        // Moving the date five days ahead turns the overdue goal into an upcoming one.
        pickDate(main.findViewById(R.id.editFechaMeta), 5);
        main.findViewById(R.id.btn_guardar_meta).performClick();
        idle();
        assertEquals(List.of("Dejar el azúcar en marzo"), names(main, R.id.metasViewRV));
        assertEquals(List.of(), names(main, R.id.metasIncompletasRV));

        // Both goals are still stored: the completed one with estado true and the edited one with
        // its new date at midnight(5).
        Map<String, Object> goals = read("Metas");
        assertEquals(2, goals.size());
        for (Object stored : goals.values()) {
            Map<?, ?> goal = (Map<?, ?>) stored;
            if (goal.get("meta").equals("Correr 10 km")) assertEquals(true, goal.get("estado"));
            else assertEquals(midnight(5), goal.get("fecha"));
        }

        row(main, R.id.metasViewRV).findViewById(R.id.metas_card_view).performLongClick();
        idle();
        // Deleting the edited goal leaves only the completed goal in the database.
        main.findViewById(R.id.btn_eliminar_meta).performClick();
        idle();
        assertEquals("Correr 10 km", only(read("Metas")).get("meta"));
        assertEquals(List.of(), names(main, R.id.metasViewRV));
        // With no upcoming goal left, the empty note is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMetasNote).getVisibility());
    }

    @Test
    public void countsFollowLaterGoalsAndARebuiltTabListsEachGoalOnce() throws Exception {
        Activity main = signUpPastTutorial();
        // The tab is open before goals are added, so the counts must follow new goals without
        // reopening it.
        openTab(main, 2);
        addGoal(main, "Correr 10 km", 10);
        addGoal(main, "Dejar el azúcar", -3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.proximamenteGoalsCountLabel).getVisibility());
        assertEquals("1", text(main, R.id.proximamenteGoalsCountLabel));

        // Leaving for page 0 and coming back rebuilds the tab, which must not list any goal twice.
        openTab(main, 0);
        openTab(main, 2);
        assertEquals(List.of("Correr 10 km"), names(main, R.id.metasViewRV));
        assertEquals(List.of("Dejar el azúcar"), names(main, R.id.metasIncompletasRV));
        assertEquals("1", text(main, R.id.incompletesGoalsCountLabel));
    }

    @Test
    public void aGoalReopenedFromTheWidgetIsListedAgain() throws Exception {
        Activity main = signUpPastTutorial();
        addGoal(main, "Correr 10 km", 10);
        openTab(main, 2);
        row(main, R.id.metasViewRV).findViewById(R.id.rv_completarMetasIV).performClick();
        idle();
        // Declining the post still completes the goal: it leaves the upcoming list.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(), names(main, R.id.metasViewRV));
        // A widget broadcast carries the goal's key, the only one stored, as hostId; after idling,
        // the goal must be listed as upcoming again.
        new GoalsWidgetProvider().onReceive(context, new Intent(GoalsWidgetProviderKt.getACTION_GOAL_COMPLETE())
                .putExtra("hostId", read("Metas").keySet().iterator().next()).putExtra("appWidgetOptions", true));
        idle();
        assertEquals(List.of("Correr 10 km"), names(main, R.id.metasViewRV));
    }
}
