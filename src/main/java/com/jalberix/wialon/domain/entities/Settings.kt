/*
 * Immutable bundle of per-user session, map, notification and display preferences, with no logic
 * of its own.
 */
package com.jalberix.wialon.domain.entities

/**
 * Map layer, ringtone, screen-block mode and dark mode are plain Int codes rather than enums, so
 * the type accepts any value.
 */
data class Settings(
    val userId: Long,
    val sessionId: String,
    val currentMapLayer: Int,
    val isClustering: Boolean,
    val isClusteringAlreadyChangedAutomatically: Boolean,
    val isUseIcon: Boolean,
    val isUseUnitName: Boolean,
    val isUseGeofencesInsteadAddress: Boolean,
    val isShowGeofences: Boolean,
    val isUseGoogleTraffic: Boolean,
    val isExpirationAlertFull: Boolean,
    val ringtoneId: Int,
    val blockScreenMode: Int,
    val isShowNotificationEventsInHistory: Boolean,
    val baseUrl: String,
    val isUseDriverName: Boolean,
    val isUseTrace: Boolean,
    val darkMode: Int
)
