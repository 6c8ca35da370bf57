/*
 * Puts the current unit on the map at the position recorded for a given time, and tells the
 * listener only when such a position exists. refresh loads nothing; it only posts an analytics
 * event for the files tab.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.event.EventSubscriber
import app.mapping.toPosition
import app.mapping.toUnit
import app.monitoring.AppSettings
import app.navigation.EventRegistry
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent
import app.video.ItemPositionProvider
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class MapFilesPresenter(
    private var getVideoUnitForMap: CurrentUnitProvider,
    private val sessionLocal: AppSettings,
    private val getPositionForFiles: ItemPositionProvider,
    private val subscriber: EventSubscriber,
    private val analyticsPostEvent: PostAnalyticsEvent
) : EventRegistry<FileSelectionListener>(subscriber), FilesView2 {

    override fun loadFilesFrom(from: Long) {
        // With no current unit this is null, and the position assignment is skipped.
        val unit = getVideoUnitForMap.getCurrentUnit()?.toUnit()
        unit?.position = getPositionForFiles.findPosition(from)?.toPosition()
        // A non-null position means the unit is non-null too, so the listener gets a unit that has
        // a position.
        if (unit?.position != null)
            ifViewAttached { view -> view.onUnitSelected(unit) }
    }

    override fun refresh() {
        analyticsPostEvent.postEvent(AnalyticsEvent("map_display_change", "map_display_tab", "files"))
    }

}
