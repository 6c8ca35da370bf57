/*
 * Shows one unit's details as collapsible sections in a RecyclerView and lets the user copy a
 * row's text, report section toggles or open a sensor chart. The presenter comes from the main
 * activity holder and is asked to load the unit by the id kept in the arguments Bundle.
 * showUnitWithSections stores the section list and builds every section through updateSections,
 * while showUnit applies later updates against that stored list. Until showUnitWithSections has
 * run, the list is empty, so showUnit only clears sections. showLoading swaps the progress bar and
 * content and needs the binding from onCreateView, so it returns early while there is no view.
 */
package app.unitinfo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalberix.wialon.data.model.InfoSectionType
import com.jalberix.wialon.data.model.InfoSectionType.ALTITUDE
import com.jalberix.wialon.data.model.InfoSectionType.COUNTERS
import com.jalberix.wialon.data.model.InfoSectionType.CUSTOM_FIELDS
import com.jalberix.wialon.data.model.InfoSectionType.DRIVERS
import com.jalberix.wialon.data.model.InfoSectionType.HARDWARE
import com.jalberix.wialon.data.model.InfoSectionType.PARAMETERS
import com.jalberix.wialon.data.model.InfoSectionType.PROFILE
import com.jalberix.wialon.data.model.InfoSectionType.SATELLITES
import com.jalberix.wialon.data.model.InfoSectionType.SENSORS
import com.jalberix.wialon.data.model.InfoSectionType.TRAILERS
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon_local_1504.R
import app.ui.binding.UnitInfoBinding
import monitoring.MonitoringController
import com.jalberix.wialon.presentation.MainActivity
import bralavia.InfoSectionController
import app.list.ItemClickListener
import app.list.convertDown
import app.list.convertUp
import app.list.formatHeight
import app.list.setViewsVisible
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.prefs.ViewState
import app.unitdetails.UnitDetailsLifecycle

class UnitInfoController : ViewStateFragment<UnitInfoView, UnitInfoActions, UnitInfoState>, UnitInfoView, UnitDetailsLifecycle {

    /**
     * Built in the constructor with three callbacks: row click copies text, header toggle goes to
     * onSectionToggle, and child click goes to onSectionChildClick.
     */
    private val adapter: UnitPropertiesAdapter
    private var unitId: Long
    private var unitName: String?

    private var sections: List<InfoSectionItem> = emptyList()

    /**
     * Rebuilds from the keys the other constructor writes into the arguments; a missing id reads
     * as 0 and a missing name as null.
     */
    constructor(args: Bundle) : this(args.getLong("UnitId"), args.getString("UnitName"), args.getBoolean("IsFromMap"))

    constructor(unitId: Long, unitName: String?, isFromMap: Boolean) : super() {
        adapter = UnitPropertiesAdapter(object : ItemClickListener<Any> {
            override fun onItemClick(item: Any, v: View, position: Int) {
                // If the item is neither a SectionChild nor a Section, both stay empty strings and
                // an empty clip is still copied.
                var value: String? = ""
                var name: String? = ""

                if (item is SectionChild) {
                    value = item.value
                    name = item.name
                } else if (item is Section) {
                    value = item.value
                    name = item.name
                }
                val clipboard = getActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText(name, value)
                clipboard?.setPrimaryClip(clip)
                showSnack("\"" + value + "\" " + getActivity()?.getString(R.string.copied)?.lowercase())
            }
        }, { section, toggled ->
            onSectionToggle(section, toggled)
        }, { sectionChild ->
            onSectionChildClick(sectionChild)
        })
        this.unitId = unitId
        this.unitName = unitName
        // Writing the values back into the arguments lets the Bundle constructor restore the same
        // unit, and later loads read the id from here.
        getArgs().putLong("UnitId", unitId)
        getArgs().putString("UnitName", unitName)
        getArgs().putBoolean("IsFromMap", isFromMap)
    }

    /**
     * Returns the counter plus a km or mi label, converting only for some pairs of unit and user
     * measure systems. With user system 0 and unit system 1, isMetric and mileageFromMetric hold,
     * so convertUp runs. With user 1 and unit 0, convertDown runs. With user 0 and unit 3 the
     * systems differ but neither pair matches, so the raw value is shown in km.
     */
    private fun formatMileage(unit: UnitModel, resources: Resources): String {
        // A null counter is shown as 0.
        var totalKM = if (unit.mileageCounter != null) unit.mileageCounter!! else 0L
        // measure systems 0 and 3 are shown in kilometers, 1 and 2 in miles
        val showsKilometers =
                unit.userMeasureSystem == 0 || unit.userMeasureSystem == 3
        val isMetric = unit.userMeasureSystem == 0 || unit.userMeasureSystem == 3
        val isImperial = unit.userMeasureSystem == 1 || unit.userMeasureSystem == 2
        val mileageFromMetric = unit.measureSystem == 1 || unit.measureSystem == 2
        // A null user system makes both isMetric and isImperial false, so nothing is converted and
        // the label is mi.
        val mileageFromImperial = unit.measureSystem == 0 || unit.measureSystem == 3

        if (unit.measureSystem != unit.userMeasureSystem && (isMetric && mileageFromMetric || isImperial && mileageFromImperial)) {
            totalKM = if (mileageFromImperial) {
                convertDown(totalKM)
            } else {
                convertUp(totalKM)
            }
        }
        return StringBuilder().append(totalKM).append(" ").append(resources.getString(if (showsKilometers) R.string.km else R.string.mi)).toString()
    }

    /**
     * Set only in onCreateView; showLoading checks getView first so it never reads this before
     * inflation.
     */
    private lateinit var binding: UnitInfoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = UnitInfoBinding.inflate(inflater, container, false)
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        // The settings button opens the section configuration screen full screen and reports the
        // visit.
        binding.sectionSettings.setOnClickListener { onAddClick(it) }
        return binding.root
    }

    private fun onAddClick(v: View) {
        showFullScreen(InfoSectionController())
        presenter.trackUnitInfoVisibility()
    }

    /**
     * true shows the progress bar and hides the content, and false does the reverse.
     */
    fun showLoading(pullToRefresh: Boolean) {
        if (getView() == null) {
            return
        }
        setViewsVisible(pullToRefresh, binding.progressBar)
        setViewsVisible(!pullToRefresh, binding.content)
    }

    /**
     * Starts the presenter's live unit updates when shown and stops them when hidden, and does
     * nothing without an activity.
     */
    override fun setLoadingVisible(visible: Boolean) {
        if (getActivity() != null) {
            if (visible) {
                presenter.onUnitUpdate(getArgs().getLong("UnitId"))
            } else {
                presenter.stopUnitUpdates()
            }
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // After state restore the unit is loaded again, with the progress bar showing until
        // showUnitWithSections hides it.
        showLoading(true)
        presenter.loadUnit(getArgs().getLong("UnitId"))
    }

    override fun onViewAttached(view: View) {
        super.onViewAttached(view)
        presenter.onUnitUpdate(getArgs().getLong("UnitId"))
    }

    override fun createPresenter(): UnitInfoActions {
        return mainActivityHolder.unitInfoPresenter()
    }

    override fun createState(): UnitInfoState {
        return UnitInfoState()
    }

    /**
     * Update path: each section is looked up by type in the stored list and refreshed only if
     * visible. Counters go through updateCounters instead of setCounters, and counters, profile
     * and parameters have no clear branch here.
     */
    override fun showUnit(unit: UnitModel) {
        val section = sections.firstOrNull{ InfoSectionType.fromString(it.type) == COUNTERS }

        if (section?.isVisible == true){
            val resources = getResources()
            val mileage = formatMileage(unit, resources!!)
            val hours = unit.engineHoursCounter
            val value = getActivity()?.getString(R.string.h) ?: "h"
            val engineHours = "$hours $value"
            val gprsTraffic = "${unit.gprsCounter} KB"
            adapter.updateCounters(mileage, engineHours, gprsTraffic, isDefaultExpanded = section.isOpen)
        }

        val profileSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == PROFILE }
        if (profileSection?.isVisible == true){
            // A null profile list is sent as empty rather than skipped, unlike in updateSections.
            adapter.setProfile(unit.profileFields ?: emptyList(), isDefaultExpanded = profileSection.isOpen)
        }

        val infoSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == PARAMETERS }
        if (infoSection?.isVisible == true) { adapter.setParameters(unit, infoSection.isOpen) }

        val driversSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == DRIVERS }
        if (driversSection?.isVisible == true){
            if(!unit.attachedDrivers.isNullOrEmpty()) {
                adapter.setDrivers(unit.attachedDrivers!!, isDefaultExpanded = driversSection.isOpen)
            }else adapter.clearDrivers()
        }else adapter.clearDrivers()

        val sensorsSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == SENSORS }
        if (sensorsSection?.isVisible == true) { unit.state?.sensorStates?.let {
            adapter.setSensors(it, isDefaultExpanded = sensorsSection.isOpen)
        } } else adapter.clearSensors()

        val altitudeSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == ALTITUDE }
        if (altitudeSection?.isVisible == true) {
            // A missing position or altitude is sent as 0, and a null user system as 0.
            adapter.setAltitude(formatHeight(unit.userMeasureSystem?: 0, unit.position?.altitude?.toInt() ?: 0, getActivity()!!.applicationContext))
        } else adapter.clearAltitude()

        val satellitesSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == SATELLITES }
        if (satellitesSection?.isVisible == true) {
            val satellites = unit.position?.satellites ?: 0
            // A count of 255 or more shows the satellites_found text instead of a number, and a
            // missing position shows 0.
            adapter.setSatellites(if (satellites >= 255) getStringOrEmpty(R.string.satellites_found) else satellites.toString())
        } else adapter.clearSatellites()
    }

    override fun showEmpty() {
        super<UnitInfoView>.showEmpty()
    }

    override fun showRefreshing(refreshing: Boolean) {
        super<UnitInfoView>.showRefreshing(refreshing)
    }

    /**
     * Called once the unit and section settings are ready. A null unit leaves the adapter alone
     * but still hides the progress bar.
     */
    override fun showUnitWithSections(unit: UnitModel?, sections: MutableList<InfoSectionItem>) {
        this.sections = sections
        if(unit != null) {
            updateSections(unit)
            // Runs after all the section setters, and only when a unit was given.
            adapter.setItems(emptyList())
        }
        showLoading(false)
    }

    /**
     * Full build of every section in a fixed order from the stored list. A visible section whose
     * data is empty (custom fields, parameters, trailers, profile) gets neither its setter nor its
     * clear call.
     */
    private fun updateSections(unit: UnitModel) {
        val customFields = sections.firstOrNull { InfoSectionType.fromString(it.type) == CUSTOM_FIELDS }
        if(customFields?.isVisible == true) {
            if (!unit.adminFields.isNullOrEmpty() || !unit.customFields.isNullOrEmpty()) {

                val fields = mutableListOf<Pair<String, String>>()

                // Custom field values come before admin field values; map keys are dropped and
                // each value pair becomes a row.
                unit.customFields?.let{ map ->
                    map.forEach{ fields.add(Pair(it.value.first, it.value.second))}
                }
                unit.adminFields?.let{ map ->
                    map.forEach{ fields.add(Pair(it.value.first, it.value.second))}
                }
                adapter.setCustomFields(fields, isDefaultExpanded = customFields.isOpen)
            }
        } else adapter.clearCustomFields()

        val hardwareSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == HARDWARE }
        // Hardware rows come from two places, setUnitContacts here and showUnitHardware, and both
        // clear connectivity settings when the section is hidden.
        if(hardwareSection?.isVisible == true) adapter.setUnitContacts(unit, isDefaultExpanded = hardwareSection.isOpen) else adapter.clearConnectivitySettings()

        val countersSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == COUNTERS }
        if(countersSection?.isVisible == true){
            val resources = getResources()
            val mileage = formatMileage(unit, resources!!)
            val hours = unit.engineHoursCounter
            val value = getActivity()?.getString(R.string.h) ?: "h"
            val engineHours = "$hours $value"
            val gprsTraffic = "${unit.gprsCounter} KB"

            adapter.setCounters(mileage, engineHours, gprsTraffic, isDefaultExpanded = countersSection.isOpen)
        }else adapter.clearCounters()

        val infoSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == PARAMETERS }
        if(infoSection?.isVisible == true){
            if(!unit.parameters.isNullOrEmpty()) {
                adapter.setParameters(unit, isDefaultExpanded = infoSection.isOpen)
            }
        }else adapter.clearMessageParams()

        val trailersSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == TRAILERS }
        if(trailersSection?.isVisible == true) {
            // Only the first element of each trailer pair is passed on.
            if (!unit.trailer.isNullOrEmpty()) adapter.setTrailers(unit.trailer!!.map { trailerModel -> trailerModel.first }, isDefaultExpanded = trailersSection.isOpen)
        }else adapter.clearTrailers()

        val profileSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == PROFILE }
        if(profileSection?.isVisible == true){
            if(!unit.profileFields.isNullOrEmpty()) adapter.setProfile(unit.profileFields!!, isDefaultExpanded = profileSection.isOpen)
        }else adapter.clearProfile()

        val driversSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == DRIVERS }
        if(driversSection?.isVisible == true){
            if(!unit.attachedDrivers.isNullOrEmpty()) {
                adapter.setDrivers(unit.attachedDrivers!!, isDefaultExpanded = driversSection.isOpen)
            }else adapter.clearDrivers()
        }else adapter.clearDrivers()

        val altitudeSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == ALTITUDE }
        if(altitudeSection?.isVisible == true) {

            adapter.setAltitude(formatHeight(unit.userMeasureSystem?: 0, unit.position?.altitude?.toInt() ?: 0, getActivity()!!.applicationContext))
        } else adapter.clearAltitude()

        val satellitesSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == SATELLITES }
        if(satellitesSection?.isVisible == true) {
            val satellites: Int = unit.position?.satellites ?: 0
            adapter.setSatellites(if (satellites >= 255) getStringOrEmpty(R.string.satellites_found) else satellites.toString())
        } else adapter.clearSatellites()

        val sensorsSection = sections.firstOrNull { InfoSectionType.fromString(it.type) == SENSORS }
        if(sensorsSection?.isVisible == true) { unit.state?.sensorStates?.let {
            adapter.setSensors(it, isDefaultExpanded = sensorsSection.isOpen)
        } } else adapter.clearSensors()
    }

    override fun onViewShown() = super<UnitDetailsLifecycle>.onViewShown()

    override fun onViewHidden() = super<UnitDetailsLifecycle>.onViewHidden()

    /** The first show, with a new view state, loads the unit as a refresh does. */
    override fun loadData() = onRefresh()

    override fun onRefresh() {
        showLoading(true)
        presenter.loadUnit(getArgs().getLong("UnitId"))
    }

    /**
     * Hardware version arrives apart from the unit and is shown only if the hardware section is
     * visible.
     */
    override fun showUnitHardware(hw: String) {
        val section = sections.firstOrNull { InfoSectionType.fromString(it.type) == HARDWARE }

        if(section?.isVisible == true)
            adapter.setHardwareVersion(hw, isDefaultExpanded = section.isOpen)
        else adapter.clearConnectivitySettings()
    }

    /**
     * Maps a section's displayed, localized name back to a fixed tag by comparing it with the
     * string resources. Any other name, such as altitude or satellites, gives an empty tag.
     */
    private fun onSectionToggle(section: Section, toggled: Boolean) {
        val sectionName = when(section.name) {
            getStringOrEmpty(R.string.custom_fields) -> "custom_fields"
            getStringOrEmpty(R.string.sensors) -> "sensors"
            getStringOrEmpty(R.string.profile) -> "profile"
            getStringOrEmpty(R.string.connectivity_settings) -> "hardware"
            getStringOrEmpty(R.string.counters) -> "counters"
            getStringOrEmpty(R.string.message_params) -> "parameters"
            getStringOrEmpty(R.string.trailers) -> "trailers"
            getStringOrEmpty(R.string.drivers) -> "drivers"
            else -> ""
        }
        // Tracking runs only for a known tag being switched on, but the tooltip flag is set for
        // every toggle, even with an empty tag.
        if(!sectionName.isBlank() && toggled) presenter.trackSectionCheck(sectionName)
        presenter.setInfoTooltipHidden(tag = sectionName, toggled)
    }

    private fun onSectionChildClick(sensor: SectionChild) {
        val sensorId = sensor.id
        val sensorName = sensor.name
        // Only children with an id open a chart, and only while ViewState.isPinned is true. The
        // event carries the unitId given to the constructor.
        if (sensorId != null && ViewState.isPinned) {
            presenter.trackSensorGraphEntryTap()
            getActivity()?.dispatchEvent(MonitoringController.ShowSensorChart(unitId, sensorId, sensorName))
        }
    }

    companion object {
        /**
         * Fixed tag for finding or registering this screen.
         */
        val TAG = "UnitInfoController"
        fun getTag(): String {
            return TAG
        }
    }
}
