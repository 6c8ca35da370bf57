package app.map

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Settings

/**
 * View contract for the tracking map; loading display comes from LoadingView.
 */
interface TrackingMapView : LoadingView {
    fun hideProgress()
    fun moveTo(latitude: Double, longitude: Double, zoom: Int)
    fun animateTo(latitude: Double, longitude: Double, zoom: Int)
    fun applySettings(settings: Settings)
    fun showTrackingHint()
    fun showLocation(location: Location)
    fun onScreenVisible(visible: Boolean)
}
