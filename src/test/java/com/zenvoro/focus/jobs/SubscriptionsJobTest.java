/*
 * Tests the subscriptions screen against a billing test hook. BillingTestAccess.setPaidSku decides
 * whether a purchase comes back paid, and the @After hook clears it so one test's paid state
 * cannot reach the next. Each test opens the screen from the toolbar menu. It then reads results
 * from the database snapshot, PreferencesUtil's premium state, the toolbar menu title and the
 * package manager's enabled setting for the three widget providers.
 */
package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingTestAccess;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Habits.HabitsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Plans.PlansWidgetProvider;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SubscriptionsJobTest extends FocusTestBase {

    @After
    public void storeAnswersUnpaidAgain() {
        // Setting null restores the unpaid answer that the first test relies on.
        BillingTestAccess.setPaidSku(null);
    }

    /**
     * Selects the subscription entry from the toolbar's inflated menu, so that entry must exist
     * there.
     */
    private MainActivity openSubscriptions() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.item_suscripcion));
        idle();
        return main;
    }

    /**
     * Rebuilds the options menu and idles before reading the title, because the title changes once
     * premium is granted.
     */
    private String menuTitle(MainActivity main) {
        main.invalidateOptionsMenu();
        idle();
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.item_suscripcion).getTitle().toString();
    }

    /**
     * Returns the enabled setting of the habits, plans and goals widget providers, in that order.
     * DEFAULT means the manifest's own value was never overridden.
     */
    private int[] widgetStates() {
        PackageManager pm = context.getPackageManager();
        int[] states = new int[3];
        Class<?>[] providers = {HabitsWidgetProvider.class, PlansWidgetProvider.class, GoalsWidgetProvider.class};
        for (int i = 0; i < 3; i++) {
            states[i] = pm.getComponentEnabledSetting(new ComponentName(context, providers[i]));
        }
        return states;
    }

    private static String text(ViewGroup page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pagerListsTheCataloguePlansAndSubscribingLeavesTheAppFree() throws Exception {
        MainActivity main = openSubscriptions();
        ViewPager pager = main.findViewById(R.id.subscriptionViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        Set<String> pages = new HashSet<>();
        // A ViewPager keeps only the current page and its neighbours as children. The loop
        // therefore visits items 2 down to 0 and reads every child each time, and the set drops
        // pages seen more than once.
        for (int i = 2; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                ViewGroup page = (ViewGroup) pager.getChildAt(c);
                pages.add(text(page, R.id.subscription_title) + " " + text(page, R.id.subscription_price)
                        + " " + text(page, R.id.subscription_time));
            }
        }
        // Three plans with monthly, six-monthly and yearly periods, compared as a set so child
        // order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(
                "Apprentice 2,99 € " + main.getString(R.string.mensual),
                "Journeyman 14,99 € " + main.getString(R.string.semestral),
                "Master 24,99 € " + main.getString(R.string.anual))), pages);
        Button subscribe = main.findViewById(R.id.subscribeButton);
        assertEquals(main.getString(R.string.suscribirse), subscribe.getText().toString());

        // The loop left the pager on item 0, the monthly plan, which is why the record written
        // under Subscribers/uid names the monthly subscription.
        subscribe.performClick();
        idle();
        assertEquals("Suscripción mensual",
                snapshot("Subscribers/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).getValue(String.class));
        // The store took no payment: no premium state, the menu still offers premium, widgets untouched.
        assertNull(new PreferencesUtil(main).getPremiumState());
        assertEquals(main.getString(R.string.menu_premium), menuTitle(main));
        // Comparing the arrays' strings shows all three states at once when one differs.
        int d = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        assertEquals(Arrays.toString(new int[] {d, d, d}), Arrays.toString(widgetStates()));
    }

    @Test
    public void aPaidStoreMakesMainActivityGrantPremiumAndEnableTheWidgets() throws Exception {
        MainActivity main = openSubscriptions();
        ViewPager pager = main.findViewById(R.id.subscriptionViewPager);
        // Item 2 is the yearly plan; the paid SKU is set before the click, so the purchase answer
        // comes back paid.
        pager.setCurrentItem(2, false);
        idle();
        BillingTestAccess.setPaidSku("yearly_subscription");
        main.findViewById(R.id.subscribeButton).performClick();
        idle();

        // A paid answer must store the SKU as premium state, show the welcome toast, enable all
        // three widgets and turn the menu entry into manage subscription.
        assertEquals("yearly_subscription", new PreferencesUtil(main).getPremiumState());
        assertEquals(main.getString(R.string.subscription_welcome), ShadowToast.getTextOfLatestToast());
        int e = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        assertEquals(Arrays.toString(new int[] {e, e, e}), Arrays.toString(widgetStates()));
        assertEquals(main.getString(R.string.manage_suscription), menuTitle(main));
        // Moving to page 1 and back to 2 has the screen set the button for the current plan again,
        // and it must now read subscribed.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        assertEquals(main.getString(R.string.subscribed), ((Button) main.findViewById(R.id.subscribeButton)).getText().toString());
    }
}
