/*
 * Holds a Serializable video timeline span and its segments.
 */
package com.jalberix.wialon.domain.entities

import java.io.Serializable
import java.util.SimpleTimeZone

data class VideoTimelineDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelineSegments: List<TimelineSegmentDomain>
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var timeZone: SimpleTimeZone? = null
}
