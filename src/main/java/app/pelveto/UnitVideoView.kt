/*
 * Contract for the video screen: stream settings display plus LoadingView, with hideLoading
 * defaulting to nothing.
 */
package app.pelveto

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface UnitVideoView : LoadingView {

    fun showStreamSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)

    fun hideLoading(hide: Boolean) {}
}
