/*
 * Typed wrapper for a count of seconds.
 */
package com.jalberix.wialon.domain.entities

@JvmInline
value class TimeSeconds(val value: Long) {
    /**
     * Multiplies by 1000, so 5 becomes 5000 milliseconds.
     */
    fun toMillis() = value * 1000
}
