/*
 * Saves and restores the geofence screen's list position and its selected geofence and group
 * through a Bundle, and reapplies a selection count to the view. restoreInstanceState fills the
 * fields from a saved bundle, and apply then uses state to choose what to show.
 */
package app.geofence.group

import android.os.Bundle
import app.model.GeoFenceItem
import app.viewstate.ViewState

class GeoFencesViewState : ViewState<GeoFencesGroupsView> {
    private var state : Int = 0
    var position: Int = -1
    var selectedGeoFence : GeoFenceItem? = null
    var selectedGroup : GeoFencesGroupModel? = null

    /**
     * A null bundle yields null, so no restored state is returned; a bundle without the position
     * key gives 0 from getInt, not -1.
     */
    override fun restoreInstanceState(bundle: Bundle?): ViewState<GeoFencesGroupsView>? {
        if (bundle == null) {
            return null
        }
        position = bundle.getInt(KEY_POSITION)
        selectedGeoFence = bundle.getParcelable(KEY_ITEM)
        selectedGroup = bundle.getParcelable(KEY_GROUP_ITEM)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.run {
            putInt(KEY_STATE, state)
            putInt(KEY_POSITION, position)
            putParcelable(KEY_ITEM, selectedGeoFence)
            putParcelable(KEY_GROUP_ITEM, selectedGroup)
        }
    }

    /**
     * Only state 2 has an effect, calling showSelectedCount with position; any other value,
     * including the initial 0, leaves the view unchanged.
     */
    override fun apply(view: GeoFencesGroupsView?, retainInstance: Boolean) {
        when(state) {
            2 -> view?.showSelectedCount(position)
        }
    }

    companion object {
        private val KEY_STATE = GeoFencesViewState::class.java.name + "KeyState"
        private val KEY_POSITION = GeoFencesViewState::class.java.name + "KeyPosition"
        private val KEY_ITEM = GeoFencesViewState::class.java.name + "KeyItem"
        private val KEY_GROUP_ITEM = GeoFencesViewState::class.java.name + "KeyGroupItem"
    }
}
