package com.alribex.timeCompanion.todoList

import org.json.JSONException
import org.json.JSONObject

/**
 * What the Flutter side saves under "TodoListWidget_<containerId>": the header item and the rows.
 *
 *     {"item": {"id": "p1", "name": "Launch", "type": "project", "startDate": "2026-12-01",
 *               "endDate": "2026-12-31", "progress": 0.4},
 *      "items": [{"id": "t1", "name": "Write notes", "type": "task", "indent": 0,
 *                 "endDate": "2026-12-16T00:00:00.000"}]}
 *
 * Types are task, subTask, project, space and heading; dates are "yyyy-MM-dd" or
 * "yyyy-MM-ddTHH:mm:ss.SSS" in local time.
 */
class WidgetData(@JvmField val item: TodoWidgetItem?, @JvmField val items: List<TodoWidgetItem>) {
    companion object {
        /** Null for a missing or unparsable string. */
        fun parse(json: String?): WidgetData? {
            // Null input gives null, not empty data.
            if (json == null) return null
            return try {
                val root = JSONObject(json)
                // A missing items array gives no rows. The !! below holds because the range is
                // then empty.
                val items = root.optJSONArray("items")
                WidgetData(
                    root.optJSONObject("item")?.let { TodoWidgetItem.fromJson(it) },
                    (0 until (items?.length() ?: 0)).map { TodoWidgetItem.fromJson(items!!.getJSONObject(it)) },
                )
            } catch (e: JSONException) {
                // The whole result is dropped, so no partial list of rows is returned.
                null
            }
        }
    }
}

/**
 * One header or row. type stays a raw string and indent defaults to 0.
 */
class TodoWidgetItem(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val type: String,
    @JvmField val indent: Int,
    @JvmField val startDate: String?,
    @JvmField val endDate: String?,
    @JvmField val progress: Double?,
) {
    companion object {
        /**
         * isNull is true for both a missing key and an explicit null. getDouble throws
         * JSONException on a non-numeric progress, and parse catches it.
         */
        fun fromJson(json: JSONObject) = TodoWidgetItem(
            json.optString("id"),
            json.optString("name"),
            json.optString("type"),
            json.optInt("indent", 0),
            if (json.isNull("startDate")) null else json.getString("startDate"),
            if (json.isNull("endDate")) null else json.getString("endDate"),
            if (json.isNull("progress")) null else json.getDouble("progress"),
        )
    }
}
