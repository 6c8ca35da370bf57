/*
 * View contract for the live stream screen, extending LoadingView with showing a unit message and
 * stream settings.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.model.UnitModel
import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface LiveStreamView : LoadingView {
    fun showMessage(unit: UnitModel)
    fun showSettings(settings: UnitStreamsSettings)
}
