/*
 * Presenter contract for switching the unit, hiding streams and setting stream visibility.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.mvp.BasePresenter2

interface LivestreamContract: BasePresenter2<LivestreamView> {
    fun updateUnit(unitId: Long)
    fun hideStreams()
    fun setStreamVisible(isFullScreen:Boolean,units: Long, camera: Int)
}
