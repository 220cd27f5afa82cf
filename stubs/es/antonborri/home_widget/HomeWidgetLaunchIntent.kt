// Stand-in for the home_widget Flutter plugin's launch intent: a tap on a widget opens the given
// activity with the plugin's launch action.
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object HomeWidgetLaunchIntent {
    /**
     * Takes no uri, unlike the plugin, which sets a given uri as data.
     */
    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>): PendingIntent {
        val intent = Intent(context, activityClass).setAction("es.antonborri.home_widget.action.LAUNCH")
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
