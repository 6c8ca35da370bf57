/*
 * Saves a selected position, a select-all flag and a unit list into a Bundle, and reads them back.
 * Each value uses its own key, two of them built from the class name.
 */
package videofiles.delete

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class VideoFilesState : ViewState<VideoFilesView2> {

    override fun apply(view: VideoFilesView2?, firstTime: Boolean) {
    }

    override fun restoreInstanceState(bundle: Bundle?): ViewState<VideoFilesView2>? {
        // A null bundle gives null. A missing units key yields an empty list, and missing int and
        // boolean keys yield 0 and false.
        if (bundle == null) return null
        units = bundle.getParcelableArrayList(keyUnits) ?: ArrayList()
        selectedPosition = bundle.getInt(keyState)
        selectAll = bundle.getBoolean(KEY_STATE_S)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(keyUnits, units)
        out.putInt(keyState, selectedPosition)
        out.putBoolean(KEY_STATE_S, selectAll)
    }

    private var selectedPosition: Int = 0
    private var selectAll: Boolean = false
    private var units: ArrayList<UnitModel> = ArrayList()

    companion object {
        private const val KEY_STATE_S = "KEY_STATE_S"
        private val keyUnits = VideoFilesState::class.java.name + "KeyUnits"
        private val keyState = VideoFilesState::class.java.name + "KeyState"
    }
}
