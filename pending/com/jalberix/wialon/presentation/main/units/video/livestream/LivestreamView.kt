/*
 * View contract for the livestream screen, adding delivery of a unit's camera settings to
 * LoadingView.
 */
package com.jalberix.wialon.presentation.main.units.video.livestream

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.navigation.LoadingView

interface LivestreamView : LoadingView {
    fun onStreamsSettings(settings: UnitStreamsSettings)
}
