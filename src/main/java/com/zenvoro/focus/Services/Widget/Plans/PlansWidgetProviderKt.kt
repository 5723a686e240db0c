@file:JvmName("PlansWidgetProviderKt")

package com.zenvoro.focus.Services.Widget.Plans

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.zenvoro.focus.R

val ACTION_UPDATE = "actionUpdate"
val ACTION_COMPLETE = "actionComplete"

fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

    val intent = Intent(context, PlansWidgetService::class.java)
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

    val completeIntent = Intent(context, PlansWidgetProvider::class.java)
    completeIntent.action = ACTION_COMPLETE
    val toastPendingIntent = PendingIntent.getBroadcast(context, 0, completeIntent, 0)
    val views = RemoteViews(context.packageName, R.layout.plans_widget)

    views.setRemoteAdapter(R.id.plans_widget_stack_view, intent)
    views.setEmptyView(R.id.plans_widget_stack_view, R.id.plans_widget_empty_view)
    views.setPendingIntentTemplate(R.id.plans_widget_stack_view, toastPendingIntent)

    appWidgetManager.updateAppWidget(appWidgetId, views)
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.plans_widget_stack_view)
}
