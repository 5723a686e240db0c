/*
 * Builds a PlansWidgetViewsFactory from the application context and the request's intent each time
 * one is asked for.
 */
package com.zenvoro.focus.Services.Widget.Plans

import android.content.Intent
import android.widget.RemoteViewsService

class PlansWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return PlansWidgetViewsFactory(this.applicationContext, intent)
    }
}
