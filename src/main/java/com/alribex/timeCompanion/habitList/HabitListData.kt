/*
 * Parses the habit list JSON into HabitListData, with one HabitItem per element of habits, each
 * carrying an optional goal and heatmap. parse owns the root object and hands every element to
 * HabitItem.fromJson. Missing fields fall back to defaults rather than failing, so only malformed
 * text or a non-object element in habits makes the whole result null.
 */
package com.alribex.timeCompanion.habitList

import org.json.JSONException
import org.json.JSONObject

/**
 * The habit list that the Flutter side saves under "HabitListWidget_<widgetId>" or "HabitListWidget":
 *
 *     {"title": "...", "habits": [{"id": "1", "title": "Run", "label": "R", "showIcon": true,
 *       "isClockIn": false, "colorHex": "#34C759", "hasGoal": true,
 *       "goal": {"operator": "greaterOrEqual", "target": 5, "current": 2, "progress": 0.4},
 *       "lastRecordTime": "2026-12-15T08:30:00",
 *       "heatmap": {"dailyValues": {"2026-12-14": 1.5}, "maxValue": 3}, "isSubHabit": false}]}
 *
 * Sub-habits are items of the same list, marked isSubHabit. Missing values take defaults.
 */
data class HabitListData(val title: String, val habits: List<HabitItem>) {
    companion object {
        /** Null for a missing or unparsable string. */
        fun parse(json: String?): HabitListData? {
            // Null input gives null, not an empty list.
            if (json == null) return null
            return try {
                val root = JSONObject(json)
                // A missing habits array leaves the list empty. The !! below then holds, because
                // the range is empty.
                val habits = root.optJSONArray("habits")
                HabitListData(
                    root.optString("title", ""),
                    (0 until (habits?.length() ?: 0)).map { HabitItem.fromJson(habits!!.getJSONObject(it)) },
                )
            } catch (e: JSONException) {
                // A JSONException from malformed text, or from getJSONObject on a non-object
                // element, discards the whole list rather than keeping the items before it.
                null
            }
        }
    }
}

/**
 * One habit as saved. colorHex and lastRecordTime are null when absent or JSON null. Every other
 * field has a default in fromJson.
 */
data class HabitItem(
    val id: String,
    val title: String,
    val label: String,
    val showIcon: Boolean,
    val isClockIn: Boolean,
    val colorHex: String?,
    val hasGoal: Boolean,
    val goal: Goal?,
    val lastRecordTime: String?,
    val heatmap: Heatmap?,
    val isSubHabit: Boolean,
) {
    /**
     * Values are kept as saved. progress is read, not derived from target and current.
     */
    data class Goal(val operator: String, val target: Double, val current: Double, val progress: Double)

    /** Values by day ("yyyy-MM-dd") and the largest of them. */
    data class Heatmap(val dailyValues: Map<String, Double>, val maxValue: Double)

    companion object {
        /**
         * Throws for no missing or null field, since each key is read with an opt call or after an
         * isNull check.
         */
        fun fromJson(json: JSONObject): HabitItem {
            // A goal exists only when "goal" is an object. operator defaults to an empty string
            // and the numbers to 0.0.
            val goal = json.optJSONObject("goal")?.let {
                Goal(it.optString("operator"), it.optDouble("target", 0.0), it.optDouble("current", 0.0), it.optDouble("progress", 0.0))
            }
            // A heatmap without dailyValues gets an empty map. A day whose value is not numeric
            // becomes 0.0 through optDouble.
            val heatmap = json.optJSONObject("heatmap")?.let { map ->
                val days = map.optJSONObject("dailyValues") ?: JSONObject()
                Heatmap(days.keys().asSequence().associateWith { days.optDouble(it, 0.0) }, map.optDouble("maxValue", 0.0))
            }
            // Defaults: showIcon is true, the other booleans are false and the strings are empty.
            // isNull is true both for a missing key and for an explicit null.
            return HabitItem(
                id = json.optString("id"),
                title = json.optString("title"),
                label = json.optString("label"),
                showIcon = json.optBoolean("showIcon", true),
                isClockIn = json.optBoolean("isClockIn"),
                colorHex = if (json.isNull("colorHex")) null else json.getString("colorHex"),
                hasGoal = json.optBoolean("hasGoal"),
                goal = goal,
                lastRecordTime = if (json.isNull("lastRecordTime")) null else json.getString("lastRecordTime"),
                heatmap = heatmap,
                isSubHabit = json.optBoolean("isSubHabit"),
            )
        }
    }
}
