/*
 * Extends LoadingView with a callback that receives a chosen unit.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.navigation.LoadingView
import app.model.UnitModel

interface FileSelectionListener : LoadingView {

    fun onUnitSelected(unit: UnitModel)
}
