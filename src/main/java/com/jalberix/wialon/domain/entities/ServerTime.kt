package com.jalberix.wialon.domain.entities

import java.util.SimpleTimeZone

/**
 * Server time as simple value object
 * [time] - UNIX time in seconds
 * [timeInMs] - UNIX time in milliseconds
 * [timeZone] - timezone
 */
class ServerTime(
    val time: Long,
    val timeZone: SimpleTimeZone
) {
    /**
     * Derived once at construction, e.g. time 1700000000 gives 1700000000000 ms.
     */
    val timeInMs = time * 1000
}
