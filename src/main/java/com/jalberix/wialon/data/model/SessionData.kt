package com.jalberix.wialon.data.model

/**
 * A logged-in session: its ids and versions, the user, and the server addresses it reported.
 * The addresses may be absent.
 */
class SessionData(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val sessionStartTime: Long,
    val user: UserData,
    val baseUrl: String?,
    val videoApiUrl: String?,
    val gisSessionId: String?,
    val gisGeocode: String?,
    val gisRender: String?
)
