/*
 * Wraps a millisecond count; seconds truncates toward zero.
 */
package app.list

import kotlin.jvm.JvmInline

@JvmInline
value class TimeMillis(val value: Long) {

    operator fun plus(duration: Long): TimeMillis = TimeMillis(value + duration)

    val seconds: Long get() = value / 1000
}
