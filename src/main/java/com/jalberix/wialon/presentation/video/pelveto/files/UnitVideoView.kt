/*
 * Lists what the unit video screen shows: a unit, and its stream settings together with a checkbox
 * state.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.model.UnitModel
import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface UnitVideoView : LoadingView {

    fun showUnit(unit: UnitModel)

    /**
     * Stream settings may be null.
     */
    fun applyStreamsSettings(streamsSettings: UnitStreamsSettings?, checkboxState: Boolean)

}
