/*
 * Tests the app's reminders. At sign-up, two daily alarms are set. Firing one runs AlarmReceiver,
 * which enqueues work for AlarmService, which posts the notification. A boot broadcast sets both
 * alarms again. For a paid account, plan and goal reminders run as ReminderWorker jobs in
 * WorkManager and their notifications open MainActivity. For a free account, turning a reminder on
 * shows a premium prompt instead. JobQueue captures the enqueued JobIntentService work so the test
 * can hand it to the service itself. reset clears the captured work, the paid sku and the
 * WorkManager delegate after every test.
 */
package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.JobIntentService;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.BillingTestAccess;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.SubscriptionsFragment;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Alarm.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Installs JobQueue as the JobSchedulerImpl shadow for every test in the class.
 */
@Config(shadows = RemindersJobTest.JobQueue.class)
public class RemindersJobTest extends FocusTestBase {

    /** Keeps the work JobIntentService enqueues, which Robolectric's JobScheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and shared across tests, so reset must clear it. Intents are kept in enqueue
         * order, and the alarm test takes them from index 0.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // The shadow's own enqueue still runs, so its return value and bookkeeping stay the
            // same.
            return super.enqueue(job, item);
        }
    }

    @After
    public void reset() {
        JobQueue.work.clear();
        // Undoes the paid sku set by the premium test, so later tests see a free account.
        BillingTestAccess.setPaidSku(null);
        // Drops the test WorkManager, so later tests do not reuse its executors.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void dailyRemindersPostTheirNotificationsAndAreSetAgainAfterBoot() throws Exception {
        signUpPastTutorial();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly two alarms are set by sign-up.
        assertEquals(2, scheduled.size());

        List<String> titles = new ArrayList<>();
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Sending the alarm's PendingIntent runs its receiver, and the idle lets the job be
            // enqueued before it is taken.
            alarm.operation.send();
            idle();
            // The system's part: the job AlarmReceiver enqueued is handed to AlarmService.
            Notification posted = runAlarmService(JobQueue.work.remove(0));
            String title = posted.extras.getString(Notification.EXTRA_TITLE);
            titles.add(title);
            String text = posted.extras.getString(Notification.EXTRA_TEXT);
            // The alarm set for hour 8 must post organiza_dia with a line from planesQuotes. Any
            // other alarm must be set for hour 20 and post reflexiona_dia with a line from
            // habitQuotes.
            if (at.get(Calendar.HOUR_OF_DAY) == 8) {
                assertEquals(context.getString(R.string.organiza_dia), title);
                assertTrue(Arrays.asList(context.getResources().getStringArray(R.array.planesQuotes)).contains(text));
            } else {
                assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
                assertEquals(context.getString(R.string.reflexiona_dia), title);
                assertTrue(Arrays.asList(context.getResources().getStringArray(R.array.habitQuotes)).contains(text));
            }
            assertNotNull(notifications().getNotificationChannel(posted.getChannelId()));
        }
        assertTrue(titles.containsAll(Arrays.asList(context.getString(R.string.organiza_dia), context.getString(R.string.reflexiona_dia))));

        // A reboot clears the alarms; the boot receiver sets both again.
        for (ScheduledAlarm alarm : scheduled) {
            alarms.cancel(alarm.operation);
        }
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void withPremiumPlanAndGoalRemindersArePostedByTheWorker() throws Exception {
        // This must run before sign-up, so every WorkManager call the app makes reaches the test
        // instance.
        useTestWorkManager();
        // Makes the billing client report the monthly subscription as bought, which unlocks the
        // reminder switches.
        BillingTestAccess.setPaidSku("monthly_subscription");
        Activity main = signUpPastTutorial();

        AlertDialog plan = openPlanDialog(main);
        ((EditText) plan.findViewById(R.id.tarea_descripcion)).setText("Leer un libro");
        plan.findViewById(R.id.tareaFechaButton).performClick();
        pickTodayAndNow(((SwitchCompat) plan.findViewById(R.id.planReminerSwitch)));
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        main.findViewById(R.id.fab_metas).performClick();
        AlertDialog goal = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) goal.findViewById(R.id.objetivoText)).setText("Correr 10 km");
        goal.findViewById(R.id.fechaObjetivosButton).performClick();
        pickTodayAndNow(((SwitchCompat) goal.findViewById(R.id.goalReminerSwitch)));
        goal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Works are tagged with the worker's class name. Both jobs, one for the plan and one for
        // the goal, must already be SUCCEEDED because the executors run them inline.
        List<WorkInfo> done = WorkManager.getInstance(context)
                .getWorkInfosByTag("com.zenvoro.focus.Services.Reminders.ReminderWorker").get();
        assertEquals(2, done.size());
        for (WorkInfo info : done) {
            assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        }
        List<String> titles = new ArrayList<>();
        for (Notification posted : shadowOf(notifications()).getAllNotifications()) {
            titles.add(posted.extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(notifications().getNotificationChannel(posted.getChannelId()));
            // Sending each notification's content intent must start MainActivity.
            posted.contentIntent.send();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // The plan reminder title is plan_reminder_message followed by "0". The goal reminder
        // title is you_have_new followed by "Meta a largo plazo".
        assertTrue(titles.contains(context.getString(R.string.plan_reminder_message) + "0"));
        assertTrue(titles.contains(context.getString(R.string.you_have_new) + "Meta a largo plazo"));
    }

    @Test
    public void freeUsersGetThePremiumPromptInsteadOfAReminder() throws Exception {
        Activity main = signUpPastTutorial();
        AlertDialog plan = openPlanDialog(main);
        plan.findViewById(R.id.tareaFechaButton).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SwitchCompat reminder = plan.findViewById(R.id.planReminerSwitch);
        reminder.setChecked(true);
        idle();
        // For a free account, the switch is turned back off as soon as it is checked.
        assertFalse(reminder.isChecked());

        // The latest dialog is now the premium prompt. Its button must close the plan dialog and
        // put SubscriptionsFragment in fragment_container.
        ShadowDialog.getLatestDialog().findViewById(R.id.goPremiumBtn).performClick();
        idle();
        assertFalse(plan.isShowing());
        assertTrue(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof SubscriptionsFragment);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification runAlarmService(Intent work) throws Exception {
        // Clearing first means the single notification counted below is the one this work posted.
        notifications().cancelAll();
        AlarmService service = Robolectric.setupService(AlarmService.class);
        // onHandleWork is looked up on JobIntentService and made accessible. The reflective invoke
        // still dispatches to AlarmService's override, and the intent is handled on the test
        // thread.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        assertEquals(1, shadowOf(notifications()).size());
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    /** WorkManager as its initializer would set it up, on executors that run at once. */
    private void useTestWorkManager() {
        Configuration config = new Configuration.Builder().setDefaultProcessName(context.getPackageName())
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // After setDelegate, WorkManager.getInstance hands out this instance instead of
        // initializing its own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    private static AlertDialog openPlanDialog(Activity main) {
        // fab_tarea is tapped after fab_plus, and the plan dialog is taken as the latest dialog
        // shown.
        main.findViewById(R.id.fab_plus).performClick();
        main.findViewById(R.id.fab_tarea).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Accepts today in the open date picker, turns the reminder on and sets it for now: due at once. */
    private static void pickTodayAndNow(SwitchCompat reminder) {
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        reminder.setChecked(true);
        idle();
        Calendar now = Calendar.getInstance();
        // Checking the switch opens a TimePickerDialog, which is now the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
