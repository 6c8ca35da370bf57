/*
 * Declares the contract a map-settings screen uses. Settings and the unit-count check arrive as
 * read-only StateFlows after loadInitialData. Each boolean setter takes the new value plus
 * showMessage, which decides whether the change is also reported. The layer helpers map a layer id
 * to a support check or to an icon title.
 */
package app.mapsettings

import androidx.lifecycle.ViewModel
import com.jalberix.wialon.domain.entities.Settings
import kotlinx.coroutines.flow.StateFlow

abstract class BaseMapSettingsViewModel : ViewModel() {

    abstract val settingsState: StateFlow<Settings?>
    abstract val unitCountOkState: StateFlow<Boolean>
    abstract val iconOptions: List<Int>

    abstract fun loadInitialData()
    abstract fun refreshSettings()

    /**
     * Each toggle below takes the new state and a showMessage switch that controls analytics
     * reporting.
     */
    abstract fun setTrafficEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setUnitIconEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setUnitNameEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setDriverNamesEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setClusteringEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setGeofencesEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setTraceEnabled(enabled: Boolean, showMessage: Boolean)
    abstract fun setOptionEnabled(option: Int, enabled: Boolean)

    abstract fun isMapSupported(layer: Int): Boolean
    abstract fun resolveIconTitle(layer: Int?): Int
}
