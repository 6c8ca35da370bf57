/*
 * Keeps the live-stream screen's per-unit state in step with app settings and the view.
 * setStreamVisible rewrites the stored stream settings for one camera. updateUnit renders the
 * provider's current unit to the attached view now, and again when a UNIT_UPDATE event arrives.
 * hideStreams only posts an analytics event.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import app.navigation.EventRegistry
import app.event.EventSubscriber
import app.event.EventType
import app.mapping.toUnit
import app.model.UnitModel
import app.monitoring.AppSettings
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent

class LiveStreamPresenter2(
    private var getVideoUnitForMap: CurrentUnitProvider,
    private val sessionLocal: AppSettings,
    private val subscriber: EventSubscriber,
    private val analyticsPostEvent: PostAnalyticsEvent
) : EventRegistry<LivestreamView>(subscriber),
    LivestreamContract {

    override fun setStreamVisible(visible: Boolean, unitId: Long, camerasId: Int) {
        val streamsSettings = sessionLocal.getStreamsSettings(unitId)
        // Only the first camera with a matching id is changed; null settings or no matching camera
        // leave every flag as it was.
        streamsSettings?.camerasList?.firstOrNull { it.id == camerasId }?.isMapOnFullScreenVisible = visible
        // The whole settings object is written back for this unit, even when no camera matched.
        streamsSettings?.let { sessionLocal.setStreamsSettingsFor(unitId, it) }
    }

    override fun updateUnit(unitId: Long) {
        updateUnit2(unitId = unitId)
        // The callback runs the same render as the line above, so an update event refreshes the
        // view with whatever unit the provider holds then.
        subscribeOnce(EventType.UNIT_UPDATE) {
            updateUnit2(unitId = unitId)
        }

    }

    fun updateUnit2(unitId: Long) {
        // The unit comes from the provider's current unit, not from the unitId argument.
        val unit: AppUnit? = getVideoUnitForMap.getCurrentUnit()
        val unitModel: UnitModel? = unit?.let { it.toUnit() }
        // Nothing is shown when there is no current unit or no view is attached.
        ifViewAttached { view ->
            if (unitModel != null) view.showUnit(unitModel)
        }
    }

    override fun hideStreams() {
        analyticsPostEvent.postEvent(AnalyticsEvent("map_display_change", "map_display_tab", "live"))
    }
}
