/*
 * Feeds a unit's details into a two-level expandable list, where each group is a Section and each
 * row under it is a SectionChild. Every setX method builds or refreshes one slot of the sections
 * map from model data. It either reuses the existing Section object, clearing and refilling its
 * rows, or sets the slot to null when there is nothing to show. setItems then passes the non-null
 * sections to setData in the map's fixed key order. Phone, id and device type rows live in a
 * separate fieldItems map, so the connectivity section can be rebuilt from whichever of them has
 * been stored. context is captured in onAttachedToRecyclerView, so the setters must only run after
 * the adapter is attached.
 */
package app.unitinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemClickListener
import app.model.AttachedDriver
import app.model.ProfileFieldModel
import app.model.SensorState2
import app.model.UnitModel
import app.tree.ExpandableGroupAdapter
import app.ui.binding.ItemSectionBinding
import app.ui.binding.SectionChildBinding
import app.ui.binding.SectionRootBinding
import app.usecase.NaturalOrderComparator
import com.jalberix.wialon_local_1504.R

/**
 * The three callbacks go to the view holders: parameterClickListener to group rows,
 * onItemClickListener and onSectionChildClick to child rows, and onItemClickListener also to
 * detail rows.
 */
class UnitPropertiesAdapter(
    private val onItemClickListener: ItemClickListener<Any>,
    private val parameterClickListener: (Section, Boolean) -> Unit,
    private val onSectionChildClick: (SectionChild) -> Unit
) : ExpandableGroupAdapter<Section, SectionChild, ExpandableSectionViewHolder, SectionChildViewHolder>() {

    /**
     * Keys are string resources that also supply each section's title. The insertion order here
     * fixes the display order, because replacing or nulling a value in a LinkedHashMap keeps the
     * key's position. A null value means the section is hidden, and no key outside this list is
     * ever written.
     */
    private var sections: LinkedHashMap<Int, Section?> = linkedMapOf(
        R.string.sensors to null,
        R.string.custom_fields to null,
        R.string.profile to null,
        R.string.connectivity_settings to null,
        R.string.counters to null,
        R.string.message_params to null,
        R.string.trailers to null,
        R.string.drivers to null,
        R.string.altitude to null,
        R.string.satellites to null
    )

    /**
     * Assigned only in onAttachedToRecyclerView. Every setter that creates a Section or resolves a
     * label reads it, so calling one before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * Holds the connectivity rows between calls and is filled only by putField. No entry here is
     * ever set back to null, so once an id or phone number has been stored, it stays in the
     * section even when later models leave it blank.
     */
    private val fieldItems: LinkedHashMap<Int, SectionChild?> = linkedMapOf(
        R.string.device_type to null,
        R.string.id to null,
        R.string.phone_number to null,
        R.string.second_phone_number to null
    )

    override fun createGroupViewHolder(parentViewGroup: ViewGroup, viewType: Int): ExpandableSectionViewHolder {
        val layoutInflater = LayoutInflater.from(parentViewGroup.context)
        val itemSectionBinding = ItemSectionBinding.inflate(layoutInflater, parentViewGroup, false)
        return ExpandableSectionViewHolder(itemSectionBinding, parameterClickListener)
    }

    override fun createChildViewHolder(childViewGroup: ViewGroup, childViewType: Int): SectionChildViewHolder {
        val binding: SectionChildBinding = SectionChildBinding.inflate(
            LayoutInflater.from(childViewGroup.context),
            childViewGroup,
            false
        )
        return SectionChildViewHolder(binding, onItemClickListener, onSectionChildClick)
    }

    // View type 2 is the section detail row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 2) {
            val layoutInflater = LayoutInflater.from(parent.context)
            val itemSectionDetailBinding: SectionRootBinding = SectionRootBinding.inflate(
                layoutInflater,
                parent,
                false
            )
            SectionDetailViewHolder(itemSectionDetailBinding, onItemClickListener)
        } else super.onCreateViewHolder(parent, viewType)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView's context is the only source this adapter uses for titles and labels.
        context = recyclerView.context
    }

    /**
     * Collects only the non-null sections, in the map's fixed key order, and hands them to
     * setData. Every setter that calls this republishes the whole list, not just its own section.
     */
    fun setItems(items: List<Any>, isExpanded: Boolean = true) {
        val sectionAdapterItems =
            sections.filterValues { it != null }.map { it.value!! }
        setData(sectionAdapterItems, true)
    }

    /**
     * An existing row is updated in place, so it keeps the isLinkify it was created with; only the
     * first putField for a key decides whether that value is linkified. The row's label comes from
     * the same resource id that serves as the key.
     */
    private fun putField(fieldName: Int, fieldValue: String, isLinkified: Boolean = false) {
        if (fieldItems[fieldName] != null) {
            fieldItems[fieldName]!!.value = fieldValue
        } else fieldItems[fieldName] = SectionChild(
            name = context.getString(fieldName),
            value = fieldValue,
            isLinkify = isLinkified
        )
    }

    /**
     * Follows the refresh pattern shared by the grouped sections. A new Section gets
     * isDefaultExpanded, while an existing one keeps its object but has isExpanded set to null.
     * Its rows are then cleared, and an empty input hides the section entirely. This method does
     * not call setItems.
     */
    private fun setMessageParams(msgParams: List<Pair<String, String>>, isDefaultExpanded: Boolean) {
        if (sections[R.string.message_params] == null) {
            sections[R.string.message_params] =
                Section(context.getString(R.string.message_params), hasChild = true, isExpanded = isDefaultExpanded)
        } else sections[R.string.message_params]?.let { it.isExpanded = null }
        sections[R.string.message_params]?.childRows?.clear()
        if (msgParams.isNotEmpty()) {
            msgParams.forEach {
                sections[R.string.message_params]?.childRows?.add(
                    SectionChild(
                        name = it.component1(),
                        value = it.component2()
                    )
                )
            }
        } else sections[R.string.message_params] = null
    }

    // Natural ordering by field name
    private fun compareByKey(a: Pair<String, String>, b: Pair<String, String>) =
        NaturalOrderComparator().compare(a.component1(), b.component1())

    /**
     * Rows are added in natural order of their names rather than in input order. An empty list
     * goes through clearCustomFields, which hides the section.
     */
    fun setCustomFields(values: List<Pair<String, String>>, isDefaultExpanded: Boolean) {

        if (sections[R.string.custom_fields] == null) {
            sections[R.string.custom_fields] =
                Section(context.getString(R.string.custom_fields), hasChild = true, isExpanded = isDefaultExpanded)
        } else sections[R.string.custom_fields]?.let { it.isExpanded = null }
        sections[R.string.custom_fields]?.childRows?.clear()
        if (values.isNotEmpty()) {
            values.sortedWith(::compareByKey)
                .forEach { field ->
                    sections[R.string.custom_fields]?.childRows?.add(
                        SectionChild(
                            name = field.component1(),
                            value = field.component2()
                        )
                    )
                }
        } else clearCustomFields()
    }

    /**
     * Only fields whose own name matches a string resource survive the filter, and they are sorted
     * with VehicleFieldComparator before any rows are built. If the result is empty, including
     * when every field was filtered out, the profile section is hidden.
     */
    fun setProfile(profileFields: List<ProfileFieldModel>, isDefaultExpanded: Boolean) {

        // Only fields that have a string resource named after them
        val profileFieldsItems = profileFields.filter { field ->
            val resId = context.resources?.getIdentifier(field.name, "string", context.packageName)
            // getIdentifier returns 0 when no resource matches; null arises only when resources
            // itself is null.
            resId != 0 && resId != null
        }.sortedWith(VehicleFieldComparator)

        if (sections[R.string.profile] == null) {
            sections[R.string.profile] = Section(context.getString(R.string.profile), hasChild = true, isExpanded = isDefaultExpanded)
        } else sections[R.string.profile]?.let { it.isExpanded = null }
        sections[R.string.profile]?.childRows?.clear()
        if (profileFieldsItems.isNotEmpty()) {
            profileFieldsItems.forEach { field ->
                if (field.name != null && field.value != null) {
                    // The label lookup uses a remapped key: a field named vehicle_type is labelled
                    // with the comment resource, vehicle_class with the vehicle_type resource, and
                    // every other field with its own name.
                    val resKey = when (field.name) {
                        "vehicle_type" -> "comment"
                        "vehicle_class" -> "vehicle_type"
                        else -> field.name
                    }
                    // The unit string is passed as the single format argument of the label, and a
                    // field with no unit gets an empty string. For example, engine_power is
                    // formatted with the text of R.string.kw, and height, depth and width with
                    // R.string.mm. If resources is null, the raw field name is used as the label
                    // instead.
                    val name: String = context.resources?.let { resources ->
                        val resId = resources.getIdentifier(resKey, "string", context.packageName)
                        val unitId = when (field.name) {
                            "engine_power" -> R.string.kw
                            "engine_displacement" -> R.string.ccm
                            "height" -> R.string.mm
                            "depth" -> R.string.mm
                            "width" -> R.string.mm
                            "gross_vehicle_weight" -> R.string.t
                            "carrying_capacity" -> R.string.t
                            else -> null
                        }
                        context.getString(resId, unitId?.let { context.getString(it) } ?: "")
                    } ?: field.name!!
                    sections[R.string.profile]?.childRows?.add(
                        SectionChild(
                            name = name,
                            value = field.value!!,
                            isLinkify = false
                        )
                    )
                }
            }
        } else sections[R.string.profile] = null
    }

    fun clearCustomFields() {
        if (sections[R.string.custom_fields] != null) sections[R.string.custom_fields] = null
    }

    fun clearAltitude() {
        if (sections[R.string.altitude] != null) sections[R.string.altitude] = null
    }

    fun clearCounters() {
        sections[R.string.counters] = null
    }

    fun clearSatellites() {
        if (sections[R.string.satellites] != null) sections[R.string.satellites] = null
    }

    /**
     * Unlike the other clear methods, this one also republishes the list through setItems.
     */
    fun clearSensors() {
        if (sections[R.string.sensors] != null) sections[R.string.sensors] = null
        setItems(emptyList())
    }

    fun clearMessageParams() {
        sections[R.string.message_params] = null
    }

    fun clearProfile() {
        sections[R.string.profile] = null
    }

    fun clearTrailers() {
        sections[R.string.trailers] = null
    }

    fun clearDrivers() {
        sections[R.string.drivers] = null
    }

    fun clearConnectivitySettings() {
        if (sections[R.string.connectivity_settings] != null) {
            sections[R.string.connectivity_settings] = null
        }
    }

    /**
     * Only non-blank values are stored. If at least one value was stored, the connectivity section
     * is refilled from every stored fieldItems row, device type included, in fieldItems key order,
     * and the list is republished.
     */
    fun setUnitContacts(unitModel: UnitModel, isDefaultExpanded: Boolean) {

        var isDeviceInfoChanged = false

        val uid = unitModel.uid
        if (!uid.isNullOrBlank()) {
            putField(R.string.id, uid)
            isDeviceInfoChanged = true
        }

        val firstPhoneNumber = unitModel.firstPhoneNumber
        if (!firstPhoneNumber.isNullOrBlank()) {
            putField(R.string.phone_number, firstPhoneNumber, true)
            isDeviceInfoChanged = true
        }

        val secondPhoneNumber = unitModel.secondPhoneNumber
        if (!secondPhoneNumber.isNullOrBlank()) {
            putField(R.string.second_phone_number, secondPhoneNumber, true)
            isDeviceInfoChanged = true
        }

        if (isDeviceInfoChanged) {
            if (sections[R.string.connectivity_settings] == null)
                sections[R.string.connectivity_settings] =
                    Section(context.getString(R.string.connectivity_settings), hasChild = true, isExpanded = isDefaultExpanded)
            else sections[R.string.connectivity_settings]?.let { it.isExpanded = null }
            // The same SectionChild objects from fieldItems are added on every call, so clearing
            // first keeps them from being listed twice.
            sections[R.string.connectivity_settings]!!.childRows.clear()
            sections[R.string.connectivity_settings]!!
                .childRows
                .addAll(fieldItems.filterValues { it != null }.map { it.value!! })
            setItems(emptyList())

        } else {
            // When nothing new arrived, the section is hidden only if fieldItems holds no value.
            // Because entries are never removed, this can happen only before any field has been
            // stored.
            val sectionChildren = fieldItems.filterValues { it != null }.map { it.value!! }
            if (sectionChildren.isEmpty() && sections[R.string.connectivity_settings] != null)
                sections[R.string.connectivity_settings] = null
        }
    }

    /**
     * The device type is stored after childRows is cleared but before the rows are copied, so the new
     * value is included.
     */
    fun setHardwareVersion(hw: String, isDefaultExpanded: Boolean) {

        // A blank hw leaves any previously stored device type untouched. As in setUnitContacts,
        // the blank branch hides the section only while fieldItems is still empty.
        if (!hw.isBlank()) {
            if (sections[R.string.connectivity_settings] == null)
                sections[R.string.connectivity_settings] =
                    Section(context.getString(R.string.connectivity_settings), hasChild = true, isExpanded = isDefaultExpanded)
            else sections[R.string.connectivity_settings]?.let { it.isExpanded = null }
            sections[R.string.connectivity_settings]!!.childRows.clear()
            putField(R.string.device_type, hw)
            sections[R.string.connectivity_settings]!!
                .childRows
                .addAll(fieldItems.filterValues { it != null }.map { it.value!! })
            setItems(emptyList())
        } else {
            val sectionChildren = fieldItems.filterValues { it != null }.map { it.value!! }
            if (sectionChildren.isEmpty() && sections[R.string.connectivity_settings] != null)
                sections[R.string.connectivity_settings] = null
        }
    }

    /**
     * Each driver becomes one linkified row, labelled with the driver's name and valued with the
     * phone. An empty driver list hides the section.
     */
    fun setDrivers(drivers: List<AttachedDriver>, isDefaultExpanded: Boolean) {
        if (sections[R.string.drivers] == null) {
            sections[R.string.drivers] = Section(context.getString(R.string.drivers), hasChild = true, isExpanded = isDefaultExpanded)
        } else sections[R.string.drivers]?.let { it.isExpanded = null }
        sections[R.string.drivers]?.childRows?.clear()
        if (drivers.isNotEmpty()) {
            drivers.forEach { driver ->
                sections[R.string.drivers]?.childRows?.add(
                    SectionChild(
                        driver.name,
                        driver.phone,
                        isLinkify = true
                    )
                )
            }
        } else sections[R.string.drivers] = null
    }

    /**
     * Trailers have only names, so every row carries an empty value.
     */
    fun setTrailers(trailers: List<String>, isDefaultExpanded: Boolean) {
        if (sections[R.string.trailers] == null) {
            sections[R.string.trailers] = Section(context.getString(R.string.trailers), hasChild = true, isExpanded = isDefaultExpanded)
        } else sections[R.string.trailers]?.let { it.isExpanded = null }
        sections[R.string.trailers]?.childRows?.clear()
        if (trailers.isNotEmpty()) {
            trailers.forEach { trailer ->
                sections[R.string.trailers]?.childRows?.add(
                    SectionChild(
                        name = trailer,
                        value = ""
                    )
                )
            }
        } else sections[R.string.trailers] = null
    }

    /**
     * Keeps the existing Section object and refills it, adding a row only for each non-empty
     * counter, then republishes the list. If all three strings are empty, the section stays
     * visible with no rows, unlike in setCounters.
     */
    fun updateCounters(mileage: String, engine: String, gprs: String, isDefaultExpanded: Boolean) {
        if (sections[R.string.counters] == null) {
            sections[R.string.counters] = Section(context.getString(R.string.counters), hasChild = true, isExpanded = isDefaultExpanded)
        } else sections[R.string.counters]?.let { it.isExpanded = null }
        sections[R.string.counters]?.childRows?.clear()
        if (mileage.isNotEmpty()) sections[R.string.counters]?.childRows?.add(
            SectionChild(
                context.getString(
                    R.string.mileage
                ), mileage
            )
        )
        if (engine.isNotEmpty()) sections[R.string.counters]?.childRows?.add(
            SectionChild(
                context.getString(
                    R.string.engine_hours
                ), engine
            )
        )
        if (gprs.isNotEmpty()) sections[R.string.counters]?.childRows?.add(
            SectionChild(
                context.getString(
                    R.string.gprs_traffic_counter
                ), gprs
            )
        )
        setItems(emptyList())
    }

    /**
     * Replaces the section with a fresh object on every call, so isExpanded is always
     * isDefaultExpanded here. The section is hidden when all three counters are empty. This method
     * does not call setItems.
     */
    fun setCounters(mileage: String, engine: String, gprs: String, isDefaultExpanded: Boolean) {
        sections[R.string.counters] =
            Section(context.getString(R.string.counters), hasChild = true, isExpanded = isDefaultExpanded).apply {
                if (mileage.isNotEmpty()) childRows.add(
                    SectionChild(
                        context.getString(
                            R.string.mileage
                        ), mileage
                    )
                )
                if (engine.isNotEmpty()) childRows.add(
                    SectionChild(
                        context.getString(
                            R.string.engine_hours
                        ), engine
                    )
                )
                if (gprs.isNotEmpty()) childRows.add(
                    SectionChild(
                        context.getString(
                            R.string.gprs_traffic_counter
                        ), gprs
                    )
                )
            }
        if (mileage.isEmpty() && engine.isEmpty() && gprs.isEmpty()) sections[R.string.counters] = null
    }

    /**
     * A flat section: the value sits on the Section itself with hasChild false. Updates change
     * that value in place, a blank string hides the section, and no setItems call follows.
     */
    fun setSatellites(satellites: String) {
        if (!satellites.isBlank()) {
            if (sections[R.string.satellites] == null)
                sections[R.string.satellites] = Section(context.getString(R.string.satellites), hasChild = false, value = satellites)
            else sections[R.string.satellites]?.value = satellites
        } else if (sections[R.string.satellites] != null) sections[R.string.satellites] = null
    }

    /**
     * Handled exactly like setSatellites, with a flat section holding its value directly.
     */
    fun setAltitude(altitude: String) {
        if (!altitude.isBlank()) {
            if (sections[R.string.altitude] == null)
                sections[R.string.altitude] = Section(context.getString(R.string.altitude), hasChild = false, value = altitude)
            else sections[R.string.altitude]?.value = altitude
        } else if (sections[R.string.altitude] != null) sections[R.string.altitude] = null
    }

    /**
     * Rows are filtered while they are built: an entry with a null name, a null value or
     * appearInPopup false gives no row. A non-empty input therefore leaves the section visible
     * even if no row survives; only an empty input hides it.
     */
    fun setSensors(sensorStates: List<SensorState2>, isDefaultExpanded: Boolean) {
        if (sensorStates.isNotEmpty()) {
            if (sections[R.string.sensors] == null) {
                sections[R.string.sensors] =
                    Section(context.getString(R.string.sensors), hasChild = true, isExpanded = isDefaultExpanded)
            } else sections[R.string.sensors]?.let { it.isExpanded = null }
            sections[R.string.sensors]?.childRows?.clear()
            sensorStates.forEach { sensorState ->
                val name = sensorState.name
                val rawValue = sensorState.value
                if (name != null && rawValue != null && sensorState.appearInPopup) {
                    var value: String = rawValue
                    // For text sensors, the raw value is paired with its matching interval
                    // description. For example, a raw value "1" matching a description whose text
                    // is "On" gives "On (1)". When no description matches, the raw value is shown
                    // unchanged.
                    if (sensorState.areTextParams) {
                        val stringBuilder = StringBuilder()
                        sensorState
                            .intervalDescriptions
                            .find { it.value == rawValue }
                            ?.let { status ->
                                value = stringBuilder
                                    .append(status.text)
                                    .append(" (")
                                    .append(rawValue)
                                    .append(")")
                                    .toString()
                            }
                    }
                    // childRows was cleared above, so this only finds a row added earlier in this
                    // same call. Entries with a repeated sensorId collapse into one row, and the
                    // last value wins. A null id never matches.
                    val sensor = sections[R.string.sensors]?.childRows?.find {
                        it.id != null && it.id == sensorState.sensorId
                    }
                    if (sensor != null) {
                        sensor.value = value
                    } else {
                        sections[R.string.sensors]?.childRows?.add(
                            SectionChild(
                                name = name,
                                value = value,
                                id = sensorState.sensorId,
                                isSensor = true
                            )
                        )
                    }
                }
            }
        } else if (sections[R.string.sensors] != null) sections[R.string.sensors] = null

        // Republishes in both branches, so a refilled or removed sensor section shows up at once.
        setItems(emptyList())
    }

    /**
     * Turns the unit's raw parameters into message-parameter rows. Nothing here hides that
     * section: if the parameter list is null or empty, or the filter leaves nothing, the previous
     * message params stay as they were.
     */
    fun setParameters(unitModel: UnitModel, isDefaultExpanded: Boolean) {
        if (!unitModel.parameters.isNullOrEmpty()) {
            // Excludes empty names, the names name, image, speed and posinfo, and any name that is
            // wholly "in" or "out" followed by digits, such as in1 or out12. matches needs the
            // whole string to fit, so a name like input_x is kept. Age is the server time in
            // seconds minus the parameter's timestamp. With serverTimeInMs 1,000,000,000
            // (1,000,000 s), a timestamp of 400,000 is 600,000 s old and kept, since the limit is
            // 604,800. A null serverTimeInMs counts as 0, making the age of any positive timestamp
            // negative, so such a parameter is kept. When a name repeats, associate keeps its last
            // value.
            val properties = unitModel
                .parameters!!
                .filter { property ->
                    property.name.isNotEmpty()
                            && property.name != "name"
                            && property.name != "image"
                            && property.name != "speed"
                            && property.name != "posinfo"
                            && !property.name.matches(Regex("in\\d+"))
                            && !property.name.matches(Regex("out\\d+"))
                            // Only parameters received within the last week (in seconds)
                            && (unitModel.serverTimeInMs ?: 0L) / 1000 - property.timestamp < 60 * 60 * 24 * 7
                }.associate { property ->
                    property.name to property.value
                }
            // Natural sorting of the names fixes the row order, and setMessageParams adds rows in
            // exactly this order.
            val vehicleProperties = properties
                .toSortedMap { a, b -> NaturalOrderComparator().compare(a!!, b!!) }
                .map { (name, value) -> Pair(name, value) }
            if (vehicleProperties.isNotEmpty()) {
                setMessageParams(msgParams = vehicleProperties, isDefaultExpanded)
            }
        }
    }
}
