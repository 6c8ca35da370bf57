package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.model.UnitModel
import app.navigation.LoadingView

/**
 * A loading view that can also display a unit.
 */
interface LivestreamView: LoadingView {
    fun showUnit(unit: UnitModel)
}
