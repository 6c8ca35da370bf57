package com.jalberix.wialon.remote.model

/**
 * A login reply: session id ("eid"), SDK and local versions, server time, the user item, the
 * account features and the service addresses.
 */
class Session(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val sessionStartTime: Long,
    val user: Item,
    val features: Features?,
    val baseUrl: String,
    val videoApiUrl: String,
    val gisSessionId: String,
    val gisGeocode: String,
    val gisRender: String
)
