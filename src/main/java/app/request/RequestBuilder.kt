/*
 * Builds Gson request objects that ask for items either by a list of ids or by type, each with a
 * mode and a flag mask ORed from the flag enums. A single builder returns an object without "type"
 * when its input gives nothing to ask for. buildRequestBatch and buildSearchRequest then collect
 * only the meaningful requests into a JsonArray, so callers need not check their inputs first.
 */
package app.request

import app.access2.ObjectType
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/*
 Формировщик запросов
 метод buildRequestBatch формирует готовый вариант пакета запросов с
 учетом любого сочетания кол-ва данных, поэтому на уровне вызова метода
 не нужно условие добавки данных
 */

object RequestBuilder {

/**
 * Base, custom properties and image bits (0x13 together), plus connection status and last message
 * from UnitFlagGroup.
 */
val unitFlags = PropertyGroup.BASE.flag or PropertyGroup.CUSTOM_PROPERTIES.flag or PropertyGroup.IMAGE.flag or UnitFlagGroup.CONNECTION_STATUS.flag or UnitFlagGroup.LAST_MESSAGE.flag
val sensorFlags = UnitFlagGroup.SENSORS.flag or UnitFlagGroup.COMMANDS.flag or UnitFlagGroup.MESSAGE_PARAMS.flag
/** A unit's data with its sensors, commands and message parameters. */
val unitDataFlags = unitFlags or sensorFlags
/**
 * Worked value: 0x1 | 0x2 | 0x800 | 0x200 = 0xA03.
 */
val appFlags = PropertyGroup.BASE.flag or PropertyGroup.CUSTOM_PROPERTIES.flag or AppFlagGroup.MOBILE_APPS.flag or AppFlagGroup.NOTIFICATIONS.flag
val reportFlags = PropertyGroup.BASE.flag or ExtraFieldGroup.REPORT_TEMPLATES.flag or ExtraFieldGroup.DRIVERS.flag
/**
 * 0x1 | 0x10 = 0x11. Only buildListRequest uses it.
 */
private val imageFlags = PropertyGroup.BASE.flag or PropertyGroup.IMAGE.flag

// запрос списка объектов с флагами изображения
fun buildListRequest (coreIds : List<Long>?) : JsonObject {
    // Null or empty ids leave the object empty, and buildRequestBatch then skips it.
    val cmd = JsonObject()
    if (!coreIds.isNullOrEmpty()){
        cmd.addProperty("type", "col")
        cmd.addProperty("max_items", -1)
        val items = JsonArray()
        for(id in coreIds) items.add(id)
        cmd.add("data", items)
        cmd.addProperty("mode", 1)
        cmd.addProperty("flags", imageFlags) //imageFlags
    }
    return cmd
}

/**
 * Mode 0 with the widest mask here: unit and sensor flags plus every bit that buildProfileRequest
 * sets, for one id.
 */
fun buildUnitRequest(unitId: Long): JsonObject {
    val unitRequest = JsonObject()
    unitRequest.addProperty("type", "col")
    unitRequest.addProperty("max_items", -1)
    val unitArray = JsonArray()
    unitArray.add(unitId)
    unitRequest.add("data", unitArray)
    unitRequest.addProperty("mode", 0)

    val commonFlags = unitFlags or sensorFlags or
            UnitFlagGroup.RESTRICTED.flag or
            PropertyGroup.CUSTOM_FIELDS.flag or
            PropertyGroup.ADMIN_FIELDS.flag or
            UnitFlagGroup.COUNTERS.flag or
            UnitFlagGroup.PROFILE.flag
    unitRequest.addProperty("flags", commonFlags)

    return unitRequest
}

fun buildUnitsRequest(coreIds: List<Long>?): JsonObject {
    val result = JsonObject()
    // Null asks for all items of the unit type, capped at 100. An empty list adds no "type", so
    // the result holds only mode and flags, and buildRequestBatch drops it.
    if (coreIds == null) {
        result.addProperty("type", "type")
        result.addProperty("data", ObjectType.AVL_UNIT.typeName)
        result.addProperty("max_items", 100)
    } else if (coreIds.isNotEmpty()) {
        result.addProperty("type", "col")
        result.addProperty("max_items", -1)
        val items = JsonArray()
        for (id in coreIds) items.add(id)
        result.add("data", items)
    }
    result.addProperty("mode", 1)
    result.addProperty("flags", unitFlags)
    return result
}

/**
 * Same single-id shape as buildUnitRequest, but mode 2 and only the restricted, custom field,
 * admin, counter and profile bits.
 */
fun buildProfileRequest(unitId: Long): JsonObject {
    val result = JsonObject()
    result.addProperty("type", "col")
    result.addProperty("max_items", -1)
    val unitArray = JsonArray()
    unitArray.add(unitId)
    result.add("data", unitArray)
    result.addProperty("mode", 2)
    val profileFlags = UnitFlagGroup.RESTRICTED.flag or
            PropertyGroup.CUSTOM_FIELDS.flag or
            PropertyGroup.ADMIN_FIELDS.flag or
            UnitFlagGroup.COUNTERS.flag or
            UnitFlagGroup.PROFILE.flag
    result.addProperty("flags", profileFlags)

    return result
}

fun buildFlagsRequest (coreIds : List<Long>?) : JsonObject {
    val result = JsonObject()
    if (!coreIds.isNullOrEmpty()) {
        result.addProperty("mode", 2)
        result.addProperty("type", "col")
        // As a Long, -1 has every bit set, so this asks for all flags.
        result.addProperty("flags", -1)
        val av_flags = JsonArray()
        for (id in coreIds) av_flags.add(id)
        result.add("data", av_flags)
    }
    return result
}

/**
 * Emits at most three requests, always in the order flags, units, media.
 */
fun buildRequestBatch(
    unitIds : List<Long>?,
    appRsc : List<Long>?,
    mediaRsc : List<Long>?,
    ugRsc : List<Long>? ):
        JsonArray {
    //заполняет массив запросов, формирует его только из содержательных запросов
    val unitCmd: JsonObject = buildUnitsRequest(unitIds)
    val mediaCmd : JsonObject = buildListRequest(mediaRsc)

    val flagList = mutableListOf<Long>() // идентификаторы для запроса флагов
    // App ids come before user-group ids, and duplicates are kept.
    if (appRsc != null) flagList.addAll(appRsc)
    if (ugRsc != null) flagList.addAll(ugRsc)

    val flagsCmd : JsonObject = buildFlagsRequest(flagList)

    val commands = JsonArray()
    //добавка элементов с проверкой непустоты
    if (flagList.isNotEmpty()) {
        commands.add(flagsCmd) //доб.комманду флагов только если нужна

    }
    // "type" is missing only when unitIds was an empty list.
    if (unitCmd.has("type")) {
        commands.add(unitCmd) // добавка объектов, если имеется
    }
    if (mediaRsc != null) {
        if (mediaRsc.isNotEmpty()) { commands.add(mediaCmd) }// добавка запроса изображений, если имеется
    }
    return commands //возврат готового набора запросов
}

/**
 * Adds the unit request first, then the profile request. A null id drops its request, so the array
 * may be empty. profileId is sent as the collection id of the profile request.
 */
fun buildSearchRequest(unitId: Long?, profileId: Long?): JsonArray {
    val unitRequest = if (unitId != null) buildUnitRequest(unitId) else null
    val profileRequest = if (profileId != null) buildProfileRequest(profileId) else null
    val result = JsonArray()
    if (unitRequest != null && unitRequest.has("type")) { result.add(unitRequest) }
    if (profileRequest != null && profileRequest.has("type")) { result.add(profileRequest) }
    return result
}
}
