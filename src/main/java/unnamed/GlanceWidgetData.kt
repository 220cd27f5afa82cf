package unnamed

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
            if (json == null) return null
            return try {
                val root = JSONObject(json)
                val entries = objects(root.optJSONArray(entriesKey))
                    .map { Entry(it.optString("name"), objects(it.optJSONArray("items")).map { item -> item.optString("name") }) }
                GlanceWidgetData(root.optString("title"), entries)
            } catch (e: JSONException) {
                null
            }
        }

        private fun objects(array: JSONArray?): List<JSONObject> =
            (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }
    }
}
