package com.jalberix.wialon.presentation.video.pelveto.livestream

import presenter.BasePresenter2

/**
 * Contract for LivestreamView, separate from the LiveStreamPresenter that LivestreamPresenter
 * implements.
 */
internal interface LivestreamContract: BasePresenter2<LivestreamView> {
    fun updateUnit(unitId: Long)
    fun hideStreams()
    fun setStreamVisible(isFullScreen:Boolean,units: Long, camera: Int)
}
