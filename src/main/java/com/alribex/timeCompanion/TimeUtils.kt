/*
 * Clock arithmetic for the time widgets: it aligns the refresh alarm to whole minutes, finds the
 * next local midnight, and formats second counts as hours and minutes.
 */
package com.alribex.timeCompanion

import java.util.Calendar

/**
 * Time helpers of the time widgets. Durations are in seconds, instants in epoch milliseconds.
 */
object TimeUtils {
    /**
     * The start of the next whole minute, so the 60 s refresh alarm fires on minute boundaries.
     */
    fun nextAlarmTime(): Long {
        val now = System.currentTimeMillis()
        // Rounds down to the current minute, then adds one. For now = 125000 the result is 125000
        // - 5000 + 60000 = 180000. On an exact boundary it gives the next minute, never now.
        return now - now % 60000L + 60000L
    }

    /**
     * The end of the local day that holds [timeMillis]: the next local midnight.
     */
    fun endOfTodayMillis(timeMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // The fields are zeroed first, then a day is added, so Calendar rolls month and year ends.
        // The default time zone decides where midnight falls.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return calendar.timeInMillis
    }

    /**
     * Hours and minutes of [seconds], e.g. 5400 gives "01:30"; hours go past 24.
     */
    fun formatDuration(seconds: Int): String =
        String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60)
}
