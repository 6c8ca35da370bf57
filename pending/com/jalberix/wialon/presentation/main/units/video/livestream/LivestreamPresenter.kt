/*
 * Presenter contract for the livestream screen: loads a unit, starts and stops streaming by unit
 * id, and plays a camera channel's session URL.
 */
package com.jalberix.wialon.presentation.main.units.video.livestream

import app.model.UnitModel
import mvp.BasePresenter2

interface LivestreamPresenter : BasePresenter2<LivestreamView> {

    fun loadUnit(unit: UnitModel)

    fun startStreaming(unitId: Long)

    fun stopStreaming()

    fun playStream(
        sessionUrl: String,
        unitId: Long,
        chId: Int,
        deviceName: String,
        listener: LivestreamFragment
    )
}
