/*
 * Tests the habits, plans and goals home-screen widgets through Robolectric's app widget shadow,
 * with BillingTestAccess deciding whether the store counts as paid. showWidget creates a widget
 * and returns its list view. collectionRow asks the widget's RemoteViewsService factory for its
 * first row and hosts that row as a launcher would, so the row's click fires. tapOnlyItem combines
 * the two to check that one item goes from undone to done. Database state is read back with
 * snapshot, on paths keyed by the signed-in user's uid.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.HomeDialogsTest.addGoal;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addHabit;
import static com.zenvoro.focus.jobs.HomeDialogsTest.addPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingTestAccess;
import com.google.firebase.auth.FirebaseAuth;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetService;
import com.zenvoro.focus.Services.Widget.Habits.HabitsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Habits.HabitsWidgetService;
import com.zenvoro.focus.Services.Widget.Plans.PlansWidgetProvider;
import com.zenvoro.focus.Services.Widget.Plans.PlansWidgetService;
import com.zenvoro.focus.Utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WidgetsJobTest extends FocusTestBase {

    /**
     * Runs after every test: the bought sku lives in a static field of the billing stub, so it is
     * cleared here to keep a later test from starting with a paid store.
     */
    @After
    public void unpaid() {
        BillingTestAccess.setPaidSku(null);
    }

    @Test
    public void withPremiumWidgetsListTodaysItemsAndATapTogglesThem() throws Exception {
        // Marks a subscription as bought before signup, so the widgets below find a paid store.
        BillingTestAccess.setPaidSku("monthly_subscription");
        Activity main = signUpPastTutorial();
        main.findViewById(R.id.fab_plus).performClick();
        addHabit(main, "Meditar");
        addPlan(main, "Leer", 0);
        // The plan given 1 must stay off the plans widget, because tapOnlyItem requires exactly
        // one listed item, Leer.
        addPlan(main, "Nadar", 1);
        addGoal(main, "Correr", 0);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String habitId = onlyKey("Habitos/" + uid);
        // Element 0 of the previous five days is the day key that a habit tap writes under checks.
        String today = new DateUtil().getPreviousFiveDaysInMillis()[0];
        tapOnlyItem(HabitsWidgetProvider.class, HabitsWidgetService.class, R.layout.habits_widget_layout,
                R.id.habits_widget_stack_view, R.id.habits_widget_item_text, "Meditar");
        assertEquals(true, snapshot("Habitos/" + uid + "/" + habitId + "/checks/" + today).getValue(Object.class));

        tapOnlyItem(PlansWidgetProvider.class, PlansWidgetService.class, R.layout.plans_widget,
                R.id.plans_widget_stack_view, R.id.plans_widget_item_text, "Leer");
        tapOnlyItem(GoalsWidgetProvider.class, GoalsWidgetService.class, R.layout.goals_widget,
                R.id.goals_widget_list_view, R.id.goals_widget_item_text, "Correr");
        // The plan tap is checked only through its row's background; the goal tap is also checked
        // by estado turning true.
        assertEquals(true, snapshot("Metas/" + uid + "/" + onlyKey("Metas/" + uid) + "/estado").getValue(Object.class));
    }

    @Test
    public void withoutPremiumEachWidgetTurnsItselfOffAndAsksForTheSubscription() throws Exception {
        signUpPastTutorial();
        List<Class<? extends AppWidgetProvider>> providers =
                Arrays.asList(HabitsWidgetProvider.class, PlansWidgetProvider.class, GoalsWidgetProvider.class);
        int[] layouts = {R.layout.habits_widget_layout, R.layout.plans_widget, R.layout.goals_widget};
        int[] lists = {R.id.habits_widget_stack_view, R.id.plans_widget_stack_view, R.id.goals_widget_list_view};
        for (int i = 0; i < 3; i++) {
            // The count is taken before each widget, so each widget must show exactly one toast of
            // its own.
            int toasts = ShadowToast.shownToastCount();
            assertEquals(0, showWidget(providers.get(i), layouts[i], lists[i]).getAdapter().getCount());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(context.getString(R.string.subscribe_wiget), ShadowToast.getTextOfLatestToast());
            // Besides listing nothing, each provider disables its own component.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, providers.get(i))));
        }
    }

    @Test
    public void aResizedHabitsWidgetKeepsItsListAndSignedOutWidgetsNeitherCrashNorWrite() throws Exception {
        BillingTestAccess.setPaidSku("monthly_subscription");
        Activity main = signUpPastTutorial();
        main.findViewById(R.id.fab_plus).performClick();
        addHabit(main, "Meditar");
        addPlan(main, "Leer", 0);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String habitId = onlyKey("Habitos/" + uid);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        showWidget(HabitsWidgetProvider.class, R.layout.habits_widget_layout, R.id.habits_widget_stack_view);
        // Index 0 is the habits widget just created, the only widget of this provider so far in
        // this test.
        int widgetId = manager.getAppWidgetIds(new ComponentName(context, HabitsWidgetProvider.class))[0];
        Bundle resized = new Bundle();
        // A new size, reported to the provider as an options change.
        resized.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        resized.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        manager.updateAppWidgetOptions(widgetId, resized);
        idle();
        // The view is fetched again after the update, since the shadow recreates the views on
        // every update.
        AdapterView<?> list = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.habits_widget_stack_view);
        assertNotNull("the resized widget keeps its list", list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());

        // A tap on the habit still shown after logging out.
        View row = collectionRow(HabitsWidgetProvider.class, HabitsWidgetService.class, list, "Meditar");
        View planRow = collectionRow(PlansWidgetProvider.class, PlansWidgetService.class, showWidget(PlansWidgetProvider.class,
                R.layout.plans_widget, R.id.plans_widget_stack_view), "Leer");
        // The checks as they stand before logout, compared with the checks after the taps.
        Object checks = snapshot("Habitos/" + uid + "/" + habitId + "/checks").getValue(Object.class);
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.action_logout));
        idle();
        row.findViewById(R.id.habits_widget_item_text).performClick();
        planRow.findViewById(R.id.plans_widget_item_text).performClick();
        idle();
        assertEquals(checks, snapshot("Habitos/" + uid + "/" + habitId + "/checks").getValue(Object.class));
        // The plan row tapped after logout leaves its estado false.
        assertEquals(false, snapshot("Tareas/" + uid + "/" + onlyKey("Tareas/" + uid) + "/estado").getValue(Object.class));

        // Widgets put on the home screen while signed out show an empty list.
        assertEquals(0, showWidget(HabitsWidgetProvider.class, R.layout.habits_widget_layout,
                R.id.habits_widget_stack_view).getAdapter().getCount());
        assertEquals(0, showWidget(PlansWidgetProvider.class, R.layout.plans_widget,
                R.id.plans_widget_stack_view).getAdapter().getCount());
        assertEquals(0, showWidget(GoalsWidgetProvider.class, R.layout.goals_widget,
                R.id.goals_widget_list_view).getAdapter().getCount());
    }

    /**
     * Puts the widget on the home screen, checks it lists just the one item, taps it as the launcher
     * does and sees the list show it done.
     */
    private void tapOnlyItem(Class<? extends AppWidgetProvider> provider, Class<? extends RemoteViewsService> service,
                             int layout, int listId, int textId, String name) {
        AdapterView<?> list = showWidget(provider, layout, listId);
        assertEquals(1, list.getAdapter().getCount());
        // getView with no convert view builds the row fresh from the adapter.
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(textId);
        assertEquals(name, shown.getText().toString());
        // The background resource name shows the state: gradient_incomplete for an item not yet
        // done.
        assertEquals("gradient_incomplete", backgroundName(shown));

        collectionRow(provider, service, list, name).findViewById(textId).performClick();
        idle();

        // The row is built again after the tap, so the new background is read rather than the old
        // view's.
        shown = list.getAdapter().getView(0, null, list).findViewById(textId);
        assertNotEquals("gradient_incomplete", backgroundName(shown));
    }

    /**
     * The launcher's part: the service's first row, marked as a collection item as RemoteViewsService
     * does, in a collection holding the widget's click template; a tap is on the row.
     */
    private View collectionRow(Class<? extends AppWidgetProvider> provider, Class<? extends RemoteViewsService> service,
                               AdapterView<?> list, String name) {
        // Takes the first id the manager reports for this provider, so with several widgets the
        // tap goes to that one.
        int widgetId = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider))[0];
        // Creates the service and makes its factory for that widget id, as a launcher asks for it.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate loads the items; idling lets any posted work finish before row 0 is read.
        factory.onCreate();
        idle();
        RemoteViews row = factory.getViewAt(0);
        factory.onDestroy();
        // Without this flag, a fill-in click on the row is not routed to the collection's click
        // template.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View item = row.apply(context, list);
        ListView collection = new ListView(context);
        // The list's tag carries the widget's click template, so copying it lets the row's click
        // find the template.
        collection.setTag(list.getTag());
        collection.setAdapter(new ArrayAdapter<Object>(context, 0, new Object[] {name}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return item;
            }
        });
        // Measuring and laying out makes the ListView call getView and take the row as its child,
        // so a click can walk up from the row to the collection.
        collection.measure(0, 0);
        collection.layout(0, 0, 480, 480);
        return item;
    }

    private AdapterView<?> showWidget(Class<? extends AppWidgetProvider> provider, int layout, int listId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each update is laid out anew in a host view, as a launcher does.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        // createWidget runs the provider's update for a new widget id with this layout.
        int id = shadowOf(manager).createWidget(provider, layout);
        idle();
        // The host view for that id holds the list the provider filled.
        return shadowOf(manager).getViewFor(id).findViewById(listId);
    }

    private String backgroundName(View view) {
        // Turns the resource id the background drawable was created from into its entry name.
        return context.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static String onlyKey(String path) {
        @SuppressWarnings("unchecked")
        Map<String, Object> children = (Map<String, Object>) snapshot(path).getValue(Object.class);
        // The path must hold exactly one child, and that child's key is returned.
        assertEquals(1, children.size());
        return children.keySet().iterator().next();
    }
}
