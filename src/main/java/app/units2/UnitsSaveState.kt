/*
 * Saves the unit list screen across a Bundle, as a state code plus the unit list, and replays it
 * onto a UnitsView. setUnits keeps the list only while its Java-serialized size stays under 100
 * KiB; a larger list resets the state to 0. When the state is API_LOADED, apply hands the stored
 * list to showUnits.
 */
package app.units2

import android.os.Bundle
import app.model.UnitModel
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import app.viewstate.ViewState

class UnitsSaveState: ViewState<UnitsView> {
    private var state: Int = 0
    private var units: ArrayList<UnitModel>? = ArrayList()
    private var selected: Boolean = false


    companion object {
        private val KEY_UNITS = UnitsSaveState::class.java.name + "KeyUnits"
        private val KEY_STATE = UnitsSaveState::class.java.name + "KeyState"

        private const val API_VIEW_READY = 1
        private const val API_LOADED = 2

    }
    override fun restoreInstanceState(savedInstanceState: Bundle?): ViewState<UnitsView>? {
        // A null bundle returns null, meaning there is nothing to restore.
        savedInstanceState ?: return null
        // A missing list restores as empty rather than null, so units!! in apply cannot
        // throw after a restore.
        units = savedInstanceState.getParcelableArrayList<UnitModel>(KEY_UNITS) ?: ArrayList()
        // A missing state defaults to 0, so apply does nothing.
        state = savedInstanceState.getInt(KEY_STATE, 0)
        selected = savedInstanceState.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, state)
        out.putBoolean("KEY_STATE_S", selected)
    }

    override fun apply(view: UnitsView?, restart: Boolean) {
        when (state) {
            API_LOADED -> if (view != null) {
                view.showUnits(units!!)
            }
            API_VIEW_READY -> if (view != null) {
                view.hashCode()
            }
        }
    }

    /**
     * State 0 means no list is held, and apply then does nothing.
     */
    fun setUnits(units: ArrayList<UnitModel>) {
        if (exceedsSizeLimit(units)) {
            this.units = null
            state = 0
        } else {
            this.units = units
            state = API_LOADED
        }
    }

    /**
     * Measures the list by serializing it with ObjectOutputStream, which throws if an element is
     * not Serializable. The limit is 1024 × 100 = 102,400 bytes, and a list of exactly that size
     * already counts as too large because of the >= test.
     */
    private fun exceedsSizeLimit(list: List<UnitModel>): Boolean {
        val bos = ByteArrayOutputStream()
        bos.use {
            ObjectOutputStream(bos).use { oos -> oos.writeObject(list) }
        }
        val byteArray = bos.toByteArray()

        val sizeInBytes = byteArray.size
        val kilobyte = 1024
        val limitInKilobytes = 100
        val sizeLimitInBytes = kilobyte * limitInKilobytes
        return sizeInBytes >= sizeLimitInBytes
    }
}
