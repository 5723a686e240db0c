/*
 * Drives the home-screen habits widget. onUpdate binds each widget's stack view to
 * HabitsWidgetService and installs a broadcast template aimed back at this provider. onReceive
 * handles two custom actions: a refresh, sent by the views factory when habit data changes, and a
 * mark, sent when a row is tapped, which flips today's check for that habit in the database. Both
 * paths end in notifyAppWidgetViewDataChanged, so the stack view reloads its rows.
 */
package com.zenvoro.focus.Services.Widget.Habits;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Implementation of App Widget functionality.
 */
public class HabitsWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_REFRESH = "actionRefresh";
    public static final String ACTION_MARK = "actionMark";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, HabitsWidgetService.class);
            // The widget id goes in as an extra, but extras are ignored when intents are compared.
            // The setData call below puts the whole intent in as its URI, so each widget id gets
            // its own factory.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            //To fetch the list items
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            Intent markTemplateIntent = new Intent(context,HabitsWidgetProvider.class);
            markTemplateIntent.setAction(ACTION_MARK);
            // Rows in a collection view cannot carry their own pending intents; each row's fill-in
            // intent supplies the habit extras and is merged into this ACTION_MARK template on
            // tap.
            PendingIntent markPendingIntent = PendingIntent.getBroadcast(context,0,markTemplateIntent,0);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.habits_widget_layout);

            rv.setRemoteAdapter(R.id.habits_widget_stack_view, intent);
            // The empty view shows whenever the factory reports zero rows, e.g. before data
            // arrives or when no user is signed in.
            rv.setEmptyView(R.id.habits_widget_stack_view, R.id.habits_widget_empty_view);
            rv.setPendingIntentTemplate(R.id.habits_widget_stack_view, markPendingIntent);

            //Get the options of widget as Bundle

            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);

            //Invoke the function of resize widget with Bundle and Remoteviews

            resizeWidget(bundle, rv);

            //Update Widget
            appWidgetManager.updateAppWidget(appWidgetId, rv);
            // Makes the service's factory run onDataSetChanged and then fetch its rows again.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.habits_widget_stack_view);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        //Getting reference the RemoteViews of the widget

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.habits_widget_layout);
        resizeWidget(newOptions, rv);
        // A partial update merges into the views already applied, so the adapter and click
        // template set in onUpdate are kept.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
    }

    private void resizeWidget(Bundle appWidgetOptions, RemoteViews rv) {

        // Read the widget dimensions
        int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_REFRESH.equals(intent.getAction())){
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.habits_widget_stack_view);
        }else if(ACTION_MARK.equals(intent.getAction())){
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            String habitosId = intent.getStringExtra("hostId");
            // hostId, appWidgetOptions and customExtras come from the tapped row's fill-in intent:
            // the habit id, the check state shown on the row, and today's checks key.
            boolean todayCheck = intent.getBooleanExtra("appWidgetOptions",false);
            String todayString = intent.getStringExtra("customExtras");

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Writes the opposite of the shown state, so a row drawn as not done (false) stores
            // true and the reverse. A missing habit id, day or user skips the write, but the
            // widget is still refreshed.
            if(habitosId!=null && todayString!=null && user!=null){
                FirebaseDatabase.getInstance().getReference("Habitos").child(user.getUid())
                        .child(habitosId).child("checks").child(todayString).setValue(!todayCheck);

            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.habits_widget_stack_view);
        }
        // Called for every action so the standard widget broadcasts still reach onUpdate and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
}
