package com.alribex.timeCompanion

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher's part, as Android does it: bind a widget, then the system's broadcasts. */
object WidgetHost {
    val context get() = RuntimeEnvironment.getApplication()
    val manager get() = shadowOf(AppWidgetManager.getInstance(context))

    fun place(provider: Class<*>, id: Int, minWidth: Int = 110): View? {
        val info = AppWidgetProviderInfo().apply {
            this.provider = ComponentName(context, provider)
            this.minWidth = minWidth
            minHeight = 110
        }
        manager.addInstalledProvider(info)
        manager.addBoundWidget(id, info)
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(
            id, Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth) })
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(info.provider).size == 1) {
            broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        }
        broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id)
        return manager.getViewFor(id)
    }

    fun broadcast(provider: Class<*>, action: String, vararg ids: Int, extras: Bundle? = null) {
        val intent = Intent(action).setComponent(ComponentName(context, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        if (ids.size == 1) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0])
        extras?.let { intent.putExtras(it) }
        deliver(intent)
    }

    /**
     * An explicit broadcast reaches only its component. Robolectric's sendBroadcast also hands it
     * to every receiver whose filter takes the action (all widget providers), so it is delivered
     * here to the manifest's receiver of that component, with a pending result as the system gives.
     */
    fun deliver(intent: Intent) {
        shadowOf(context).registeredReceivers.map { it.broadcastReceiver }
            .filter { it.javaClass.name == intent.component!!.className }
            .forEach {
                it.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0)
                it.onReceive(context, intent)
            }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun prefs() = context.getSharedPreferences("HomeWidgetPreferences", 0)
}
