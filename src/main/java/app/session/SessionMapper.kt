/*
 * Converts a remote Session into SessionData by passing its fields in constructor order. The user
 * is mapped through toUserData with the session's features.
 */
package app.session

import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.remote.item.toUserData
import com.jalberix.wialon.remote.model.Session

fun Session.toSessionData(): SessionData {
    return SessionData(sessionId, ajaxVersion, localVersion,
        sessionStartTime, user.toUserData(features),
        baseUrl, videoApiUrl, gisSessionId, gisGeocode,
        gisRender)
}
