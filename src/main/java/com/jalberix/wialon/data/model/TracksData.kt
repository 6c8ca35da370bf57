package com.jalberix.wialon.data.model

/**
 * Result of a tracks request: the track summary and the raw parsed event results, each null
 * when its request was not made or failed.
 */
class TracksData(
    val tripsInfo: TracksInfo,
    val speedings: Map<*, *>?,
    val fixedSpeedings: List<*>?,
    val registeredEvents: List<*>?
)
