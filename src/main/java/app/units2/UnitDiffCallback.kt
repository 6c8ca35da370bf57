/*
 * Tells DiffUtil how two UnitModel list snapshots differ: rows are matched by id. A matched row
 * counts as unchanged only when the fields and formatted values it shows are equal. The formatting
 * helpers get the same Context on both sides, so speed and fuel strings are compared as the user
 * would see them.
 */
package app.units2

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import app.model.UnitModel
import app.ui.unit.formatSpeed
import app.ui.unit.formatSpeedValue
import app.ui.unit.getEngineState
import app.ui.unit.isNotAvailable
import app.ui.unit.joinDrivers
import app.ui.unit.sumFuelVolume

//region Diff Utils
class UnitDiffCallback(
        private val context: Context,
        private val oldUnitList: List<UnitModel>,
        private val newUnitList: List<UnitModel>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldUnitList.size

    override fun getNewListSize(): Int = newUnitList.size

    /**
     * Identity is the id alone, so a renamed unit is still the same row and is passed on to
     * areContentsTheSame.
     */
    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        val oldItem = oldUnitList[oldPos]
        val newItem = newUnitList[newPos]
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        val oldItem = oldUnitList[oldPos]
        val newItem = newUnitList[newPos]
        return when {
            // Two units that are both not available count as unchanged whatever else differs, so
            // no rebind happens between them.
            oldItem.isNotAvailable() && newItem.isNotAvailable() -> true
            // A name change falls to else and forces a rebind; with equal names, every listed
            // field must match.
            oldItem.name == newItem.name -> {
                if (oldItem.iconUrl == newItem.iconUrl
                        && oldItem.serverTimeInMs == newItem.serverTimeInMs
                        && oldItem.lastMessageTime == newItem.lastMessageTime
                        && oldItem.position?.lat == newItem.position?.lat
                        && oldItem.position?.lng == newItem.position?.lng
                        && oldItem.joinDrivers() == newItem.joinDrivers()
                        && oldItem.formatSpeedValue(context) == newItem.formatSpeedValue(context)
                        && oldItem.getEngineState() == newItem.getEngineState()
                        && oldItem.formatSpeed(context) == newItem.formatSpeed(context)
                        && oldItem.sumFuelVolume(context) == newItem.sumFuelVolume(context)
                        && oldItem.state?.sensorStates == newItem.state?.sensorStates
                ) {
                    true
                } else false
            }
            else -> false
        }
    }
}
