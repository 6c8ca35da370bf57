package app.unitinfo

import app.mvp.BasePresenter2

/** What the unit info screen asks of its presenter. */
interface UnitInfoActions : BasePresenter2<UnitInfoView> {

    fun loadUnit(unitId: Long)

    /** Starts showing the unit's live updates. */
    fun onUnitUpdate(unitId: Long)

    fun stopUnitUpdates()

    /** Stores whether the section of this type is open. */
    fun setInfoTooltipHidden(tag: String, isOpen: Boolean)

    fun trackUnitInfoVisibility()

    fun trackSectionCheck(section: String)

    fun trackSensorGraphEntryTap()
}
