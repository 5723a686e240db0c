/*
 * Builds and refreshes the plans home-screen widget and handles taps on its rows. updateAppWidget
 * binds a widget's stack view to PlansWidgetService, sets its empty view, and installs a broadcast
 * template that sends row taps back to this provider as ACTION_COMPLETE. In onReceive,
 * ACTION_UPDATE (sent by the views factory after its data changes) only asks the host to reload
 * the list. ACTION_COMPLETE writes the inverted "estado" flag to Tareas/<uid>/<taskId> in Firebase
 * and then reloads.
 */
package com.zenvoro.focus.Services.Widget.Plans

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

val ACTION_UPDATE = "actionUpdate"
val ACTION_COMPLETE = "actionComplete"

fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

    val intent = Intent(context, PlansWidgetService::class.java)
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    // Encoding the intent, widget id extra included, into its data URI makes the intents for
    // different widgets unequal under Intent.filterEquals, which ignores extras, so each widget
    // gets its own adapter.
    intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

    val completeIntent = Intent(context, PlansWidgetProvider::class.java)
    completeIntent.action = ACTION_COMPLETE
    // Each row's fill-in intent from the factory is merged into this template at tap time, adding
    // the widget id, task id and current state.
    val completePendingIntent = PendingIntent.getBroadcast(context, 0, completeIntent, 0)
    val views = RemoteViews(context.packageName, R.layout.plans_widget)

    views.setRemoteAdapter(R.id.plans_widget_stack_view, intent)
    // The empty view is shown whenever the adapter reports a count of zero.
    views.setEmptyView(R.id.plans_widget_stack_view, R.id.plans_widget_empty_view)
    views.setPendingIntentTemplate(R.id.plans_widget_stack_view, completePendingIntent)

    appWidgetManager.updateAppWidget(appWidgetId, views)
    // Makes the host re-read count and rows even when an adapter with the same intent was already
    // bound.
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.plans_widget_stack_view)
}

/**
 * Implementation of App Widget functionality.
 */
class PlansWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ACTION_UPDATE == intent!!.action) {
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.plans_widget_stack_view)
        } else if (ACTION_COMPLETE == intent.action) {
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val tareaId = intent.getStringExtra("hostId")
            // The state arrives as the row showed it and is stored negated, so tapping an
            // incomplete row (false) writes true; a missing extra reads as false and writes true.
            val estado = intent.getBooleanExtra("appWidgetOptions", false)

            // Without a task id or a signed-in user nothing is written, but the list below is
            // still refreshed.
            if (tareaId != null) {
                val userId = FirebaseAuth.getInstance().currentUser?.uid
                if (userId != null) {
                    FirebaseDatabase.getInstance().getReference("Tareas").child(userId).
                    child(tareaId).child("estado").setValue(!estado)
                }
            }

            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.plans_widget_stack_view)

        }
        // Passing every intent on lets the base class dispatch the standard widget broadcasts to
        // onUpdate, onEnabled and onDisabled.
        super.onReceive(context, intent)
    }
}
