/*
 * Keeps a home-screen widget showing how much of today is left, redrawn about once a minute.
 * onEnabled and onUpdate arm a repeating RTC alarm. Its broadcast comes back to onReceive, which
 * re-arms the alarm while widgets exist and redraws every widget through updateWidgets; onDisabled
 * cancels the alarm. From the shared widget data, updateWidgets reads only the enabled flag, and
 * it shows a lock message when that flag is off or missing.
 */
package com.alribex.timeCompanion

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider
import kotlin.math.abs

class AvailableTimeTodayProvider : HomeWidgetProvider() {
    /**
     * Action string set on the alarm's broadcast intent; onReceive returns early for every other
     * action.
     */
    private val refreshAction = "AvailableTimeTodayProvider.REFRESH_ACTION"
    /**
     * Request code 0 and the same target class and action mean every call builds a matching
     * PendingIntent. FLAG_IMMUTABLE is added only from API 23 (M), where it exists.
     */
    private fun createRefreshIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            0,
            Intent(
                context,
                AvailableTimeTodayProvider::class.java,
            ).setAction(refreshAction),
            PendingIntent.FLAG_CANCEL_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0,
        )
    }

    /**
     * The alarm first fires at TimeUtils.nextAlarmTime(), then repeats every 60000 ms (one
     * minute). RTC does not wake a sleeping device, so a refresh waits until the device is awake.
     * Because the PendingIntent matches, a new call replaces the earlier alarm instead of adding a
     * second one.
     */
    private fun scheduleRefresh(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(
            AlarmManager.RTC,
            TimeUtils.nextAlarmTime(),
            60000L,
            createRefreshIntent(context),
        )
    }

    /**
     * Builds a fresh RemoteViews for each id and pushes it; an empty id array draws nothing.
     */
    private fun updateWidgets(
        appWidgetIds: IntArray,
        context: Context,
        widgetData: SharedPreferences,
        appWidgetManager: AppWidgetManager,
    ) {
        appWidgetIds.forEach { widgetId ->
            val views =
                RemoteViews(context.packageName, R.layout.event_timer_layout).apply {
                    setOnClickPendingIntent(
                        R.id.widget_container,
                        HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java),
                    )

                    // A missing enabled flag counts as false, so the widget stays locked until the
                    // data sets it.
                    if (!widgetData.getBoolean(WidgetKeys.keyEnabled(), false)) {
                        setTextViewText(R.id.time_name, "")
                        setTextViewText(R.id.date, context.resources.getString(R.string.homeWidgetLockMsg))
                        setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_SP, 30f)
                        setTextViewText(R.id.event_title, "")
                    } else {
                        // Both values are whole seconds: end-of-day millis divided by 1000 and
                        // current millis divided by 1000. Their difference is the seconds left,
                        // e.g. an end of 86399 and a now of 86000 pass 399 to formatDuration.
                        val endOfDayTime =
                            TimeUtils.endOfTodayMillis(
                                System.currentTimeMillis(),
                            ).div(1000).toInt()
                        val eventName =
                            context.resources.getString(R.string.availableTimeTodayName)
                        val currentTimeStamp = (System.currentTimeMillis() / 1000).toInt()

                        setTextViewText(R.id.time_name, eventName)
                        setTextViewTextSize(R.id.time_name, TypedValue.COMPLEX_UNIT_SP, 18f)

                        // abs keeps the value non-negative if now has already moved past the
                        // computed end of day.
                        setTextViewText(
                            R.id.date,
                            TimeUtils.formatDuration(
                                abs(endOfDayTime - currentTimeStamp),
                            ),
                        )
                        setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_SP, 50f)
                    }
                }
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
    ) {
        // After a restart the system sends only this update, so the alarm it cleared is set again.
        scheduleRefresh(context)
        updateWidgets(appWidgetIds, context, widgetData, appWidgetManager)
    }

    /**
     * Runs when the last widget of this provider is removed, and asks AlarmManager to cancel
     * alarms matching the refresh PendingIntent.
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(createRefreshIntent(context))
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        scheduleRefresh(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // super has already handled the framework broadcasts, so only the alarm's own action goes
        // on to the refresh below.
        if (intent.action != refreshAction) return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, AvailableTimeTodayProvider::class.java),
        )

        // The alarm is re-armed only while at least one widget is placed; with none, updateWidgets
        // below has nothing to draw.
        if (appWidgetIds.isNotEmpty()) {
            scheduleRefresh(context)
        }

        // This path has no widgetData parameter, so the shared data is read here directly.
        updateWidgets(appWidgetIds, context, HomeWidgetPlugin.getData(context), appWidgetManager)
    }
}
