/*
 * Implements PlaybackController by reading and writing values held in two local stores,
 * AppSettings and AppSettingsLocal. Most setters first compare the stored value with the new one
 * and, only when they differ, write it and publish SETTINGS_UPDATE through EventPublisher. Three
 * setters also queue a string value in pendingSettings. stopStreams later posts that whole queue
 * through UnitsRemote, with the logged-in user id and time zone, and then empties it, so queued
 * changes reach the remote side only when stopStreams is called.
 */
package com.jalberix.wialon.data.repository

import action.toUnitStreamsSettingsData
import android.content.Context
import analytics.AnalyticsApi
import app.event.EventPublisher
import app.event.EventType
import app.gateway.PlaybackController
import app.mapper.toUnitStreamsSettings
import app.monitoring.AppSettings
import app.prefs.ViewState
import app.settings3.AppSettingsLocal
import app.units.UnitsRemote
import app.util3.ResourceAccess
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import ui.AppConfig
import ui.PropertyKey as ConfigKey

class SettingsRepository(
    private val context: Context,
    private val sessionLocal: AppSettings,
    private val appSettingsLocal: AppSettingsLocal,
    private val batchRemote: UnitsRemote,
    private val eventObservable: EventPublisher,
    private val analyticsApi: AnalyticsApi
) : PlaybackController {
    
    /**
     * Queued remote updates keyed by setting name. setAutoPlay, setMaxStreams and setVideoQuality
     * add to it, and stopStreams flushes it. A repeated key overwrites the earlier entry, so only
     * the latest value for each key is sent.
     */
    private val pendingSettings = mutableMapOf<String, String>()
    override fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettings? {
        val runnable = sessionLocal.getStreamsSettings(unitId)
        if(runnable == null) return null
        return runnable.toUnitStreamsSettings()
    }

    override fun stopStreams() {
        // Nothing is posted or published when the queue is empty. After a post the queue is
        // cleared, so the same values are not sent again on the next call.
        if (pendingSettings.isNotEmpty()) {
            batchRemote.postUpdates(sessionLocal.getLoggedInUserId(), pendingSettings, sessionLocal.getTimeZoneId())
            eventObservable.publish(EventType.SETTINGS_UPDATE)
            pendingSettings.clear()
        }
    }

    override fun getStreamStates(): Map<Long, Boolean> {
        val monitoredIds = mutableMapOf<Long, Boolean>()
        // A null from getDefaultGroupId counts as 0, so the mask test fails and an empty map is
        // returned.
        val currentFlags = sessionLocal.getDefaultGroupId() ?: 0L
        if ((currentFlags and 0x2000000L) == 0x2000000L) {
            sessionLocal.getParentIds().forEach { (key, value) ->
                val unitId = key
                // The cast throws ClassCastException if a stored value isn't a Long. For example,
                // with the outer bit set, entry 5 -> 0x2000001 maps to true and 7 -> 0x1 maps to
                // false.
                val flags = value as Long
                val isActive = (flags and 0x2000000L) == 0x2000000L
                monitoredIds[unitId] = isActive
            }
        }
        return monitoredIds
    }

    override fun getStreamSettings(
        unitId: Long,
        fileTimestamp: String
    ): UnitStreamsSettings? {
        val data = sessionLocal.getStreamsSettingsFor(unitId, fileTimestamp)
        if (data == null) return null
        return data.toUnitStreamsSettings()
    }

    override fun saveStreamSettings(
        unitId: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettings
    ) {
        sessionLocal.setStreamsSettings(unitId, fileTimestamp, settings.toUnitStreamsSettingsData())
    }
    
    override fun putUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettings) {
        sessionLocal.setStreamsSettingsFor(unitId, settings.toUnitStreamsSettingsData())
        eventObservable.publish(EventType.VIDEO_SETTINGS_UPDATED)
    }

    override fun isStreamingEnabled(): Boolean {
        return sessionLocal.isNightMode()
    }

    override fun getStreamAvailability(): Map<Long, Boolean> {
        return ResourceAccess.mapCreateEditDelete(sessionLocal.getParentIds())
    }

    override fun isRecording(): Boolean {
        // Same null-as-0 rule as getStreamStates, but testing a different bit: 0x200000 gives true
        // and 0x100000 gives false.
        val flags = sessionLocal.getDefaultGroupId() ?: 0L
        return (flags and 0x200000L) == 0x200000L
    }

    override fun isMuted(): Boolean {
        // True only when isRecording and ViewState.canFollow are both true.
        val safeRecording = isRecording()
        return safeRecording && ViewState.canFollow
    }

    override fun setChannelCount(count: Int) {
        // The write and the event happen only when the value changes, so setting the same count
        // twice publishes once.
        if (appSettingsLocal.getRingtoneId() != count) {
            appSettingsLocal.setRingtoneId(count)
            eventObservable.publish(EventType.SETTINGS_UPDATE)
        }
    }

    /**
     * Encodes a boolean for the pending queue: true becomes "1" and false becomes "0".
     */
    private fun toFlagString(enabled: Boolean) = if (enabled) "1" else "0"

    override fun clearStreams() {
        // Unlike the setters, this writes and publishes without first comparing the stored values.
        sessionLocal.setGroupUnitsEnabled(true)
        appSettingsLocal.setClusteringAlreadyChanged(true)
        eventObservable.publish(EventType.SETTINGS_UPDATE)
    }

    override fun isPlaying(): Boolean {
        return sessionLocal.isLocked()
    }

    override fun setAutoPlay(enabled: Boolean) {
        if (sessionLocal.isGeofencesInsteadAddress() != enabled) {
            sessionLocal.setGeofencesInsteadAddress(enabled)
            // Queued for the next stopStreams flush, in addition to the local write.
            pendingSettings["m_gia"] = toFlagString(enabled)
            eventObservable.publish(EventType.SETTINGS_UPDATE)
        }
    }

    override fun setBufferSize(sizeMb: Int) {
        if (appSettingsLocal.getDarkMode() != sizeMb) {
            appSettingsLocal.setDarkMode(sizeMb)
            eventObservable.publish(EventType.SETTINGS_UPDATE)
        }
    }

    override fun setStreamQuality(quality: Int) {
        if (appSettingsLocal.getBlockScreenMode() != quality) {
            appSettingsLocal.setBlockScreenMode(quality)
            eventObservable.publish(EventType.SETTINGS_UPDATE)
        }
    }

    override fun setMaxStreams(count: Int) {
        // The check reads getUnitCount while the write goes to setMaxRetries, and the event fires
        // only when that read differs from count.
        if (sessionLocal.getUnitCount() != count) {
            sessionLocal.setMaxRetries(count)
            pendingSettings["m_ml"] = count.toString()
            eventObservable.publish(EventType.SETTINGS_UPDATE)
        }
    }

    override fun setVideoQuality(quality: Int) {
        if (sessionLocal.getDefaultUnitId() != quality) {
            sessionLocal.setPageSize(quality)
            // Queued under the key taken from ConfigKey.MAP_SETTINGS, as a decimal string.
            pendingSettings[ConfigKey.MAP_SETTINGS.key] = quality.toString()
            eventObservable.publish(EventType.SETTINGS_UPDATE)
        }
    }

    override fun getStreamUrl(): String {
        return sessionLocal.getCurrency()
    }

    override fun setStreamingEnabled(enabled: Boolean) {
        // The stored flag is scoped to the logged-in user and the current AppConfig.baseUrl, so a
        // different user or server reads a separate value.
        val isAvailable = appSettingsLocal.isNotificationEventsInHistoryShown(sessionLocal.getLoggedInUserId(), AppConfig.baseUrl)
        if (isAvailable != enabled) {
            appSettingsLocal.setNotificationEventsInHistoryShown(sessionLocal.getLoggedInUserId(), AppConfig.baseUrl, enabled)
            eventObservable.publish(EventType.SETTINGS_UPDATE)

        }
    }
}
