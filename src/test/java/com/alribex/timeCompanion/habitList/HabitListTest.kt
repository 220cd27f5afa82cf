/*
 * Tests the habit-list home-screen widget, its receiver, its configuration activity and
 * HabitListData.parse, all under Robolectric. Each test first writes JSON into WidgetHost.prefs()
 * and then places a widget through WidgetHost, so the first draw reads those values. The key
 * "HabitListWidget" holds data shared by all widgets, "HabitListWidget_<id>" holds one widget's
 * data, and "widget_config_<id>" holds its settings. Tests then read the drawn views, list the
 * rows of the collection view, click views and idle the main looper so the queued intents run
 * before the started activities and broadcasts are checked.
 */
package com.alribex.timeCompanion.habitList

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alribex.timeCompanion.MainActivity
import com.alribex.timeCompanion.R
import com.alribex.timeCompanion.WidgetHost
import es.antonborri.home_widget.HomeWidgetBackgroundReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HabitListTest {
    /**
     * A getter, so each use reads WidgetHost.context at that moment rather than once when the test
     * object is built.
     */
    private val context get() = WidgetHost.context
    /**
     * Fixture with three habits: a greater-or-equal goal with a last record time, a less-or-equal
     * clock-in sub-habit, and one with a heatmap and no goal.
     */
    private val habits = """{"title": "Habits", "habits": [
        {"id": "7", "title": "Run", "label": "R", "colorHex": "#34C759", "hasGoal": true,
         "goal": {"operator": "greaterOrEqual", "target": 5, "current": 2, "progress": 0.4},
         "lastRecordTime": "2020-01-01T08:00:00"},
        {"id": "8", "title": "Sugar", "label": "S", "isClockIn": true, "colorHex": "#FF3B30", "hasGoal": true,
         "goal": {"operator": "lessOrEqual", "target": 4, "current": 1, "progress": 0.25}, "isSubHabit": true},
        {"id": "9", "title": "Read", "colorHex": "#007AFF", "heatmap": {"dailyValues": {}, "maxValue": 0}}]}"""

    /**
     * Reads a TextView's text as a String, and fails with a null-pointer error if the view is
     * missing.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun widgetDrawsConfiguredTitleAndRowsThenDeletesItsData() {
        // The shared data, a per-widget title and per-widget data are all stored before placing,
        // so the widget draws with its own title.
        WidgetHost.prefs().edit().putString("HabitListWidget", habits)
            .putString("widget_config_11", """{"widgetTitle": "Morning"}""")
            .putString("HabitListWidget_11", habits).commit()
        // A width of 180 stays under the 250 dp two-column threshold, so the compact list is
        // drawn.
        val view = WidgetHost.place(HabitListWidgetProvider::class.java, 11, minWidth = 180)!!
        assertEquals("Morning", view.text(R.id.widget_title))
        assertNotNull(view.findViewById(R.id.widget_habit_list_compact))

        val rows = WidgetHost.showList(view, R.id.widget_habit_list_compact)
        assertEquals(listOf("Run", "Sugar", "Read"), rows.map { it.text(R.id.habit_title) })
        // For a greater-or-equal goal the label is the progress and the value is current over
        // target: 0.4 gives 40% and 2 of 5 gives 2/5.
        assertEquals("40%", rows[0].text(R.id.goal_label))
        assertEquals("2/5", rows[0].text(R.id.goal_value))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.habit_last_record)!!.visibility)
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.heatmap_layout)!!.visibility)

        // Deleting widget 11 removes only its own config and data keys, while the shared
        // HabitListWidget key stays for other widgets.
        WidgetHost.broadcast(HabitListWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_DELETED, 11)
        assertFalse(WidgetHost.prefs().contains("widget_config_11"))
        assertFalse(WidgetHost.prefs().contains("HabitListWidget_11"))
        assertTrue(WidgetHost.prefs().contains("HabitListWidget"))
    }

    @Test
    fun lessOrEqualGoalShowsWhatIsLeft() {
        // Only the shared key is stored, yet rows are drawn below, so a widget with no data of its
        // own falls back to the shared data.
        WidgetHost.prefs().edit().putString("HabitListWidget", habits).commit()
        // A width of 300 is past the two-column threshold, so rows come from the overflow list.
        val widget = WidgetHost.place(HabitListWidgetProvider::class.java, 12, minWidth = 300)!!
        val sugar = WidgetHost.showList(widget, R.id.widget_habit_list_overflow)[1]
        // A less-or-equal goal shows what is left: target 4 minus current 1 gives 3/4, and 1 minus
        // 0.25 progress gives 75%.
        assertEquals("75%", sugar.text(R.id.goal_label))
        assertEquals("3/4", sugar.text(R.id.goal_value))
    }

    @Test
    fun twoColumnsFrom250DpAndResizingRedraws() {
        // With nothing stored the title is empty and the list has no rows, and 249 dp is one below
        // the two-column width.
        val narrow = WidgetHost.place(HabitListWidgetProvider::class.java, 13, minWidth = 249)!!
        assertNotNull(narrow.findViewById(R.id.widget_habit_list_compact))
        assertEquals("", narrow.text(R.id.widget_title))
        assertEquals(0, WidgetHost.showList(narrow, R.id.widget_habit_list_compact).size)

        // A min width of exactly 250 sent as an options change redraws widget 13 with the overflow
        // list, so the threshold is inclusive.
        val options = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250) }
        WidgetHost.broadcast(HabitListWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, 13,
            extras = Bundle().apply { putBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options) })
        assertNotNull(WidgetHost.manager.getViewFor(13).findViewById(R.id.widget_habit_list_overflow))
    }

    @Test
    fun tapsOpenTheAppOrHandTheUrlOn() {
        WidgetHost.prefs().edit().putString("HabitListWidget", habits).commit()
        val view = WidgetHost.place(HabitListWidgetProvider::class.java, 14, minWidth = 180)!!
        view.findViewById<View>(R.id.widget_title_bar)!!.performClick()
        // The click's intent is queued on the main looper; idling runs it before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        var started = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("homeWidget://openhabitlist", started.dataString)
        assertTrue(started.getBooleanExtra("from_widget", false))

        // Refresh is not handled in the app: its URL is broadcast to the plugin's background
        // receiver, with an 80 ms vibration.
        view.findViewById<View>(R.id.widget_refresh)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val handedOn = shadowOf(context).broadcastIntents.last()
        assertEquals(HomeWidgetBackgroundReceiver::class.java.name, handedOn.component!!.className)
        assertEquals("homeWidget://habitList?operation=refresh", handedOn.dataString)
        assertEquals(80L, shadowOf(context.getSystemService(android.os.Vibrator::class.java)).milliseconds)

        // a row's title and + button
        val row = WidgetHost.showList(view, R.id.widget_habit_list_compact)[1]
        // A tap on a row's title opens the app with the same URL as the title bar.
        row.findViewById<View>(R.id.habit_title_container)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("homeWidget://openhabitlist", shadowOf(context).nextStartedActivity.dataString)
        // Sugar has id 8 and isClockIn true, so its button broadcasts a clockIn operation for
        // habit 8 and vibrates for 100 ms, longer than a refresh.
        row.findViewById<View>(R.id.habit_icon_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("homeWidget://habitList?habitId=8&operation=clockIn", shadowOf(context).broadcastIntents.last().dataString)
        assertEquals(100L, shadowOf(context.getSystemService(android.os.Vibrator::class.java)).milliseconds)

        // no url: only a log line
        WidgetHost.deliver(Intent(context, HabitListReceiver::class.java).setAction("com.alribex.timeCompanion.habitList.OPEN_APP"))
        assertNull(shadowOf(context).nextStartedActivity)
    }

    /**
     * Starts the configure activity with the configure action; a null widgetId leaves out the id
     * extra.
     */
    private fun configure(widgetId: Int?): HabitListConfigureActivity {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, HabitListConfigureActivity::class.java)
        widgetId?.let { intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) }
        // setup() takes the activity through create, start and resume, so it has already checked
        // its intent on return.
        return Robolectric.buildActivity(HabitListConfigureActivity::class.java, intent).setup().get()
    }

    @Test
    fun configurationSavesRedrawsAndReturnsTheId() {
        // One tag group with one tag in it, plus a tag with no group, so the picker has to show an
        // ungrouped section.
        WidgetHost.prefs().edit()
            .putString("user_tag_groups", """[{"id": 1, "name": "Health"}]""")
            .putString("user_tags", """[{"id": 3, "name": "Sport", "color": "#34C759", "tagGroupId": 1}, {"id": 4, "name": "Misc"}]""").commit()
        WidgetHost.place(HabitListWidgetProvider::class.java, 15, minWidth = 180)
        val activity = configure(15)
        val done = activity.findViewById<ImageButton>(R.id.done_button)!!
        // The title input starts empty, so the first Done only shows the empty-title toast and
        // saves nothing.
        done.performClick()
        assertEquals("小部件标题不能为空", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.tag_filter_input)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        assertEquals(4, list.adapter.count) // Health, Sport, 未分组, Misc
        // Position 1 is Sport, the tag under the Health header, so one tag becomes selected.
        list.performItemClick(null, 1, 1)
        assertEquals("1个标签", activity.findViewById<TextView>(R.id.tag_filter_input)!!.text.toString())

        activity.findViewById<TextView>(R.id.widget_title_input)!!.text = "Evening"
        done.performClick()
        // Saving after the second Done finishes the activity asynchronously, so the loop idles the
        // main looper for up to five seconds until it is finishing.
        val deadline = System.currentTimeMillis() + 5000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(15, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        val saved = org.json.JSONObject(WidgetHost.prefs().getString("widget_config_15", null)!!)
        // The picked tag is saved by its id, 3, inside a JSON string under tagFilter.
        assertEquals("""{"tags":[3]}""", saved.getString("tagFilter"))
        assertEquals("Evening", WidgetHost.manager.getViewFor(15).text(R.id.widget_title))
    }

    @Test
    fun closingAFirstConfigurationCancelsAndNoIdCloses() {
        val activity = configure(16)
        // Widget 16 has no saved config, so closing cancels the first configuration rather than
        // keeping a result.
        activity.findViewById<View>(R.id.close_widget)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Without a widget id the activity finishes right away.
        assertTrue(configure(null).isFinishing)
    }

    @Test
    fun savedTagFilterLoadsInBothForms() {
        // Widget 17 stores the filter as a JSON object of tag ids; widget 18 stores a bare id,
        // read back as one tag.
        WidgetHost.prefs().edit().putString("user_tags", """[{"id": 5, "name": "A"}, {"id": 6, "name": "B"}]""")
            .putString("widget_config_17", """{"widgetTitle": "T", "tagFilter": "{\"tags\":[5,6]}"}""")
            .putString("widget_config_18", """{"widgetTitle": "T", "tagFilter": "5"}""").commit()
        assertEquals("2个标签", configure(17).findViewById<TextView>(R.id.tag_filter_input)!!.text.toString())
        assertEquals("1个标签", configure(18).findViewById<TextView>(R.id.tag_filter_input)!!.text.toString())
    }

    @Test
    fun parseKeepsGoodAndPartialJsonAndRefusesBad() {
        // The fixture parses with the sub-habit flag only on Sugar and its integer target read as
        // the double 4.0.
        val data = HabitListData.parse(habits)!!
        assertEquals("Habits", data.title)
        assertEquals(listOf(false, true, false), data.habits.map { it.isSubHabit })
        assertEquals(4.0, data.habits[1].goal!!.target, 0.0)
        // Missing fields leave a habit with its title and null colour and goal, rather than
        // failing the parse.
        val partial = HabitListData.parse("""{"habits": [{"title": "Walk"}]}""")!!.habits.single()
        assertEquals("Walk", partial.title)
        assertNull(partial.colorHex)
        assertNull(partial.goal)
        // Text that is not JSON, and a null input, both give null.
        assertNull(HabitListData.parse("not json"))
        assertNull(HabitListData.parse(null))
    }
}
