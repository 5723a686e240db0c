/*
 * Drives a home-screen widget that lists goals and lets the user toggle one by tapping it.
 * updateGoalAppWidget binds each widget's list to GoalsWidgetService and installs a broadcast
 * template aimed back at this provider, and GoalsWidgetViewsFactory fills each row's tap with the
 * goal id and its current state. onReceive handles two custom actions: an update request sent by
 * the factory's database listener, which refreshes the list, and a completion tap, which flips the
 * goal's estado in Firebase and then refreshes.
 */
package com.zenvoro.focus.Services.Widget.Goals

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.zenvoro.focus.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

val ACTION_GOAL_UPDATE = "actionGoalUpdate"

val ACTION_GOAL_COMPLETE = "actionGoalComplete"

fun updateGoalAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Intent for the service that supplies the list items

    val intent = Intent(context, GoalsWidgetService::class.java).apply {
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Putting the intent's own URI into its data makes intents for different widget ids
        // compare unequal, since intent matching ignores extras; without it every widget would
        // share one list factory.
        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
    }

    val goalCompleteIntent = Intent(context, GoalsWidgetProvider::class.java).apply {
        action = ACTION_GOAL_COMPLETE
    }

    // Only the action is fixed here; each row's fill-in intent adds the widget id, goal id and
    // state when tapped.
    val goalCompletePendingIntent: PendingIntent = PendingIntent.getBroadcast(
        context,
        0,
        goalCompleteIntent,
        0
    )

    val views = RemoteViews(context.packageName, R.layout.goals_widget).apply {

        setRemoteAdapter(R.id.goals_widget_list_view, intent)

        setEmptyView(R.id.goals_widget_list_view, R.id.goals_widget_empty_view)

        setPendingIntentTemplate(R.id.goals_widget_list_view, goalCompletePendingIntent)

    }

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views)

    //Notify widget
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.goals_widget_list_view)
}

/**
 * Implementation of App Widget functionality.
 */
class GoalsWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            updateGoalAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ACTION_GOAL_UPDATE == intent!!.action) {
            val appWidgetId =
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

            // Signalling a data change makes the host call the factory's getCount and getViewAt
            // again.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.goals_widget_list_view)
        }  else if (ACTION_GOAL_COMPLETE == intent.action) {
            val appWidgetId =
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            // hostId and appWidgetOptions carry the goal id and its state as put by
            // GoalsWidgetViewsFactory.getViewAt, so the keys must match there.
            val metaId = intent.getStringExtra("hostId")
            val state = intent.getBooleanExtra("appWidgetOptions", false)

            if (metaId != null ) {
                val authUsuario = FirebaseAuth.getInstance()
                val currentUser = authUsuario.currentUser
                val userId = currentUser?.uid

                if (userId != null) {
                    // The negation of the tapped state is stored, so a completed goal becomes
                    // incomplete and the reverse; with no signed-in user nothing is written.
                    FirebaseDatabase.getInstance().getReference("Metas").child(userId).child(metaId).child("estado").setValue(!state)
                }

            }

            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.goals_widget_list_view)
        }
        // The base class runs last so standard widget broadcasts still reach onUpdate and the
        // other callbacks.
        super.onReceive(context, intent)
    }
}
