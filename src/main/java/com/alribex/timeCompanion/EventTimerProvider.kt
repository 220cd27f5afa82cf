/*
 * Drives a home-screen widget that counts toward or away from an event time kept in the shared
 * widget data, redrawn about once a minute. onEnabled and onUpdate arm a repeating RTC alarm.
 * onReceive re-arms it while widgets exist and redraws them, and onDisabled cancels it.
 * updateWidgets reads the target time, timing type, availability, title and label. Once an
 * event-type target has passed, it switches to counting the rest of today under a different label.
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

class EventTimerProvider : HomeWidgetProvider() {
    /**
     * Action marking the alarm's broadcasts; onReceive returns for any intent carrying another
     * action.
     */
    private val refreshAction = "EventTimerProvider.REFRESH_ACTION"

    /**
     * Request code 0 plus the same class and action make each call match the others.
     * FLAG_IMMUTABLE is added only on API 23 (M) and later.
     */
    private fun createRefreshIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            0,
            Intent(
                context,
                EventTimerProvider::class.java,
            ).setAction(refreshAction),
            PendingIntent.FLAG_CANCEL_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0,
        )
    }

    /**
     * Starts at TimeUtils.nextAlarmTime() and repeats every 60000 ms; RTC does not wake the
     * device. A matching PendingIntent replaces any earlier alarm instead of stacking another.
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
     * 判斷事件是否已到達
     * @param timeStamp 時間（秒）
     */
    private fun isEventReached(
        currentTimeStamp: Int,
        timeStamp: Int,
        timingType: Int,
    ): Boolean {
        // True only for the event timing type once now has reached the target. For example, target
        // 1000 and now 1000 is reached with the event type, while the same times with any other
        // type are not, so other types never switch.
        return (currentTimeStamp >= timeStamp && timingType == TimingType.eventType())
    }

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
                    // A missing enabled flag counts as false and keeps the lock message shown.
                    if (!widgetData.getBoolean(WidgetKeys.keyEnabled(), false)) {
                        setTextViewText(R.id.time_name, "")
                        setTextViewText(R.id.date, context.resources.getString(R.string.homeWidgetLockMsg))
                        setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_SP, 30f)
                        setTextViewText(R.id.event_title, "")
                    } else {
                        // A missing target defaults to Int.MAX_VALUE, which keeps isEventReached
                        // false and makes the shown difference very large. It is a var because a
                        // reached event replaces it.
                        var targetTime =
                            widgetData.getInt(WidgetKeys.keyTargetTime(), Int.MAX_VALUE)
                        widgetData.getInt(WidgetKeys.keyUnusedTime(), Int.MAX_VALUE)
                        // A missing availability flag counts as true, so a reached event then
                        // shows the available-time label.
                        val isAvailable = widgetData.getBoolean(WidgetKeys.keyIsAvailable(), true)
                        val timingType = widgetData.getInt(WidgetKeys.keyTimingType(), TimingType.defaultType())
                        val currentTimeStamp = (System.currentTimeMillis() / 1000).toInt()
                        var eventName = widgetData.getString(WidgetKeys.keyEventTitle(), context.resources.getString(R.string.unKnow))
                        var timingName = widgetData.getString(WidgetKeys.keyTimeLabel(), "")
                        // Once an event is reached, the target becomes the end of today in
                        // seconds, so the display counts the rest of the day. When available, it
                        // uses the available-time label with the unKnow title. Otherwise it uses
                        // the consuming-time label and keeps the stored title.
                        if (isEventReached(currentTimeStamp, targetTime, timingType)) {
                            targetTime =
                                TimeUtils.endOfTodayMillis(
                                    System.currentTimeMillis(),
                                ).div(1000).toInt()
                            if (isAvailable) {
                                timingName = context.resources.getString(R.string.availableTimeTodayName)
                                eventName =
                                    context.resources.getString(R.string.unKnow)
                            } else {
                                timingName = context.resources.getString(R.string.consumingTimeName)
                            }
                        }

                        setTextViewText(R.id.time_name, timingName)
                        // abs makes both directions positive: target 1000 and now 1600 gives 600,
                        // the same as target 1600 and now 1000. Counting up past a target
                        // therefore looks like counting down to one.
                        setTextViewText(
                            R.id.date,
                            TimeUtils.formatDuration(
                                abs(targetTime - currentTimeStamp),
                            ),
                        )
                        setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_SP, 50f)
                        setTextViewText(
                            R.id.event_title,
                            eventName,
                        )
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
     * Called when the last widget is removed; asks AlarmManager to cancel alarms matching the
     * refresh PendingIntent.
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

        // 只處理我們自己的 refreshAction
        if (intent.action != refreshAction) return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, EventTimerProvider::class.java),
        )

        // The alarm is re-armed only while a widget of this provider still exists.
        if (appWidgetIds.isNotEmpty()) {
            scheduleRefresh(context)
        }

        // The shared data is fetched here because this path, unlike onUpdate, gets no widgetData
        // parameter.
        updateWidgets(appWidgetIds, context, HomeWidgetPlugin.getData(context), appWidgetManager)
    }
}
