/*
 * Presenter contract for a unit's live stream screen: it starts a camera stream, refreshes, shows
 * unit messages and loads stream settings.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.model.UnitModel
import app.mvp.BasePresenter2

interface LiveStreamPresenter: BasePresenter2<LiveStreamView> {
    fun startStream(streamLink: String?, unitId: Long, cameraId: Int, cameraName: String, listener: UnitLiveStreamFragment)
    fun refresh()
    fun showMessage(unit: UnitModel)
    fun loadSettings(unitId: Long)
}
