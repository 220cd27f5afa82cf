/*
 * Tests the to-do list widget, its configuration activity and WidgetData.parse under Robolectric.
 * The place helper stores the today container's data and a per-widget config, then places a widget
 * through WidgetHost; rows places widget 40 with given items and returns its drawn rows. Dates in
 * the data come from LocalDate.now() plus an offset, so chips such as overdue or tomorrow are the
 * same on any run. The tests then check headers, row chips, text colours and progress bitmaps, and
 * what each tap starts or broadcasts after the main looper is idled.
 */
package com.alribex.timeCompanion.todoList

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.alribex.timeCompanion.MainActivity
import com.alribex.timeCompanion.R
import com.alribex.timeCompanion.WidgetHost
import es.antonborri.home_widget.HomeWidgetBackgroundReceiver
import java.time.LocalDate
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TodoListTest {
    private val context get() = WidgetHost.context
    /**
     * Gives the ISO date offset days from today, so day(-2) is two days before today.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.visibility(id: Int) = findViewById<View>(id)!!.visibility
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The today container holds one row of each type: a task due today, a sub-task overdue by two
     * days and indented by 2, a project starting tomorrow, a space and a heading.
     */
    private val today = """{"item": {"id": "today", "name": "Today", "type": "today"}, "items": [
        {"id": "t1", "name": "Write notes", "type": "task", "endDate": "${day(0)}"},
        {"id": "s1", "name": "Outline", "type": "subTask", "indent": 2, "endDate": "${day(-2)}"},
        {"id": "p1", "name": "Launch", "type": "project", "startDate": "${day(1)}"},
        {"id": "sp", "name": "Work", "type": "space"},
        {"id": "h1", "name": "Later", "type": "heading"}]}"""

    /**
     * Passing null to putString removes the key, so a null config or null data clears what an
     * earlier place call stored.
     */
    private fun place(widgetId: Int, config: String? = null, data: String? = today): View {
        WidgetHost.prefs().edit().putString("TodoListWidget_today", data).putString("widget_config_$widgetId", config).commit()
        return WidgetHost.place(TodoListWidgetProvider::class.java, widgetId)!!
    }

    /** The rows for the given items, each shown in the widget's list. */
    private fun rows(items: String): List<View> {
        // Always widget 40 and always the today data key, so each call replaces the rows from the
        // call before.
        val widget = place(40, data = """{"item": {"name": "Today"}, "items": [$items]}""")
        return WidgetHost.showList(widget, R.id.todo_list_view)
    }

    @Test
    fun widgetDrawsHeaderAndRowsByType() {
        val widget = place(31)
        assertEquals("Today", widget.text(R.id.widget_title))
        assertEquals(View.VISIBLE, widget.visibility(R.id.widget_icon))
        assertEquals(View.GONE, widget.visibility(R.id.widget_title_progress))

        val rows = WidgetHost.showList(widget, R.id.todo_list_view)
        assertEquals(listOf("Write notes", "Outline", "Launch", "Work", "Later"), rows.map { it.text(R.id.todo_item_title) })
        // A deadline of today gives the today chip; one two days past gives the overdue chip with
        // the count of 2.
        assertEquals("今天", rows[0].text(R.id.todo_item_deadline_text))
        assertEquals("超2天", rows[1].text(R.id.todo_item_deadline_text))
        // An indent of 2 shifts the row's content to a left padding of 15.
        assertEquals(15, rows[1].findViewById<View>(R.id.todo_item_content)!!.paddingLeft)
        assertEquals("明天", rows[2].text(R.id.todo_item_start_date_text))
        assertEquals(View.VISIBLE, rows[3].visibility(R.id.todo_item_icon))
        // A heading has no icon area and its title takes the colour given here instead of the
        // default.
        assertEquals(View.GONE, rows[4].visibility(R.id.todo_item_icon_container))
        assertEquals(Color.parseColor("#007AFF"), rows[4].findViewById<TextView>(R.id.todo_item_title)!!.currentTextColor)
    }

    @Test
    fun projectsHiddenOnRequestAndNoDataShowsNothing() {
        // hideProjects drops the one project row, leaving 4 of the 5 items.
        val widget = place(32, config = """{"containerId": "today", "hideProjects": true}""")
        assertEquals(4, WidgetHost.showList(widget, R.id.todo_list_view).size)
        // With no data the header falls back to its default title and the list is empty.
        val empty = place(33, data = null)
        assertEquals("待办事项", empty.text(R.id.widget_title))
        assertEquals(0, WidgetHost.showList(empty, R.id.todo_list_view).size)
        // Malformed JSON gives null rather than throwing.
        assertNull(WidgetData.parse("{not json"))
    }

    @Test
    fun projectHeaderShowsBatteryWithDatesElseRing() {
        // p1 has a start and an end date, and p2 has only a progress value.
        WidgetHost.prefs().edit()
            .putString("TodoListWidget_p1", """{"item": {"id": "p1", "name": "Launch", "type": "project", "startDate": "${day(-5)}", "endDate": "${day(5)}"}, "items": []}""")
            .putString("TodoListWidget_p2", """{"item": {"id": "p2", "name": "Ring", "type": "project", "progress": 0.5}, "items": []}""").commit()
        val battery = place(34, config = """{"containerId": "p1"}""")
        assertEquals("Launch", battery.text(R.id.widget_title))
        assertEquals(View.GONE, battery.visibility(R.id.widget_icon))
        // A project header hides the icon and shows a progress bitmap; with both dates it is a
        // battery, wider than it is tall.
        val bitmap = (battery.findViewById<ImageView>(R.id.widget_title_progress)!!.drawable as BitmapDrawable).bitmap
        assertTrue(bitmap.width > bitmap.height)
        // Without dates the progress is drawn as a ring, so the bitmap is square.
        val ring = (place(35, config = """{"containerId": "p2"}""").findViewById<ImageView>(R.id.widget_title_progress)!!.drawable as BitmapDrawable).bitmap
        assertEquals(ring.width, ring.height)
    }

    /**
     * toInt() turns the ARGB literals into the signed Int that a colour is stored as; only the
     * grey level differs between the two cases.
     */
    @Test
    fun customBackgroundPicksContrastingTextAtTheThreshold() {
        // brightness 128 counts as dark: white text; 129 is light: black text
        val dark = place(36, config = """{"backgroundColor": ${0xFF808080.toInt()}}""")
        assertEquals(Color.WHITE, dark.findViewById<TextView>(R.id.widget_title)!!.currentTextColor)
        assertEquals(Color.WHITE, WidgetHost.showList(dark, R.id.todo_list_view)[0].findViewById<TextView>(R.id.todo_item_title)!!.currentTextColor)
        val light = place(37, config = """{"backgroundColor": ${0xFF818181.toInt()}}""")
        assertEquals(Color.BLACK, light.findViewById<TextView>(R.id.widget_title)!!.currentTextColor)
        assertEquals(Color.BLACK, WidgetHost.showList(light, R.id.todo_list_view)[0].findViewById<TextView>(R.id.todo_item_title)!!.currentTextColor)
    }

    @Test
    fun tapsOpenTheAppOrRunInTheBackground() {
        val widget = place(38)
        val rows = WidgetHost.showList(widget, R.id.todo_list_view)
        // Clicks a view in the given widget or row, then idles so the click's intent has run.
        fun tap(view: View, id: Int) { view.findViewById<View>(id)!!.performClick(); idle() }
        // Takes the next started activity, checks that it is MainActivity and returns its URL.
        fun opened() = shadowOf(context).nextStartedActivity.also { assertEquals(MainActivity::class.java.name, it.component!!.className) }.dataString

        tap(widget, R.id.widget_title_bar)
        assertEquals("homeWidget://opentodolist?message=today", opened())
        tap(widget, R.id.widget_add_button)
        assertEquals("homeWidget://addtodo?message=today", opened())
        // A tap on a row's title opens the container the widget shows, today, not the row's own
        // item.
        tap(rows[0], R.id.todo_item_title)
        assertEquals("homeWidget://opentodolist?message=today", opened())
        // a tap on a row itself is the list's item click
        widget.findViewById<AbsListView>(R.id.todo_list_view)!!.performItemClick(rows[2], 2, 2)
        idle()
        assertEquals("homeWidget://opentodolist?message=p1", opened())

        // Toggling a to-do shows a toast and hands the URL to the background receiver, with the
        // item id, the operation and the header container.
        tap(rows[0], R.id.todo_item_icon_container)
        assertEquals("待办状态已切换", ShadowToast.getTextOfLatestToast())
        var handedOn = shadowOf(context).broadcastIntents.last()
        assertEquals(HomeWidgetBackgroundReceiver::class.java.name, handedOn.component!!.className)
        assertEquals("homeWidget://todoList?todoId=t1&operation=toggleTodo&headerId=today", handedOn.dataString)
        // Starting a timer sends the item id and the operation but no headerId.
        tap(rows[0], R.id.todo_item_timer)
        assertEquals("已开始计时", ShadowToast.getTextOfLatestToast())
        handedOn = shadowOf(context).broadcastIntents.last()
        assertEquals("homeWidget://todoList?todoId=t1&operation=timing", handedOn.dataString)
    }

    @Test
    fun settingsScreenSavesAndRedraws() {
        // p1 is stored as a space, so it is offered as a container in the spinner.
        WidgetHost.prefs().edit().putString("TodoListWidget_p1", """{"item": {"id": "p1", "name": "Launch", "type": "space"}, "items": []}""").commit()
        val widget = place(39, config = """{"containerId": "today", "backgroundColor": -16777216}""")
        widget.findViewById<View>(R.id.widget_settings_button)!!.performClick()
        idle()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(TodoListConfigureActivity::class.java.name, started.component!!.className)
        // The activity is built from the very intent the settings button started, so it gets
        // widget 39's id.
        val activity = Robolectric.buildActivity(TodoListConfigureActivity::class.java, started).setup().get()

        val spinner = activity.findViewById<Spinner>(R.id.container_spinner)!!
        // Three fixed containers come first and the stored p1 follows under its name; position 1
        // is selected because the saved containerId is today.
        assertEquals(listOf("收集箱", "今天", "日程", "Launch"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(1, spinner.selectedItemPosition)
        spinner.setSelection(3)
        activity.findViewById<CheckBox>(R.id.hide_projects_checkbox)!!.isChecked = true
        activity.findViewById<View>(R.id.done_button)!!.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(39, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        val saved = JSONObject(WidgetHost.prefs().getString("widget_config_39", null)!!)
        assertEquals("p1", saved.getString("containerId"))
        assertTrue(saved.getBoolean("hideProjects"))
        // The background colour was not changed on the settings screen and is saved back
        // unchanged.
        assertEquals(-16777216, saved.getInt("backgroundColor"))
        assertEquals("Launch", WidgetHost.manager.getViewFor(39).text(R.id.widget_title))

        // Started with no intent, so no widget id, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(TodoListConfigureActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun dateChipsNameTheDay() {
        // Four tasks due 3 days ago, today, tomorrow and in 5 days give the overdue, today,
        // tomorrow and day-count chips.
        val deadlines = rows(listOf(-3L, 0L, 1L, 5L).joinToString { """{"id": "d$it", "name": "d", "type": "task", "endDate": "${day(it)}"}""" })
        assertEquals(listOf("超3天", "今天", "明天", "5天"), deadlines.map { it.text(R.id.todo_item_deadline_text) })
        // A deadline of today has its own chip colour.
        assertEquals(Color.parseColor("#FF453A"), deadlines[1].findViewById<TextView>(R.id.todo_item_deadline_text)!!.currentTextColor)

        // Forty-one projects starting today through 40 days ahead cover the same week, the same
        // month and later months.
        val offsets = (0L..40L).toList()
        val starts = rows(offsets.joinToString { """{"id": "s$it", "name": "s", "type": "project", "startDate": "${day(it)}"}""" })
        // A start of today shows a separate marker in place of the date text.
        assertEquals(View.VISIBLE, starts[0].visibility(R.id.todo_item_start_today))
        assertEquals(View.GONE, starts[0].visibility(R.id.todo_item_start_date_text))
        assertEquals("明天", starts[1].text(R.id.todo_item_start_date_text))
        val now = Calendar.getInstance()
        val weekDays = listOf("日", "一", "二", "三", "四", "五", "六")
        for (offset in 2..40) {
            val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }
            val day = date.get(Calendar.DAY_OF_MONTH)
            val expected = when {
                // A date in the current year and week shows the day of the month and the weekday;
                // DAY_OF_WEEK counts from Sunday as 1, so subtracting 1 indexes weekDays.
                date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR) ->
                    "${day}日 周${weekDays[date.get(Calendar.DAY_OF_WEEK) - 1]}"
                // Otherwise, a date in the same month shows only the day, and any other date shows
                // the month, counted from 0 in Calendar so plus 1, over the day.
                date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.MONTH) == now.get(Calendar.MONTH) -> "${day}日"
                else -> "${date.get(Calendar.MONTH) + 1}/$day"
            }
            assertEquals(expected, starts[offset].text(R.id.todo_item_start_date_text))
        }
    }

    /**
     * Native graphics mode draws real pixels into the bitmap, so getPixel below reads what the
     * battery icon drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun projectBatteryShowsTheRemainingShareOfItsSpan() {
        // Draws one project row with the given start and end offsets and returns its icon bitmap.
        fun battery(start: Long, end: Long) = rows("""{"id": "p", "name": "p", "type": "project", "startDate": "${day(start)}", "endDate": "${day(end)}"}""")[0]
            .let { (it.findViewById<ImageView>(R.id.todo_item_icon)!!.drawable as BitmapDrawable).bitmap }
        // A pixel counts as filled when it is not fully transparent, tested on row y = 7.
        fun filled(bitmap: android.graphics.Bitmap, x: Int) = Color.alpha(bitmap.getPixel(x, 7)) > 0
        // Before the span starts, all of it remains, so both x = 6 and x = 20 are filled.
        val before = battery(1, 11)
        assertTrue(filled(before, 6) && filled(before, 20))
        // Halfway, 5 of 10 days remain, so only the left sample at x = 6 is filled.
        val during = battery(-5, 5)
        assertTrue(filled(during, 6) && !filled(during, 20))
        // After the end nothing remains, and both samples are empty.
        val after = battery(-10, -1)
        assertTrue(!filled(after, 6) && !filled(after, 20))
    }
}
