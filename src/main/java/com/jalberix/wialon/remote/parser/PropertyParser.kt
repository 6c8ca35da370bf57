/*
 * Decodes user property JSON into a Property value, and decodes notification arrays into a
 * Property that carries only notifications. parseProperty fills each field through the JsonObject
 * readers and the private read/parse helpers, most of which leave a field null when its key is
 * absent. Several string fields hold JSON text that is parsed a second time into id lists, id maps
 * or a video timeline. Legacy per-flag map keys are folded into one mapSettings bit set when no
 * combined value is present.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.Timeline
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.VideoTimelineModel
import com.jalberix.wialon.remote.model.Property
import ui.MapSettingFlag
import ui.PropertyKey
import ui.defaultMapSettings
import ui.withFlag

internal fun parseProperty(gson: Gson, jo: JsonObject) = Property().apply {
    gprsDuration = jo.getValueOrNull("mu_gprs_durr", ::readGprsDuration)

    mapLayer = jo.getIntOrZero("m_ml")

    ringtoneId = jo.getIntOrZero("m_rt")

    timeZone = jo.getIntOrZero("tz")

    showDirection = jo.getIntOrZero("muf")

    imageRotation = jo.getFlag("img_rot")
    monitoringMode = jo.getFlag("m_mm")
    // A missing "m_mm2" key, or a value parseMonitoringMode cannot read, leaves the mode NOT_SET
    // rather than null.
    newMonitoringMode = jo.getValueOrNull("m_mm2", ::readNewMonitoringMode)
        ?: MonitoringMode.NOT_SET

    mapSettings = jo.getIntOrZero(PropertyKey.MAP_SETTINGS.key)
    // The legacy keys are consulted only when the combined map-settings key is absent and at least
    // one legacy flag exists. Processing then starts from defaultMapSettings(), and each flag
    // equal to 1 switches its MapSettingFlag on.
    if (mapSettings == null &&
        (jo.getFlag("m_un") != null ||
                jo.getFlag("m_dn") != null ||
                jo.getFlag("m_gu") != null ||
                jo.getFlag("m_ui") != null ||
                jo.getFlag("m_ui") != null ||
                jo.getFlag("m_ge") != null ||
                jo.getFlag("m_mt") != null)
    ) {
        mapSettings = defaultMapSettings()
        // Each let block stores the raw flag in its own field and also folds it into mapSettings;
        // a missing flag passes false to withFlag.
        groupUnits = jo.getFlag("m_gu").let {
            mapSettings = mapSettings?.withFlag(MapSettingFlag.GROUP_UNITS, it == 1)
            it
        }
        trafficLayer = jo.getFlag("m_mt").let {
            mapSettings = mapSettings?.withFlag(MapSettingFlag.TRAFFIC, it == 1)
            it
        }
        unitIcons = jo.getFlag("m_ui").let {
            mapSettings = mapSettings?.withFlag(MapSettingFlag.UNIT_ICON, it == 1)
            it
        }
        unitNames = jo.getFlag("m_un").let {
            mapSettings = mapSettings?.withFlag(MapSettingFlag.UNIT_NAME, it == 1)
            it
        }
        driverNames = jo.getFlag("m_dn").let {
            mapSettings = mapSettings?.withFlag(MapSettingFlag.DRIVER_NAME, it == 1)
            it
        }
        // This value is read as a plain integer, not a flag, so a value such as 2 is stored
        // unchanged in mapProperties but does not enable the unit-trace setting.
        mapProperties =
            jo.getIntOrZero(PropertyKey.MAP_PROPERTIES.key).let {
                mapSettings = mapSettings?.withFlag(MapSettingFlag.UNIT_TRACE, it == 1)
                it
            }
        geofences = jo.getFlag("m_ge").let {
            mapSettings = mapSettings?.withFlag(MapSettingFlag.GEO_FENCES, it == 1)
            it
        }
    }

    geofenceInsteadAddress = jo.getFlag("m_gia")

    geoDataSource =
        jo.getValueOrNull(
            "geodata_source",
            ::readGeoDataSource
        )

    // The id lists and maps below arrive as JSON strings and are decoded with Gson by the helpers
    // further down.
    mobileMonitoringUnitIds =
        jo.getValueOrNull("m_monu") { parseMobileUnitIds(gson, it) }

    hostingMonitoringUnitIds =
        jo.getValueOrNull("monu") { parseHostingUnitIds(gson, it) }

    hostingMonitoringUnitsCreatedIds =
        jo.getValueOrNull("mon_units_update") { parseHostingUnitsCreatedIds(gson, it) }

    mobileMonitoringUnitsCreatedIds =
        jo.getValueOrNull("mon_units_update_m") { parseMobileUnitsCreatedIds(gson, it) }

    mobileMonitoringGroupIds =
        jo.getValueOrNull("m_mongr") { parseMobileGroupIds(gson, it) }

    hostingMonitoringGroupIds =
        jo.getValueOrNull("mongr") { parseHostingGroupIds(gson, it) }

    email =
        jo.getValueOrNull("email", ::readEmail)

    addressFormat =
        jo.getValueOrNull("us_addr_fmt", ::readAddressFormat)

    mapZonesOld =
        jo.getValueOrNull("zlst", ::readMapZonesOld)

    mapZones =
        jo.getValueOrNull("znsvlist", ::readMapZones)

    znsn =
        jo.getValueOrNull("znsn", ::readZnsn)

    zlg =
        jo.getValueOrNull("zlg", ::readZlg)

    videoTimeline =
        jo.getValueOrNull("video_timeline") { readVideoTimelineEntry(gson, it) }

    // The raw JSON text of "track_speed" is kept via toString, so a string value keeps its
    // surrounding quotes.
    trackSpeed = jo.getValueOrNull("track_speed", ::readTrackSpeed)
}

/**
 * Expects a two-element array: element 0 is a user id, and element 1 is an object holding "d"
 * (JSON text with an optional "body"), "h", "t" and "id". A present object adds one notification;
 * a JSON null in slot 1 adds a placeholder with time 0 and no contents.
 */
internal fun parseNotifications(ja: JsonArray): Property {
    return Property().apply {
        val list = ArrayList<UserNotificationModel>()
        val uid = ja.get(0)?.asInt
        val item = ja.get(1)
        if (item != null) {
            if (item.isJsonObject && item.asJsonObject.has("id")) {
                val o = item.asJsonObject
                val payloadStr = o.get("d").asString
                val channelId = o.get("h").asString
                val date = o.get("t").asLong
                val alertId = o.get("id").asInt
                val payload = JsonParser()
                    .parse(payloadStr).asJsonObject
                // The text defaults to a single space when the payload has no "body".
                var text = " "
                if (payload.has("body")) {
                    text = payload
                        .get("body").asString
                }
                list += UserNotificationModel(
                    uid, date,
                    MessageContents(text),
                    channelId, "", false
                )
            }
        }

        // Only a JSON null in slot 1 reaches this branch; an object without "id" adds nothing and
        // leaves the list empty.
        if (ja.get(1).isJsonNull || ja.get(1) == null) {
            list += UserNotificationModel(
                uid,
                0L,
                null,
                "",
                "",
                false
            )
        }

        userNotifications = list
    }
}

private fun readGprsDuration(element: JsonElement): Long {
    return element.asLong
}

private fun readNewMonitoringMode(element: JsonElement) =
    parseMonitoringMode(element)

private fun readEmail(element: JsonElement) =
    element.asString

private fun readAddressFormat(element: JsonElement) =
    element.asString

private fun readMapZonesOld(element: JsonElement) =
    element.asString

private fun readMapZones(element: JsonElement) =
    element.asString

private fun readZnsn(element: JsonElement) =
    element.asString

private fun readZlg(element: JsonElement) =
    element.asString

private fun readVideoTimelineEntry(
    gson: Gson,
    element: JsonElement
) =
    parseVideoTimeline(gson, element)

private fun readTrackSpeed(element: JsonElement) =
    element.toString()

private fun readGeoDataSource(element: JsonElement) =
    element.asString

private fun parseMobileUnitIds(
    gson: Gson,
    element: JsonElement
) =
    parseLongList(gson, element).toList()

private fun parseHostingUnitIds(
    gson: Gson,
    element: JsonElement
) =
    parseLongList(gson, element).toList()

private fun parseHostingUnitsCreatedIds(
    gson: Gson,
    element: JsonElement
) =
    parseAddedLongList(gson, element)

private fun parseMobileUnitsCreatedIds(
    gson: Gson,
    element: JsonElement
) =
    parseAddedLongList(gson, element)

private fun parseMobileGroupIds(
    gson: Gson,
    element: JsonElement
) =
    parseLongListMap(gson, element)

private fun parseHostingGroupIds(
    gson: Gson,
    element: JsonElement
) =
    parseLongListMap(gson, element)

/**
 * Drops entries keyed 0; falls back to a single 0 -> [0] entry when nothing is left or parsing fails.
 */
private fun parseLongListMap(
    gson: Gson,
    element: JsonElement
): Map<Long, List<Long>> {
    val DEFAULT_UNIT_ID_VALUE = 0L
    try {
        // The element must be a JSON string containing an object such as {"5":[1,2]}, which Gson
        // turns into the Long-keyed entry 5 -> [1, 2].
        val parsedMap: MutableMap<Long, List<Long>> = gson.fromJson(
            element.asString,
            object : TypeToken<Map<Long, List<Long>>>() {}.type
        )

        val filteredMap = parsedMap
            .filterKeys { it != DEFAULT_UNIT_ID_VALUE }


        // Example: {"0":[7]} filters down to empty and becomes 0 -> [0], while {"0":[7],"3":[4]}
        // becomes 3 -> [4].
        return if (filteredMap.isEmpty()) mapOf(
            Pair(
                DEFAULT_UNIT_ID_VALUE,
                listOf(DEFAULT_UNIT_ID_VALUE)
            )
        ) else filteredMap
    } catch (error: Exception) {
        return mapOf(Pair(DEFAULT_UNIT_ID_VALUE, listOf(DEFAULT_UNIT_ID_VALUE)))
    }
}

private fun parseVideoTimeline(
    gson: Gson,
    element: JsonElement
): VideoTimelineModel? {
    // The element is JSON text holding update_time, start_time, end_time, cha_ns and timelines.
    // Only the first cha_ns id is used to pick its timeline list, and any missing field or parse
    // failure returns null.
    return try {
        val o: JsonObject = JsonParser().parse(element.asString).asJsonObject
        val updateTime = o.get("update_time").asLong
        val startTime = o.get("start_time").asLong
        val endTime = o.get("end_time").asLong
        val cha: JsonArray = o.get("cha_ns").asJsonArray
        val id = cha.first().asInt
        val timelines = o.get("timelines").asJsonObject
        val timelinesListSection = timelines.get(id.toString()).toString()
        val timelineList: List<Timeline> = gson
            .fromJson(timelinesListSection,
                object : TypeToken<List<Timeline>>() {}.type)
        VideoTimelineModel(
            updateTime = updateTime,
            startTime = startTime,
            endTime = endTime,
            timelines = timelineList
        )
    } catch (ex: Exception) {
        null
    }
}

private fun parseLongList(
    gson: Gson,
    element: JsonElement,
): List<Long> {
    val DEFAULT_UNIT_ID = 0L
    // On failure the list becomes the single id 0, so a bad value yields [0] while "[]" yields an
    // empty list; null entries in the decoded array are dropped.
    val mobileIds: List<Long?> = try {
        gson.fromJson(
            element.asString,
            object : TypeToken<List<Long>>() {}.type
        )
    } catch (error: Exception) {
        listOf(DEFAULT_UNIT_ID)
    }
    return mobileIds.filterNotNull()
}

private fun parseAddedLongList(
    gson: Gson,
    element: JsonElement
): List<Long> {
    return try {
        val addedUnitsMap = gson.fromJson<Map<String, List<Long>>>(
            element.asString,
            object : TypeToken<Map<String, List<Long>>>() {}
                .type
        )
        // Only the "add" list is kept; a map without it, an unparsable string or a null list all
        // yield an empty list.
        if (addedUnitsMap.containsKey("add")) {
            addedUnitsMap["add"] ?: listOf()
        } else {
            listOf()
        }
    } catch (error: Exception) {
        listOf()
    }
}

private fun parseMonitoringMode(element: JsonElement): MonitoringMode {
    return try {
        // An element not readable as an int, or any exception from MonitoringMode.fromInt, yields
        // NOT_SET.
        val monitoringModeValue: Int = element.asInt

        MonitoringMode.fromInt(monitoringModeValue)
    } catch (error: Exception) {
        MonitoringMode.NOT_SET
    }
}

/**
 * Exposes the two top-level parse functions as object members that forward their arguments
 * unchanged.
 */
internal object PropertyParser {
    fun parseProperty(gson: Gson, jo: JsonObject) = com.jalberix.wialon.remote.parser.parseProperty(gson, jo)
    fun parseNotifications(ja: JsonArray) = com.jalberix.wialon.remote.parser.parseNotifications(ja)
}
