/*
 * Turns the JSON that the Flutter side saves for the two Glance widgets into a title and named
 * entries, and exposes the saved string as Compose state. A widget's content block calls
 * savedWidgetData with its key. That function reads HomeWidgetPreferences and keeps listening for
 * saves of the key. Each string it yields goes through parse, which gives null on a missing or
 * broken string, so the widget then draws an empty body.
 */
package com.alribex.timeCompanion

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * What the Flutter side saves for a Glance widget: a title and named entries, each entry with
 * named items of its own. Quick events: {"title", "items": [{"name"}]}; sprint kanban:
 * {"title", "columns": [{"name", "items": [{"name"}]}]}.
 */
data class GlanceWidgetData(val title: String, val entries: List<Entry>) {
    data class Entry(val name: String, val items: List<String>)

    companion object {
        /** Null for a missing or unparsable string; [entriesKey] names the list of entries. */
        fun parse(json: String?, entriesKey: String): GlanceWidgetData? {
            // A missing string gives null, not an empty object, so the caller can tell "nothing
            // saved" from "saved but empty".
            if (json == null) return null
            return try {
                val root = JSONObject(json)
                // optJSONArray gives null for a missing or non-array key, which objects turns into
                // an empty list, so "{}" parses to an empty title and no entries.
                val entries = objects(root.optJSONArray(entriesKey))
                    .map { Entry(it.optString("name"), objects(it.optJSONArray("items")).map { item -> item.optString("name") }) }
                GlanceWidgetData(root.optString("title"), entries)
            } catch (e: JSONException) {
                // Only the JSONObject constructor throws here, on malformed text such as "[1"; any
                // other shape falls back to defaults.
                null
            }
        }

        /**
         * Elements that are not objects are skipped, because optJSONObject gives null for them and
         * mapNotNull drops them. The !! holds because a null array gives the empty range 0 until
         * 0.
         */
        private fun objects(array: JSONArray?): List<JSONObject> =
            (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }
    }
}

/**
 * The string the app saves under [key] in HomeWidgetPreferences, as state that follows each save:
 * a running Glance session redraws only on changed state, so a plain read would keep its first drawing.
 */
@Composable
fun savedWidgetData(context: Context, key: String): String? {
    val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    // The first value is read synchronously, so the first drawing already has the data. Passing
    // key restarts the producer if a widget asks for another key.
    return produceState(prefs.getString(key, null), key) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { saved, changed ->
            if (changed == key) value = saved.getString(key, null)
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Reading again after registering keeps a save that lands between the initial read and the
        // registration.
        value = prefs.getString(key, null)
        // The listener is removed when the session's composition ends.
        awaitDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.value
}
