/*
 * Plays the launcher and the system for tests. place registers a provider and a bound widget in
 * the shadow AppWidgetManager, sends enable and update as the system would, and waits for a
 * drawing. broadcast and deliver send intents only to the named receiver. showList expands a
 * widget's collection into row views, and prefs opens the file the app reads. Call initWorkManager
 * first for Glance widgets to draw.
 */
package com.alribex.timeCompanion

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher's part, as Android does it: bind a widget, then the system's broadcasts. */
object WidgetHost {
    /**
     * Getters, so each test uses its own fresh application.
     */
    val context get() = RuntimeEnvironment.getApplication()
    val manager get() = shadowOf(AppWidgetManager.getInstance(context))

    /**
     * minWidth is also passed as a widget option, so providers that size themselves from options
     * see the same value.
     */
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
        // As on a device, only the first instance of a provider gets ENABLED.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(info.provider).size == 1) {
            broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        }
        // UPDATE follows ENABLED for every placed instance.
        broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id)
        // a Glance widget draws from a WorkManager session: advance the clock until it has drawn
        val deadline = System.currentTimeMillis() + 30_000
        // A RemoteViews widget has drawn already. A Glance widget needs the looper and worker
        // threads to run, for up to 30 s.
        while (manager.getViewFor(id) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return manager.getViewFor(id)
    }

    /**
     * What the androidx.startup provider does on a device (Robolectric runs no manifest
     * providers): a fresh WorkManager, on which Glance runs its sessions.
     */
    fun initWorkManager() {
        // Logs at INFO level and above.
        val config = Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()
        // setDelegate makes WorkManager.getInstance return this instance, replacing the one left
        // by an earlier test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    fun broadcast(provider: Class<*>, action: String, vararg ids: Int, extras: Bundle? = null) {
        // The ids array is always set. A single id is also put in EXTRA_APPWIDGET_ID.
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
        // Matches receivers by class name against the intent's component.
        shadowOf(context).registeredReceivers.map { it.broadcastReceiver }
            .filter { it.javaClass.name == intent.component!!.className }
            .forEach {
                // Gives goAsync a result to return instead of null, as a system-delivered
                // broadcast has.
                it.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0)
                it.onReceive(context, intent)
            }
        // Runs the work the receiver posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The rows of a widget's list, as the host's list adapter gets them from the list's
     * RemoteViewsService and shows them: a tap on a row sends the list's template with its fill-in.
     */
    fun showList(widget: View, listId: Int): List<View> {
        val list = widget.findViewById<AbsListView>(listId)!!
        // setRemoteAdapter leaves a RemoteViewsAdapter whose intent names the list's service.
        val intent = (list.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        val service = Class.forName(intent.component!!.className).asSubclass(RemoteViewsService::class.java)
        val factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent)
        factory.onCreate()
        // onDataSetChanged loads the data before count is read.
        factory.onDataSetChanged()
        val rows = (0 until factory.count).map {
            // Marks each row as a collection child, so its fill-in click intents merge with the
            // list's template as on a device.
            factory.getViewAt(it).also { row -> row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }
                .apply(context, FrameLayout(context))
        }
        // A plain adapter over the built rows lets the list lay them out without remote binding.
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = rows[position]
        }
        // A fixed 1000 x 2000 size gives the rows bounds, so their clicks can run.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return rows
    }

    /**
     * Mode 0 is MODE_PRIVATE, the same file and mode the app uses.
     */
    fun prefs() = context.getSharedPreferences("HomeWidgetPreferences", 0)
}
