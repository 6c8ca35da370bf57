/*
 * View contract for showing a unit, with an optional progress hook.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.model.UnitModel
import app.navigation.BaseMvpView

interface LivestreamView: BaseMvpView {
    fun showProgress() {}

    fun showUnit(unit: UnitModel)
}
