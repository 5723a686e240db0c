/*
 * Checks two support classes in isolation. PreferencesUtil's premium SKU must be null until it is
 * set. CalendarPickerFragment's DatePickerDialog must hand the chosen year, zero-based month and
 * day to its listener unchanged.
 */
package com.zenvoro.focus.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Utils.Layouts.CalendarPickerFragment;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Rules issue 7's support classes hold on their own. */
public class SupportRulesTest extends FocusTestBase {

    @Test
    public void premiumStateIsFreeUntilAPurchaseSetsIt() {
        // Each step builds a new PreferencesUtil, so the value is read back from the shared
        // preferences file rather than from one object. apply() updates the in-memory copy at
        // once, so no idling is needed before reading.
        assertNull(new PreferencesUtil(context).getPremiumState());
        new PreferencesUtil(context).setPremiumState("focus_premium_month");
        assertEquals("focus_premium_month", new PreferencesUtil(context).getPremiumState());
    }

    @Test
    public void calendarPickerPassesTheChosenDateWithAZeroBasedMonth() {
        // A bare FragmentActivity, created, started and resumed, only to host the dialog fragment.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        int[] received = new int[3];
        // The listener copies its arguments into the array because a lambda can capture only
        // effectively final locals. The array reference stays final while its contents change.
        CalendarPickerFragment.getInstance((year, month, day) -> System.arraycopy(new int[]{year, month, day}, 0, received, 0, 3))
                .show(host.getSupportFragmentManager(), "DatePicker");
        idle();
        // The latest dialog is the fragment's date picker; updateDate takes a zero-based month, as
        // DatePicker does.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2021, 2, 7);
        // Only the positive button makes the dialog report the date to the listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new int[]{2021, 2, 7}, received); // 2 is March
    }
}
