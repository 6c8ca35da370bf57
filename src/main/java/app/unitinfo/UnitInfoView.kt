package app.unitinfo

import app.model.UnitModel
import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.InfoSectionItem

/** The unit info screen: the unit's sections, its live updates and its hardware name. */
interface UnitInfoView : LoadingView {

    /** A live update of the unit: refreshes the sections already shown. */
    fun showUnit(unit: UnitModel)

    fun showRefreshing(refreshing: Boolean) {}

    /** The unit (null when it could not be loaded) with the user's section settings. */
    fun showUnitWithSections(unit: UnitModel?, sections: MutableList<InfoSectionItem>)

    /** Reloads the unit. */
    fun onRefresh()

    /** The name of the unit's device type. */
    fun showUnitHardware(hw: String)
}
