/*
 * Builds a GoalsWidgetViewsFactory from the application context and the request's intent each time
 * one is asked for.
 */
package com.zenvoro.focus.Services.Widget.Goals

import android.content.Intent
import android.widget.RemoteViewsService

class GoalsWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return GoalsWidgetViewsFactory(this.applicationContext, intent)
    }
}
