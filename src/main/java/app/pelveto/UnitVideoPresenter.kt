package app.pelveto

import app.model.UnitModel
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.mvp.BasePresenter2

interface UnitVideoPresenter: BasePresenter2<UnitVideoView> {
    /**
     * Receives the settings confirmed in the settings dialog for the given unit.
     */
    fun updateStreamSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)

    fun openLiveStream(unit: UnitModel)

    fun openVideoSettings(unit: UnitModel)

    fun loadUnit(unit: UnitModel)

    // Called on page changes when a playback tab exists
    fun onTabSelected()
}
