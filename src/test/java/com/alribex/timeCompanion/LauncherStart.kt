/*
 * Prints what a launcher would show, without assertions. It loads stubs/home_widget_data.json into
 * HomeWidgetPreferences and starts MainActivity through the launch intent. It then places every
 * manifest receiver that carries widget provider metadata under ids 1, 2, 3 and so on, printing
 * its visible texts and the rows of any list it holds.
 */
package com.alribex.timeCompanion

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a launcher would (run with `mvn -B test -Dtest=LauncherStart`): the widget data
 * that the Flutter side would have saved, MainActivity, then one instance of every widget that the
 * manifest declares, printing what each shows.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStart {
    @Test
    fun start() {
        val data = JSONObject(File("stubs/home_widget_data.json").readText())
        val editor = WidgetHost.prefs().edit()
        // Booleans, Ints and Strings keep their type. Anything else, such as a Long too large for
        // Int, a Double or a nested object, is saved as its text.
        for (key in data.keys()) {
            when (val value = data.get(key)) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is String -> editor.putString(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        // Committed before any widget is placed, so the first drawings see the data.
        editor.commit()

        val context = WidgetHost.context
        // Glance widgets need the WorkManager to draw.
        WidgetHost.initWorkManager()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("started ${activity.javaClass.name}")

        val receivers = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_RECEIVERS or PackageManager.GET_META_DATA).receivers!!
        // Only receivers with android.appwidget.provider metadata are widgets. forEachIndexed
        // gives them ids from 1.
        receivers.filter { it.metaData?.containsKey("android.appwidget.provider") == true }
            .forEachIndexed { index, receiver ->
                val view = WidgetHost.place(Class.forName(receiver.name), index + 1)
                // Rows come from each list's RemoteViewsService through showList. A widget that
                // never drew gives null and no rows.
                val rows = view?.let { findLists(it) }.orEmpty().flatMap { WidgetHost.showList(view!!, it.id) }
                println("${receiver.name.substringAfterLast('.')}: ${view?.let { texts(it) }}")
                rows.forEach { println("  row: ${texts(it)}") }
            }
    }

    private fun findLists(view: View): List<AbsListView> = when (view) {
        is AbsListView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { findLists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lists are skipped here because their rows are printed on their own. Empty or hidden texts
     * are dropped, and a hidden group is pruned whole.
     */
    private fun texts(view: View): List<String> = when (view) {
        is AbsListView -> emptyList()
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
        is ViewGroup -> if (view.visibility != View.VISIBLE) emptyList() else (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
