/*
 * Robolectric tests for the two Glance widgets and for GlanceWidgetData.parse. Each test saves
 * JSON into HomeWidgetPreferences, places a widget through WidgetHost and compares the flattened
 * texts of the drawn view. A fresh WorkManager is installed before every test, because Glance
 * draws from WorkManager sessions. The tests also check that placing a widget hands one URI to the
 * home_widget background receiver, and that a later save and update redraws the same instance.
 */
package com.alribex.timeCompanion

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alribex.timeCompanion.quickEvent.QuickEventsReceiver
import com.alribex.timeCompanion.sprintKanban.SprintKanbanReceiver
import es.antonborri.home_widget.HomeWidgetBackgroundReceiver
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlanceWidgetsTest {
    /**
     * Runs before every test, because Glance sessions need a WorkManager.
     */
    @Before
    fun startWorkManager() = WidgetHost.initWorkManager()

    /**
     * Depth-first, so the title comes before the entries and each column name before its items.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The app saves [json] under [key] and updates the widget; its drawing once it shows [expected], or the last one. */
    private fun saveAndUpdate(provider: Class<*>, id: Int, key: String, json: String, expected: List<String>): List<String> {
        // commit writes synchronously, before the update broadcast goes out.
        WidgetHost.prefs().edit().putString(key, json).commit()
        WidgetHost.broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id)
        val deadline = System.currentTimeMillis() + 10_000
        // The redraw is asynchronous. The loop advances the main looper in 100 ms steps and sleeps
        // for worker threads until the view shows expected or 10 s pass.
        while (texts(WidgetHost.manager.getViewFor(id)) != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The last drawing is returned even on timeout, so assertEquals shows what was actually
        // drawn.
        return texts(WidgetHost.manager.getViewFor(id))
    }

    /**
     * Broadcasts recorded by the shadow context for HomeWidgetBackgroundReceiver, given as their
     * data strings.
     */
    private fun handedOn() = shadowOf(WidgetHost.context).broadcastIntents
        .filter { it.component?.className == HomeWidgetBackgroundReceiver::class.java.name }.map { it.dataString }

    @Test
    fun quickEventsAskTheAppAndDrawItsEvents() {
        WidgetHost.prefs().edit().putString("QuickEventsWidget",
            """{"title": "Quick", "items": [{"name": "Coffee"}, {"name": "Walk"}]}""").commit()
        val view = WidgetHost.place(QuickEventsReceiver::class.java, 51)!!
        // Placing the first instance hands on exactly one request.
        assertEquals(listOf("timeCompanion://quickEvent"), handedOn())
        assertEquals(listOf("Quick", "Coffee", "Walk"), texts(view))
        val later = listOf("Afternoon", "Review", "Gym")
        assertEquals(later, saveAndUpdate(QuickEventsReceiver::class.java, 51, "QuickEventsWidget",
            """{"title": "Afternoon", "items": [{"name": "Review"}, {"name": "Gym"}]}""", later))
        // "[1" parses to null, so the body is drawn empty.
        assertEquals(emptyList<String>(), saveAndUpdate(QuickEventsReceiver::class.java, 51, "QuickEventsWidget", "[1", emptyList()))
        // Calling onEnabled again must add no request, so the count stays at one.
        QuickEventsReceiver().onEnabled(null)
        assertEquals(1, handedOn().size)
    }

    @Test
    fun sprintKanbanAsksTheAppAndDrawsItsColumns() {
        WidgetHost.prefs().edit().putString("SprintKanbanWidget", """{"title": "Sprint 4", "columns": [
            {"name": "To do", "items": [{"name": "Login"}]}, {"name": "Done", "items": [{"name": "Logo"}, {"name": "Icons"}]}]}""").commit()
        val view = WidgetHost.place(SprintKanbanReceiver::class.java, 52)!!
        assertEquals(listOf("timeCompanion://sprintKanban"), handedOn())
        // Texts follow the layout: title, then each column's name and its items.
        assertEquals(listOf("Sprint 4", "To do", "Login", "Done", "Logo", "Icons"), texts(view))
        val later = listOf("Sprint 5", "Doing", "Sync")
        assertEquals(later, saveAndUpdate(SprintKanbanReceiver::class.java, 52, "SprintKanbanWidget",
            """{"title": "Sprint 5", "columns": [{"name": "Doing", "items": [{"name": "Sync"}]}]}""", later))
    }

    @Test
    fun nothingSavedDrawsAnEmptyBody() {
        // With no saved string the widget still draws, but shows no text.
        assertEquals(emptyList<String>(), texts(WidgetHost.place(QuickEventsReceiver::class.java, 53)!!))
    }

    @Test
    fun parseTakesGoodEmptyAndBadJson() {
        // Column B has no items key, so its list is empty.
        val data = GlanceWidgetData.parse("""{"title": "T", "columns": [{"name": "A", "items": [{"name": "x"}]}, {"name": "B"}]}""", "columns")!!
        assertEquals(listOf(GlanceWidgetData.Entry("A", listOf("x")), GlanceWidgetData.Entry("B", emptyList())), data.entries)
        // "{}" gives an empty title and no entries, not null.
        assertEquals(GlanceWidgetData("", emptyList()), GlanceWidgetData.parse("{}", "items"))
        assertNull(GlanceWidgetData.parse("[1", "items"))
        assertNull(GlanceWidgetData.parse(null, "items"))
    }
}
