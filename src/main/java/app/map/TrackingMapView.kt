package app.map

import app.navigation.BaseMvpView
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Settings

/**
 * View contract for the tracking map; hosts tell it when it shows (setLoadingVisible) as a BaseMvpView.
 */
interface TrackingMapView : BaseMvpView {
    fun showClusteringSuggestion()
    fun showNavigationChooser(latitude: Double, longitude: Double, zoom: Int)
    fun showLongTapMenu(latitude: Double, longitude: Double, zoom: Int)
    fun applySettings(settings: Settings)
    fun showTrackingHint()
    fun showLocation(location: Location)
}
