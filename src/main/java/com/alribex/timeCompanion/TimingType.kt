/*
 * Integer codes for the saved timing type: 0 is the default, 1 the event type.
 */
package com.alribex.timeCompanion

/**
 * How the event timer counts: the default type shows the distance to the target either way; an
 * event type target, once reached, gives way to the rest of today.
 */
object TimingType {
    fun defaultType() = 0

    fun eventType() = 1
}
