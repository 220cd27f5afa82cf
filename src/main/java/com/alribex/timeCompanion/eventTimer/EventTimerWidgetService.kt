/*
 * Gives Android a RemoteViews collection factory, built from the application context and the
 * intent that requested it.
 */
package com.alribex.timeCompanion.eventTimer

import android.content.Intent
import android.widget.RemoteViewsService

class EventTimerWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return EventTimerRemoteViewsFactory(applicationContext, intent)
    }

}
