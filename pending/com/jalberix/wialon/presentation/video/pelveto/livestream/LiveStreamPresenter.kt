package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.model.UnitModel
import app.mvp.BasePresenter2

/**
 * The settings save use case is passed in with each startStream call.
 */
interface LiveStreamPresenter: BasePresenter2<LiveStreamView> {
    fun startStream(url: String,
                    sensorsDataId: Long,
                    streamType: Int,
                    audio: String,
                    useCase: SaveUnitStreamsSettingsUseCase)
    fun refresh()
    fun showMessage(unit: UnitModel)
    fun loadSettings(unitId: Long)
}
