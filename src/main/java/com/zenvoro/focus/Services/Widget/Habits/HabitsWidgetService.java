/*
 * Hands the habits widget's stack view a new factory built from the application context and the
 * binding intent, which carries the widget id.
 */
package com.zenvoro.focus.Services.Widget.Habits;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class HabitsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HabitsWidgetViewsFactory(this.getApplicationContext(),intent);
    }
}
