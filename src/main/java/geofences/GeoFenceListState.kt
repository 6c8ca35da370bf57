/*
 * Saves and restores a scroll position, a selected item and a state code in a Bundle. On apply, it
 * scrolls the view to the saved position only when the state code is 2.
 */
package geofences

import android.os.Bundle
import app.model.GeoFenceItem
import app.viewstate.ViewState

class GeoFenceListState : ViewState<GeoFenceListView> {

    private var state = 0
    var position = -1
    var item: GeoFenceItem? = null

    /**
     * Returns this after reading all three values. With no bundle it returns null and leaves the
     * fields untouched.
     */
    override fun restoreInstanceState(bundle: Bundle?): ViewState<GeoFenceListView>? = run {
        if (bundle != null) {
            state = bundle.getInt(KEY_STATE)
            position = bundle.getInt(KEY_POSITION)
            item = bundle.getParcelable(KEY_ITEM)
            this
        } else {
            null
        }
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
        out.putInt(KEY_POSITION, position)
        out.putParcelable(KEY_ITEM, item)
    }

    override fun apply(view: GeoFenceListView?, isRestored: Boolean) {
        if (state == 2) {
            view?.scrollToPosition(position)
        }
    }

    companion object {
        /**
         * Each key is prefixed with the class's full name, so these entries stay distinct within a
         * shared Bundle.
         */
        private val KEY_STATE = "${GeoFenceListState::class.java.name}KeyState"
        private val KEY_POSITION = "${GeoFenceListState::class.java.name}KeyPosition"
        private val KEY_ITEM = "${GeoFenceListState::class.java.name}KeyItem"
    }
}
