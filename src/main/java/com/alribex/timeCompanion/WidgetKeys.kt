package com.alribex.timeCompanion

/**
 * Keys in HomeWidgetPreferences under which the Flutter side saves the time widgets' values.
 */
object WidgetKeys {
    /** Boolean: widgets unlocked. */
    fun keyEnabled() = "widgetEnabled"

    /** Int: target time of the event timer, epoch seconds. */
    fun keyTargetTime() = "targetTime"

    /** Int: unused time, seconds. */
    fun keyUnusedTime() = "unusedTime"

    /** Boolean: the time after the event is available. */
    fun keyIsAvailable() = "isAvailable"

    /** Int: one of [TimingType]. */
    fun keyTimingType() = "timingType"

    /** String: title of the event. */
    fun keyEventTitle() = "eventTitle"

    /** String: label shown above the time. */
    fun keyTimeLabel() = "timeLabel"
}
