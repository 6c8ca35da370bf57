/*
 * A timeline span, Serializable so it can be written with Java serialization.
 */
package com.jalberix.wialon.domain.entities

import java.io.Serializable

data class TimelineSegmentDomain(
    val startTime: Long,
    val endTime: Long
) : Serializable
