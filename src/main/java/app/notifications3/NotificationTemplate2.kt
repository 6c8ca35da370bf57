/*
 * Holds one notification template's stored fields and turns them into a readable summary, a
 * parcel, or an edited action list. getMessage picks one of two renderers. The expression renderer
 * reads the expression key and the conditions JSON through the codec helpers, and runs only when
 * NewNotificationFlow is enabled and controlType is EXPRESSION. In every other case the legacy
 * renderer reads the controlParameters JSON, switched on controlType. The companion factories
 * build default templates in whichever of these two shapes the same flag selects. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package app.notifications3

import alarm.notification.AlarmJsonBuilder
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import action.NotificationActionType
import app.list.parseJsonObject
import app.model.ItemModel
import app.notification.geofence.GeoFenceControlParameters
import app.notification.geofence.GeoFenceParameterCodec
import app.notification.ui.ParameterNotificationHelper
import app.notification3.getTypeText
import app.notifications5.NewNotificationFlow
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon_local_1504.R
import speed.SpeedControlJsonUtils
import speed.SpeedNotificationUiState

/**
 * actions holds a JSON array of tag strings. controlParameters holds a JSON object read by the
 * legacy renderer. expression and conditions are set only for expression-style templates and are
 * null in legacy ones. userMeasureSystem only chooses the speed unit label.
 */
data class NotificationTemplate2(
    val id: Long = 0,
    var name: String,
    val text: String,
    var flags: Int = 0,
    var items: List<ItemModel>,
    var actions: String = "",
    var controlType: NotificationType?,
    var controlParameters: String,
    private val userMeasureSystem: Int = 0,
    var expression: String?,
    var conditions: String?

) : Parcelable {

     /**
      * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
      * mirrored in the other. controlType is stored as a presence int followed by the enum name,
      * and NotificationType.valueOf throws if the stored name is not a current enum constant.
      */
     constructor(parcel: Parcel) : this(
         id = parcel.readLong(),
         name = parcel.readString()!!,
         text = parcel.readString()!!,
         flags = parcel.readInt(),
         items = mutableListOf<ItemModel>().apply {
             // The count written by writeToParcel comes first; each item then reads itself through
             // its own creator.
             val size = parcel.readInt()
             for (i in 0 until size) {
                 add(ItemModel.CREATOR.createFromParcel(parcel))
             }
         },
         actions = parcel.readString()!!,
         controlType = if (parcel.readInt() != 0) NotificationType.valueOf(parcel.readString()!!) else null,
         controlParameters = parcel.readString()!!,
         userMeasureSystem = parcel.readInt(),
         expression = parcel.readString(),
         conditions = parcel.readString(),

        )

    private fun Int.intToString(): String = this.toString()

    // True when exactly one condition key is set and it is one of the alarm event keys
    private fun matchesAllEvents(keys: Set<String>): Boolean {
        // The alarm key set is rebuilt from the NotificationEventType entries flagged isAlarm on
        // every call. For example, {alarmKey} gives true, while {alarmKey, otherKey} gives false
        // even if both are alarm keys, and an empty set gives false.
        val alarmEventKeys = NotificationEventType.entries
            .filter { it.isAlarm }
            .map { it.key }
            .toSet()
        val allEventsSelected = ((keys intersect alarmEventKeys).size == 1 && keys.size == 1)
        return allEventsSelected
    }

    /**
     * The guard is a plain substring test on the raw JSON text. The removal compares whole JSON
     * string elements, so only an element equal to the tag is dropped. Text that is malformed or
     * not an array makes parsing throw; the exception is logged and actions keeps its old value.
     */
    fun removeAction(notificationAction: NotificationActionType) {
        try {
            if (actions.contains(notificationAction.tag)) {
                actions = JsonParser.parseString(actions).asJsonArray.apply {
                    remove(JsonPrimitive(notificationAction.tag))
                }.toString()
                Log.d("NotificationTemplate", actions)
            }
        } catch (e: Exception) {
            Log.e("NotificationTemplate", "Could not parse notification actions: $actions", e)
        }
    }

    /**
     * Appends the tag only if the raw text does not already contain it, so repeated calls do not
     * add duplicates; for example "[]" becomes a one-element array holding the tag. Parse failures
     * are logged and leave actions unchanged.
     */
    fun addAction(notificationAction: NotificationActionType) {
        try {
            if (!actions.contains(notificationAction.tag)) {
                actions = JsonParser.parseString(actions).asJsonArray.apply {
                    add(notificationAction.tag)
                }.toString()
                Log.d("NotificationTemplate", actions)
            }
        } catch (e: Exception) {
            Log.e("NotificationTemplate", "Could not parse notification actions: $actions", e)
        }
    }

    /**
     * Substring test on the raw text with no JSON parsing, so it gives an answer even when actions
     * does not parse.
     */
    fun isRegisterEvent(): Boolean {
        return actions.contains(NotificationActionType.REGISTER_EVENT_FOR_UNIT.tag)
    }

    /**
     * Legacy renderer. Each control type needs its own keys in controlParameters. A missing key,
     * or a type not listed here, yields an empty string rather than an exception.
     */
    private fun buildMessage(
        context: Context,
        geoFences: List<GeoFenceDomainEntity>,
        geoFenceGroups: List<GeoFencesGroup>
    ): String {
        val controlParametersJson = controlParameters.parseJsonObject()
        return when (controlType) {
            NotificationType.GEOFENCES -> {
                // Both keys must be present before any value is read; otherwise the summary is
                // empty.
                if (!controlParametersJson.has("geozone_ids") ||
                    !controlParametersJson.has("type")
                ) return ""

                val result = try {
                    // A type of "0" selects the inside wording; any other value, not just "1",
                    // selects outside.
                    val typeText = if (controlParametersJson.get("type").asString == "0") {
                        context.getString(R.string.inside_geofences)
                    } else {
                        context.getString(R.string.outside_geofences)
                    }

                    val geoFenceIds = controlParametersJson.get("geozone_ids").asString
                    // Each entry looks like "[gr]<resourceId>_<id>[:...]"
                    val geofencesAndIds = geoFenceIds.split(",").map { idParamPair ->
                        val isGroup = idParamPair.contains("gr")
                        // Removes "gr", splits on "_", and takes the first part as the resource id
                        // and the second part up to ":" as the fence or group id. For example
                        // "gr12_34:5" gives (12, true, 34) and "7_8" gives (7, false, 8). A
                        // non-numeric part throws NumberFormatException, which the catch below
                        // turns into "".
                        val id = idParamPair.replace("gr", "").split("_")
                            .getOrNull(0)?.toLong()
                        val geoGroupId = idParamPair.replace("gr", "").split("_").getOrNull(1)
                            ?.split(":")?.getOrNull(0)?.toLong()
                        Triple(id, isGroup, geoGroupId)
                    }

                    val selectedGeoFenceGroups = mutableListOf<String>()
                    val selectedGeoFences = mutableListOf<String>()

                    // Groups are matched on resource id plus group id, and fences on resource id
                    // plus fence id. Entries with no matching entity, or whose entity has a null
                    // name, are dropped without error.
                    geofencesAndIds.forEach { triple ->
                        if (triple.second) {
                            val group = geoFenceGroups.firstOrNull {
                                it.resourceId == triple.first && it.geoFencesGroupId == triple.third
                            }
                            if (group != null) {
                                group.name?.let { selectedGeoFenceGroups += "[$it]" }
                            }
                        } else {
                            val geoFence = geoFences.firstOrNull {
                                it.resourceId == triple.first && it.id == triple.third
                            }
                            if (geoFence != null) {
                                geoFence.name?.let { selectedGeoFences += it }
                            }
                        }
                    }

                    // Bracketed group names come first and plain fence names after; each list is
                    // deduplicated on its own. For example, two entries for group A and one for
                    // fence B render as "<inside text>: [A], B".
                    val allFences = mutableListOf<String>().apply {
                        addAll(selectedGeoFenceGroups.distinct())
                        addAll(selectedGeoFences.distinct())
                    }

                    "$typeText: ${allFences.joinToString(", ")}"
                } catch (e: Exception) {
                    // Any failure while decoding or matching makes the whole geofence summary
                    // empty.
                    e.printStackTrace()
                    ""
                }

                result
            }

            // All five keys are required, although "kind" is not used in the rendered text.
            NotificationType.PARAMETER_IN_MESSAGE -> {
                if (!controlParametersJson.has("kind") ||
                    !controlParametersJson.has("lower_bound") ||
                    !controlParametersJson.has("upper_bound") ||
                    !controlParametersJson.has("param") ||
                    !controlParametersJson.has("type")
                ) return ""

                // As with geofences, "0" means in range and every other value means out of range.
                val parameterType = if (controlParametersJson.get("type").asString == "0") {
                    context.getString(R.string.in_range)
                } else {
                    context.getString(R.string.out_of_range)
                }

                // Bounds are shown exactly as stored text, with no number formatting.
                val parameterLowerBound = controlParametersJson.get("lower_bound").asString
                val parameterUpperBound = controlParametersJson.get("upper_bound").asString
                val parameterName = controlParametersJson.get("param").asString

                """
                    ${context.getString(R.string.parameter)} $parameterName
                    $parameterType $parameterLowerBound – $parameterUpperBound
                """.trimIndent()
            }

            NotificationType.SPEED_GIS -> {
                // The tolerance must be present and not blank; otherwise the summary is empty.
                if (!controlParametersJson.has("speeding_tolerance")) return ""

                val roadLimits = controlParametersJson.get("speeding_tolerance").asString
                if (roadLimits.isBlank()) return ""

                val unitLabel = getSpeedUnitLabel(context)

                """
                    ${context.getString(R.string.speeding)}
                    ${context.getString(R.string.road_limits)} + $roadLimits $unitLabel
                """.trimIndent()
            }

            NotificationType.SPEED -> {
                if (!controlParametersJson.has("min_speed") ||
                    !controlParametersJson.has("max_speed")
                ) return ""

                // Gson's asInt truncates a JSON number (12.5 becomes 12) and parses a JSON string
                // with Integer.parseInt, so a string such as "12.5" or "abc" throws
                // NumberFormatException and the method returns "".
                val lowerSpeedLimit = try {
                    controlParametersJson.get("min_speed").asInt.intToString()
                } catch (e: NumberFormatException) {
                    return ""
                }
                val upperSpeedLimit = try {
                    controlParametersJson.get("max_speed").asInt.intToString()
                } catch (e: NumberFormatException) {
                    return ""
                }
                val unitLabel = getSpeedUnitLabel(context)

                """
                    ${context.getString(R.string.speeding)}
                    ${context.getString(R.string.fixed_limit)} $lowerSpeedLimit – $upperSpeedLimit $unitLabel
                """.trimIndent()
            }

            // SOS reads no parameters and always renders the same label.
            NotificationType.SOS -> context.getString(R.string.alarm_sos)

            else -> ""
        }
    }

    /**
     * Systems 0 and 3 map to km/h; every other value, including unknown ones, maps to mph.
     */
    private fun getSpeedUnitLabel(context: Context): String =
        if (userMeasureSystem == 0 || userMeasureSystem == 3) {
            context.getString(R.string.km_h)
        } else {
            context.getString(R.string.mph)
        }

    // New Expression Control Flow

    private fun buildExpressionMessage(
        context: Context,
        geoFences: List<GeoFenceDomainEntity>,
        geoFenceGroups: List<GeoFencesGroup>
    ): String {
        // The expression renderer needs a non-null, non-empty expression and a conditions object
        // whose only key is an alarm event key; otherwise it returns an empty summary.
        val expr = expression ?: return ""
        if (expr.isEmpty()) return ""
        if (!hasMatchingConditions()) return ""

        // Branches are tested in order by substring containment, so the first key found wins. An
        // expression that holds both the alarm key and a geofence key renders the SOS label.
        return when {
            expr.contains(NotificationEventType.ALARM_TRIGGERED.key) -> {
                context.getString(R.string.alarm_sos)
            }

            expr.contains(NotificationEventType.UNIT_ENTERED_GEOFENCE.key) ||
            expr.contains(NotificationEventType.UNIT_LEFT_GEOFENCE.key) -> {
                // A null result from the codec means the geofence parameters could not be decoded,
                // and the summary is empty.
                val geoFenceModel = GeoFenceParameterCodec.parseGeoFenceControlParameters(this) ?: return ""
                val typeText = if (geoFenceModel.triggerInsideGeoFences) {
                    context.getString(R.string.inside_geofences)
                } else {
                    context.getString(R.string.outside_geofences)
                }
                val selectedGroups = mutableListOf<String>()
                val selectedFences = mutableListOf<String>()
                // Uses the same matching and ordering as the legacy geofence branch, but takes ids
                // from the decoded model instead of splitting strings.
                geoFenceModel.selectedGeoFences.forEach { fence2 ->
                    if (fence2.isGeoFenceGroup) {
                        val group = geoFenceGroups.firstOrNull {
                            it.resourceId == fence2.resourceId && it.geoFencesGroupId == fence2.id
                        }
                        if (group != null) group.name?.let { selectedGroups += "[$it]" }
                    } else {
                        val fence = geoFences.firstOrNull {
                            it.resourceId == fence2.resourceId && it.id == fence2.id
                        }
                        if (fence != null) fence.name?.let { selectedFences += it }
                    }
                }
                val allItems = mutableListOf<String>().apply {
                    addAll(selectedGroups.distinct())
                    addAll(selectedFences.distinct())
                }
                "$typeText: ${allItems.joinToString(", ")}"
            }

            expr.contains(NotificationEventType.PARAMETER_STATE_CHANGE.key) -> {
                // Bounds and the parameter name are rendered as the helper returns them, and the
                // in-range flag picks the wording.
                val params = ParameterNotificationHelper.parseParameterControlParameters(this)
                val stateText = if (params.isInRange) {
                    context.getString(R.string.in_range)
                } else {
                    context.getString(R.string.out_of_range)
                }

                """
                    ${context.getString(R.string.parameter)} ${params.parameterName}
                    $stateText ${params.lowerBound} – ${params.upperBound}
                """.trimIndent()
            }

            expr.contains(NotificationEventType.ROAD_LIMITS_EXCEEDED.key) -> {
                // Road-limit text shows only the single speedLimit value, with the unit chosen by
                // userMeasureSystem.
                val params = SpeedControlJsonUtils.parseSpeedControlParameters(this)
                val unitLabel = getSpeedUnitLabel(context)

                """
                    ${context.getString(R.string.speeding)}
                    ${context.getString(R.string.road_limits)} + ${params.speedLimit} $unitLabel
                """.trimIndent()
            }

            expr.contains(NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key) -> {
                // Custom-range text shows the lower and upper limits from the same parsed speed
                // parameters.
                val params = SpeedControlJsonUtils.parseSpeedControlParameters(this)
                val unitLabel = getSpeedUnitLabel(context)

                """
                    ${context.getString(R.string.speeding)}
                    ${context.getString(R.string.fixed_limit)} ${params.lowerSpeedLimit} – ${params.upperSpeedLimit} $unitLabel
                """.trimIndent()
            }

            else -> ""
        }
    }

    /**
     * The new renderer is used only when the flag is on and controlType is EXPRESSION. An
     * EXPRESSION template seen with the flag off goes to buildMessage, which has no branch for it
     * and returns "".
     */
    fun getMessage(
        context: Context, geoFences: List<GeoFenceDomainEntity>, geoFenceGroups: List<GeoFencesGroup>
    ): String {
        return when {
            NewNotificationFlow.isNewFlowEnabled() && controlType == NotificationType.EXPRESSION ->
                buildExpressionMessage(context, geoFences, geoFenceGroups)

            else -> buildMessage(context, geoFences, geoFenceGroups)
        }
    }

    /**
     * Returns the top-level keys of the conditions JSON object; for example '{"k1":{},"k2":1}'
     * gives {"k1","k2"}. Null or blank text, parse errors and non-object JSON all give an empty
     * set.
     */
    fun getConditionKeys(): Set<String> {
        val conditionsJson = this@NotificationTemplate2.conditions

        return if (!conditionsJson.isNullOrBlank()) {
            try {
                JsonParser.parseString(conditionsJson).asJsonObject.entrySet()
                    .map { entry -> entry.key }
                    .toSet()
            } catch (e: Exception) { emptySet() }
        } else {
            emptySet()
        }
    }

    /**
     * Delegates to the single-alarm-key rule, so a template that combines several conditions does
     * not count as matching.
     */
    fun hasMatchingConditions(): Boolean {
        return matchesAllEvents(this@NotificationTemplate2.getConditionKeys())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the parcel constructor field for field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(text)
        // The parameter named flags hides the property, so this.flags is needed to write the
        // template's own flags.
        parcel.writeInt(this.flags)
        // The count goes first so the reader knows how many items to rebuild.
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(actions)
        // Writes a presence marker before the enum name, so that a null controlType can be
        // restored as null.
        if (controlType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(controlType!!.name)
        }
        parcel.writeString(controlParameters)
        parcel.writeInt(userMeasureSystem)
        // These two may be null; writeString records that, and readString on the other side
        // restores it.
        parcel.writeString(expression)
        parcel.writeString(conditions)
    }

    /**
     * Android finds the creator through the static field named CREATOR, which is why the companion
     * object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<NotificationTemplate2> {
        override fun createFromParcel(parcel: Parcel) = NotificationTemplate2(parcel)

        override fun newArray(size: Int): Array<NotificationTemplate2?> = arrayOfNulls(size)

        /**
         * In the new flow the SOS default becomes an EXPRESSION template keyed by the alarm event,
         * with alarm conditions, so it passes hasMatchingConditions. In the legacy flow it is a
         * plain SOS template with "{}" parameters and no expression. Both get id 0, no items, an
         * empty action array and km/h units.
         */
        fun createSosTemplate(context: Context): NotificationTemplate2 {
            val name = context.getString(R.string.alarm_sos)
            val type = NotificationType.SOS
            val text = getTypeText(context, type)
            val items = emptyList<ItemModel>()
            val actions = "[]"
            val parameters = "{}"
            val measureSystem = 0
            return if (NewNotificationFlow.isNewFlowEnabled()) {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = NotificationType.EXPRESSION,
                    controlParameters = parameters,
                    userMeasureSystem = measureSystem,
                    expression = NotificationEventType.ALARM_TRIGGERED.key,
                    conditions = AlarmJsonBuilder.buildAlarmJson()
                )
            } else {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = type,
                    controlParameters = parameters,
                    userMeasureSystem = measureSystem,
                    expression = null,
                    conditions = null
                )
            }
        }

        fun createParameterTemplate(context: Context): NotificationTemplate2 {
            // In the new flow only the condition extracted from this JSON is kept and
            // controlParameters stays "{}". In the legacy flow the whole JSON becomes
            // controlParameters.
            val untyped = ParameterNotificationHelper.buildParameterJson("{}", true, "", "-1.0", "1.0")
            val name = context.getString(R.string.notification_param_in_msg_name)
            val type = NotificationType.PARAMETER_IN_MESSAGE
            val text = getTypeText(context, type)
            val items = emptyList<ItemModel>()
            val actions = "[]"
            val measureSystem = 0
            return if (NewNotificationFlow.isNewFlowEnabled()) {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = NotificationType.EXPRESSION,
                    controlParameters = "{}",
                    userMeasureSystem = measureSystem,
                    expression = NotificationEventType.PARAMETER_STATE_CHANGE.key,
                    conditions = ParameterNotificationHelper.extractParameterCondition(untyped)
                )
            } else {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = type,
                    controlParameters = untyped,
                    userMeasureSystem = measureSystem,
                    expression = null,
                    conditions = null
                )
            }
        }

        fun createGeofenceTemplate(
            context: Context, geoFence: GeoFenceControlParameters.GeoFence2? = null
        ): NotificationTemplate2 {
            // With no starting fence the parameters stay "{}". The legacy geofence branch then
            // lacks its required keys and renders "" until fences are chosen.
            val untyped = geoFence?.let {
                GeoFenceParameterCodec.updateGeoFenceIds("{}", true, listOf(it))
            } ?: "{}"
            val name = context.getString(R.string.notification_geofences_name)
            val type = NotificationType.GEOFENCES
            val text = getTypeText(context, type)
            val items = emptyList<ItemModel>()
            val actions = "[]"
            val measureSystem = 0
            return if (NewNotificationFlow.isNewFlowEnabled()) {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = NotificationType.EXPRESSION,
                    controlParameters = "{}",
                    userMeasureSystem = measureSystem,
                    expression = NotificationEventType.UNIT_ENTERED_GEOFENCE.key,
                    conditions = GeoFenceParameterCodec.buildConditionJson(untyped, NotificationEventType.UNIT_ENTERED_GEOFENCE)
                )
            } else {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = type,
                    controlParameters = untyped,
                    userMeasureSystem = measureSystem,
                    expression = null,
                    conditions = null
                )
            }
        }

        fun createSpeedTemplate(context: Context): NotificationTemplate2 {
            // Speed JSON is built only for the new flow, where it serves as both controlParameters
            // and the source of the road-limit condition. Legacy templates start with "{}", so
            // their SPEED_GIS summary is "" until a tolerance is stored.
            val untyped = if (NewNotificationFlow.isNewFlowEnabled()) {
                SpeedControlJsonUtils.buildSpeedControlJson(
                    json = "{}",
                    speedLimitType = SpeedNotificationUiState.SpeedLimitType.ROAD,
                    speedLimit = 0,
                    lowerSpeedLimit = 0,
                    upperSpeedLimit = 100
                )
            } else {
                "{}"
            }
            val name = context.getString(R.string.notification_speed_name)
            val type = NotificationType.SPEED_GIS
            val text = getTypeText(context, type)
            val items = emptyList<ItemModel>()
            val actions = "[]"
            val measureSystem = 0
            return if (NewNotificationFlow.isNewFlowEnabled()) {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = NotificationType.EXPRESSION,
                    controlParameters = untyped,
                    userMeasureSystem = measureSystem,
                    expression = NotificationEventType.ROAD_LIMITS_EXCEEDED.key,
                    conditions = SpeedControlJsonUtils.buildConditionJson(untyped, NotificationEventType.ROAD_LIMITS_EXCEEDED),
                )
            } else {
                NotificationTemplate2(
                    name = name,
                    text = text,
                    items = items,
                    actions = actions,
                    controlType = type,
                    controlParameters = untyped,
                    userMeasureSystem = measureSystem,
                    expression = null,
                    conditions = null
                )
            }
        }

    }

    /**
     * Compares all eleven constructor fields, including the private measure system. items is
     * compared by list equality, so ItemModel's own equals decides item matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NotificationTemplate2) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (text != other.text) return false
        if (flags != other.flags) return false
        if (items != other.items) return false
        if (actions != other.actions) return false
        if (controlType != other.controlType) return false
        if (controlParameters != other.controlParameters) return false
        if (userMeasureSystem != other.userMeasureSystem) return false
        if (expression != other.expression) return false
        if (conditions != other.conditions) return false

        return true
    }

    /**
     * Combines the same eleven fields with factor 31, with null treated as 0, so equal templates
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + text.hashCode()
        result = result * 31 + flags.hashCode()
        result = result * 31 + items.hashCode()
        result = result * 31 + actions.hashCode()
        result = result * 31 + (controlType?.hashCode() ?: 0)
        result = result * 31 + controlParameters.hashCode()
        result = result * 31 + userMeasureSystem.hashCode()
        result = result * 31 + (expression?.hashCode() ?: 0)
        result = result * 31 + (conditions?.hashCode() ?: 0)
        return result
    }

    /**
     * Logs use the label NotificationTemplateModel rather than the class name, so log searches
     * must use that label.
     */
    override fun toString(): String =
        "NotificationTemplateModel(id=$id, name=$name, text=$text, flags=$flags, items=$items, actions=$actions, " +
            "controlType=$controlType, controlParameters=$controlParameters, userMeasureSystem=$userMeasureSystem, " +
            "expression=$expression, conditions=$conditions)"
}
