/*
 * Folds item update events into per-unit UnitData records and a list of deleted item ids.
 * handleEvent stores the event's item id in a shared field, then sends each key of the event's
 * JSON data through a parser to setUnitField or to one of the merge helpers. Each of those helpers
 * finds or creates the UnitData whose id matches that field. Results pile up across calls in units
 * and deletedIds, and nothing in this class clears them.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.remote.commands.Command
import com.jalberix.wialon.remote.model.ItemEvent
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.ProfileField
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.parser.ItemJsonParser
import com.jalberix.wialon.remote.parser.PropertyParser
import mapping.toCommandData

/**
 * All state lives in plain mutable fields with no locking, and every handleEvent call both reads
 * and rewrites it.
 */
class ItemEventProcessor(private val gson: Gson) {

    /**
     * Id of the item whose event is being handled. handleEvent sets it first, and every helper
     * below looks up its unit through it, so the helpers must only run after it is set.
     */
    private var itemId: Long = 0

    /**
     * Holds one UnitData per item id seen in m or u events, in order of first appearance. Later
     * events for the same id update that entry in place.
     */
    val units = mutableListOf<UnitData>()
    /**
     * Gets one id per d event, so a repeated delete adds a duplicate. The matching UnitData stays
     * in units.
     */
    val deletedIds = mutableListOf<Long>()

    /**
     * Null values are dropped before any lookup, so a value that failed to parse, such as a null
     * position, keeps the earlier stored value and creates no unit. The first field seen for an id
     * creates the UnitData holding just that field, and later fields are put into it.
     */
    private fun setUnitField(field: ItemData.Field, value: Any?) {
        if (value == null) return
        var unit = units.firstOrNull { it.id == itemId }
        if (unit == null) {
            unit = UnitData(itemId, field, value)
            units.add(unit)
        } else {
            unit.put(field, value)
        }
    }

    /**
     * Creates the unit or the field when it is absent. Otherwise it replaces the stored list with
     * the result of combineProfileFields.
     */
    private fun mergeProfileFields(newProfileFields: List<ProfileFieldData>) {
        var unit = units.firstOrNull { it.id == itemId }
        if (unit == null) {
            unit = UnitData(itemId, ItemData.Field.PROFILE_FIELDS, newProfileFields)
            units.add(unit)
        } else {
            // A stored value that is not a List counts as absent and is overwritten by the new
            // list.
            val currentProfileFields = unit[ItemData.Field.PROFILE_FIELDS] as? List<ProfileFieldData>
            if (currentProfileFields == null) {
                unit.put(ItemData.Field.PROFILE_FIELDS, newProfileFields)
            } else {
                unit.put(ItemData.Field.PROFILE_FIELDS, combineProfileFields(currentProfileFields, newProfileFields))
            }
        }
    }

    /**
     * Keeps the current fields whose id is not in the new list, then appends every new one, so an
     * updated field moves to the end. For current ids [1, 2, 3] and new ids [2, 4], the result is
     * [1, 3, 2, 4], with 2 taken from the new list.
     */
    private fun combineProfileFields(
        currentProfileFields: List<ProfileFieldData>,
        newProfileFields: List<ProfileFieldData>
    ) = run {
        val setOfIds = newProfileFields.map { it.id }.toSet()
        val unChangedFields = currentProfileFields.filter { !setOfIds.contains(it.id) }
        unChangedFields + newProfileFields
    }

    /**
     * Property updates are partial: mergeProperties copies only the non-null fields of the new
     * property onto the stored one.
     */
    private fun mergeUnitProperty(newProperty: UnitPropertyData) {
        var unit = units.firstOrNull { it.id == itemId }
        if (unit == null) {
            unit = UnitData(itemId, ItemData.Field.PROPERTY, newProperty)
            units.add(unit)
        } else {
            val currentProperty =
                unit[ItemData.Field.PROPERTY] as? UnitPropertyData
            if (currentProperty == null) {
                unit.put(ItemData.Field.PROPERTY, newProperty)
            } else {
                unit.put(ItemData.Field.PROPERTY, mergeProperties(currentProperty, newProperty))
            }
        }
    }

    /**
     * Uses the same id-based replacement as combineProfileFields, but matches on sensorId with
     * nested loops, so the cost grows with the product of both list sizes.
     */
    private fun mergeSensors(newSensors: List<SensorData>) {
        var unit = units.firstOrNull { it.id == itemId }
        if (unit == null) {
            unit = UnitData(itemId, ItemData.Field.SENSORS, newSensors)
            units.add(unit)
        } else {
            val currentSensors = unit[ItemData.Field.SENSORS] as? List<SensorData>
            if (currentSensors == null) {
                unit.put(ItemData.Field.SENSORS, newSensors)
            } else {
                // For current sensors [1, 2] and new sensors [2, 5], sensor 1 is kept and the
                // result is [1, 2, 5], with sensor 2 taken from the new list.
                val filteredSensors = ArrayList<SensorData>()
                for (currentSensor in currentSensors) {
                    var updated = false
                    for (newSensor in newSensors) {
                        if (newSensor.sensorId == currentSensor.sensorId) {
                            updated = true
                            break
                        }
                    }
                    if (!updated) filteredSensors.add(currentSensor)
                }
                filteredSensors.addAll(newSensors)
                unit.put(ItemData.Field.SENSORS, filteredSensors)
            }
        }
    }

    /**
     * Changes currentProperty in place and returns that same object, so the put back into the unit
     * stores an instance the unit already holds. A null in the new property never clears a stored
     * field.
     */
    private fun mergeProperties(
        currentProperty: UnitPropertyData,
        newProperty: UnitPropertyData
    ): UnitPropertyData {
        for ((key, value) in newProperty.notNullFields) {
            currentProperty.put(key, value)
        }
        return currentProperty
    }

    /**
     * Decodes the array through ItemCommandListTypeToken so Gson knows the element type. It then
     * drops every command whose name begins with __app__ and maps the rest to CommandData.
     */
    private fun parseCommands(commandsElement: JsonElement): List<CommandData> {
        val commands = gson.fromJson<List<Command>>(commandsElement, ItemCommandListTypeToken().type)
        val mappedCommands = mutableListOf<Command>()
        for (command in commands) {
            if (!command.name.startsWith("__app__")) {
                mappedCommands.add(command)
            }
        }
        return mappedCommands.map { it.toCommandData() }
    }

    /**
     * Any exception from Gson gives null, which setUnitField ignores, so a malformed pos keeps the
     * previous position. When the decoded position lacks a time or flags, the message-level t and
     * f passed in fill them before conversion.
     */
    private fun parsePosition(
        posElement: JsonElement,
        connTime: Long?,
        connFlags: Long?
    ): PositionData? {
        val position = try {
            gson.fromJson(posElement, Position::class.java)
        } catch (e: Exception) {
            null
        }
        if (position != null) {
            if (position.time == null && connTime != null) {
                position.time = connTime
            }
            if (position.flag == null && connFlags != null) {
                position.flag = connFlags
            }
        }
        return position?.toPositionData()
    }

    /**
     * The array is read as [count, payload]. An object payload becomes one parsed
     * ProfileFieldData, while an array or null payload with a count present yields
     * ProfileFieldData.createEmpty built from that count. For [3, {...}] the result holds one
     * parsed field, and for [3, []] it holds one createEmpty entry made with 3.
     */
    private fun parseProfileFields(profileFieldsArray: JsonArray, itemId: Long): List<ProfileFieldData> {
        val profileFields = mutableListOf<ProfileFieldData>()
        val cntFldsArray = profileFieldsArray[0]?.asInt
        val pflArray = profileFieldsArray[1]
        if (pflArray != null && pflArray.isJsonObject) {
            val profileField = gson.fromJson<ProfileField>(pflArray.asJsonObject, ProfileField::class.java)!!
            profileFields.add(profileField.toProfileFieldData(itemId))
        }
        if ((profileFieldsArray[1].isJsonArray || profileFieldsArray[1] == null) && cntFldsArray != null) {
            profileFields.add(ProfileFieldData.createEmpty(itemId, cntFldsArray))
        }
        return profileFields
    }

    private fun parseUnitProperty(property: String): UnitPropertyData {
        val jsonObject = JsonParser().parse(property).asJsonObject
        return PropertyParser.parseProperty(gson, jsonObject).toUnitPropertyData()
    }

    /**
     * Uses the same [count, payload] layout as parseProfileFields. An object payload becomes one
     * SensorData, and an array or null payload with a count gives SensorData.createEmpty with that
     * count.
     */
    private fun parseSensors(sensorsArray: JsonArray, itemId: Long): List<SensorData> {
        val sensors = mutableListOf<SensorData>()
        val cntSensorsElement = sensorsArray[0]
        val cntSensorsArray = cntSensorsElement?.asInt
        val sensArray = sensorsArray[1]
        if (sensArray != null && sensArray.isJsonObject) {
            val sensor = gson.fromJson<Sensor>(sensArray.asJsonObject, Sensor::class.java)!!
            sensors.add(sensor.toSensorData(itemId))
        }
        if ((sensorsArray[1].isJsonArray || sensorsArray[1] == null) && cntSensorsArray != null) {
            sensors.add(SensorData.createEmpty(itemId, cntSensorsArray))
        }
        return sensors
    }

    /**
     * Events of type m and u carry field data to store, d marks the item deleted, and any other
     * type is ignored.
     */
    fun handleEvent(event: ItemEvent, hostUrl: String) {
        // Must be set before any helper runs, because all of them find the unit through this field
        // and not through a parameter.
        itemId = event.itemId
        when (event.type) {
            "m", "u" -> {
                // m and u events are expected to carry a data object, and the non-null assertion
                // throws otherwise.
                val jsonObject = event.data!!.asJsonObject
                // Decoding into a map of raw JsonElement values lets each key choose its own
                // conversion below.
                gson.fromJson<Map<String, JsonElement>>(jsonObject, ItemMapTypeToken().type).also { map ->
                    val messageTime =
                        if (jsonObject.has("t") && jsonObject.get("t").isJsonPrimitive) jsonObject.get("t").asLong else null
                    // The message's top-level t and f are read before the loop, so pos can use
                    // them whatever order the keys arrive in. A missing or non-primitive value
                    // gives null.
                    val messageFlags =
                        if (jsonObject.has("f") && jsonObject.get("f").isJsonPrimitive) jsonObject.get("f").asLong else null
                    // Keys not listed are ignored. The name has &lt; and &gt; unescaped, and the
                    // icon path is prefixed with hostUrl. "prpu", "pfldsu" and "sensu" merge into
                    // stored data, while the other keys overwrite it.
                    map!!.forEach { (key, value) ->
                        when (key) {
                            "nm" -> setUnitField(
                                ItemData.Field.NAME,
                                value.asString
                                    .replace("&lt;", "<")
                                    .replace("&gt;", ">")
                            )
                            "uid" -> setUnitField(
                                ItemData.Field.UID, value.asString
                            )
                            "hw" -> setUnitField(
                                ItemData.Field.HARDWARE, value.asLong
                            )
                            "uri" -> setUnitField(
                                ItemData.Field.ICON_URL,
                                "$hostUrl${value.asString}"
                            )
                            "mu" -> setUnitField(
                                ItemData.Field.MEASURE_SYSTEM,
                                value.asInt
                            )
                            "ph" -> setUnitField(
                                ItemData.Field.FIRST_PHONE, value.asString
                            )
                            "ph2" -> setUnitField(
                                ItemData.Field.SECOND_PHONE, value.asString
                            )
                            "cmds" -> setUnitField(
                                ItemData.Field.COMMANDS, parseCommands(value)
                            )
                            "cneh" -> setUnitField(
                                ItemData.Field.ENGINE_HOURS_COUNTER,
                                value.asLong
                            )
                            "cnm" -> setUnitField(
                                ItemData.Field.MILEAGE_COUNTER, value.asLong
                            )
                            "cnkb" -> setUnitField(
                                ItemData.Field.GPRS_COUNTER, value.asLong
                            )
                            "prms" -> setUnitField(
                                ItemData.Field.PARAMETERS,
                                ItemJsonParser.parseParameters(value.asJsonObject)
                            )
                            "ugi" -> setUnitField(
                                ItemData.Field.CHANGE_ICON_COUNTER,
                                value.asInt
                            )
                            "f" -> setUnitField(
                                ItemData.Field.MESSAGE_FLAG, value.asLong
                            )
                            "t" -> setUnitField(
                                ItemData.Field.MESSAGE_TIME, value.asLong
                            )
                            "pos" -> setUnitField(
                                ItemData.Field.POSITION,
                                parsePosition(value, messageTime, messageFlags)
                            )
                            "prpu" -> {
                                // The object is turned back into text, and parseUnitProperty
                                // parses it again before PropertyParser reads it.
                                val propertyString = value.asJsonObject.toString()
                                mergeUnitProperty(parseUnitProperty(propertyString))
                            }
                            "pfldsu" -> {
                                // itemId is passed explicitly here, but it is the same value the
                                // merge reads through the field.
                                val profileFieldsArray = (value as JsonElement).asJsonArray
                                mergeProfileFields(parseProfileFields(profileFieldsArray, itemId))
                            }
                            "uacl" -> setUnitField(
                                ItemData.Field.USER_ACCESS_LEVEL, value.asLong
                            )
                            "sensu" -> {
                                val sensorsArray = (value as JsonElement).asJsonArray
                                mergeSensors(parseSensors(sensorsArray, itemId))
                            }
                            "netconn" -> setUnitField(
                                ItemData.Field.UNIT_CONNECTION_STATUS,
                                value.asInt
                            )
                        }
                    }
                }
            }
            "d" -> {
                // Only the id is recorded: the event's data is not read and no entry is removed
                // from units.
                deletedIds += event.itemId
            }
        }
    }
}
