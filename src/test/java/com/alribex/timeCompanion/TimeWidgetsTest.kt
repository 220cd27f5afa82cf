/*
 * Robolectric tests of the RemoteViews time widgets, AvailableTimeTodayProvider and
 * EventTimerProvider, and of the launcher entry. They save values under the WidgetKeys names,
 * place widgets through WidgetHost and read TextViews by id. Through the shadow AlarmManager they
 * check that the one-minute refresh alarm is minute-aligned, re-armed by its own broadcast and by
 * plain updates, and cancelled on disable.
 */
package com.alribex.timeCompanion

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class TimeWidgetsTest {
    /**
     * Getters, so every test reads the application and the clock of its own run.
     */
    private val context get() = WidgetHost.context
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Epoch seconds as Int, the same unit targetTime is saved in.
     */
    private val now get() = (System.currentTimeMillis() / 1000).toInt()

    @Test
    fun timeLeftTodayCountsToMidnightAndOpensTheApp() {
        WidgetHost.prefs().edit().putBoolean("widgetEnabled", true).commit()
        val view = WidgetHost.place(AvailableTimeTodayProvider::class.java, 1)!!
        assertEquals("Time left today", view.text(R.id.time_name))
        // The next local midnight is computed with java.time, apart from TimeUtils, as an
        // independent check.
        val midnight = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()
        val left = (midnight - now).toInt()
        // Same hours and minutes formula as the widget. For example, 5400 s left shows 01:30.
        assertEquals(String.format("%02d:%02d", left / 3600, left % 3600 / 60), view.text(R.id.date))

        // A tap on the container must start MainActivity.
        view.findViewById<View>(R.id.widget_container)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun lockedWithoutTheEnabledFlag() {
        // With no widgetEnabled key saved the widget counts as locked, and the label field is
        // blank.
        val view = WidgetHost.place(AvailableTimeTodayProvider::class.java, 1)!!
        assertEquals("Unlock widgets in the app", view.text(R.id.date))
        assertEquals("", view.text(R.id.time_name))
        // An explicit false locks the event timer too.
        WidgetHost.prefs().edit().putBoolean("widgetEnabled", false).commit()
        val timer = WidgetHost.place(EventTimerProvider::class.java, 2)!!
        assertEquals("Unlock widgets in the app", timer.text(R.id.date))
        assertEquals("", timer.text(R.id.event_title))
    }

    @Test
    fun refreshAlarmIsSetReArmedAndCancelled() {
        WidgetHost.prefs().edit().putBoolean("widgetEnabled", true).putInt("targetTime", now + 7200)
            .putString("timeLabel", "Until").commit()
        WidgetHost.place(EventTimerProvider::class.java, 3)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(60000L, alarm.interval)
        // The alarm falls on a whole minute, within the next 60 s.
        assertEquals(0L, alarm.triggerAtTime % 60000L)
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1..60000)

        // the alarm's broadcast re-arms and redraws with what was saved since
        WidgetHost.prefs().edit().putString("timeLabel", "Still until").commit()
        // Cleared so that the next peek sees only the alarm set by the broadcast.
        alarms.scheduledAlarms.clear()
        // Sending the alarm's PendingIntent delivers its broadcast, and idle runs the receiver.
        alarm.operation!!.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(60000L, alarms.peekNextScheduledAlarm()!!.interval)
        // The redraw uses the label saved after placing.
        assertEquals("Still until", WidgetHost.manager.getViewFor(3).text(R.id.time_name))

        // Disabling the last widget must leave no alarm.
        WidgetHost.broadcast(EventTimerProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun refreshAlarmNeedsNoExactAlarmPermissionAndComesBackAfterARestart() {
        // Exact alarms are refused here, yet the refresh alarm must still be set.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        for ((provider, id) in listOf(AvailableTimeTodayProvider::class.java to 4, EventTimerProvider::class.java to 6)) {
            WidgetHost.place(provider, id)
            assertEquals(60000L, alarms.peekNextScheduledAlarm()!!.interval)
            // a restart clears the alarms; the system then sends the placed widgets only an update
            alarms.scheduledAlarms.clear()
            // An update alone must arm the alarm again.
            WidgetHost.broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id)
            assertEquals(60000L, alarms.peekNextScheduledAlarm()!!.interval)
            alarms.scheduledAlarms.clear()
        }
    }

    @Test
    fun eventTimerShowsDistanceToTargetUntilAnEventIsReached() {
        val prefs = WidgetHost.prefs()
        // The target is 5400 s in the past and the type is default, so the widget shows the
        // distance 01:30 with the saved label and title.
        prefs.edit().putBoolean("widgetEnabled", true).putInt("targetTime", now - 5400)
            .putString("eventTitle", "Exam").putString("timeLabel", "Since").commit()
        val since = WidgetHost.place(EventTimerProvider::class.java, 5)!!
        assertEquals("Since", since.text(R.id.time_name))
        assertEquals("Exam", since.text(R.id.event_title))
        assertEquals("01:30", since.text(R.id.date))

        // a passed event-type target counts the rest of today
        prefs.edit().putInt("timingType", 1).commit()
        WidgetHost.broadcast(EventTimerProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 5)
        var view = WidgetHost.manager.getViewFor(5)
        assertEquals("Time left today", view.text(R.id.time_name))
        assertEquals("Unknown", view.text(R.id.event_title))

        // Once isAvailable is false, the widget shows the time used and the event title again.
        prefs.edit().putBoolean("isAvailable", false).commit()
        WidgetHost.broadcast(EventTimerProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 5)
        view = WidgetHost.manager.getViewFor(5)
        assertEquals("Time used", view.text(R.id.time_name))
        assertEquals("Exam", view.text(R.id.event_title))
    }

    @Test
    fun launcherStartsMainActivity() {
        // The launch intent resolves to MainActivity, which stays running after setup.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(!activity.isFinishing)
    }
}
