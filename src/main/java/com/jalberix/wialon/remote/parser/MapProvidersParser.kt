/*
 * Converts a map-provider response, a JSON object keyed by service name, into a list of
 * MapProviderData. For each entry it reads the mobile section (the active flag and app ids), the
 * display name from params.mapname, and the provider name and key. It then tests bit 2 of "type"
 * to decide web availability. Entries that are available neither on the web nor on mobile are
 * skipped.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.repository.map.MapProviderData
import app.network.ApiResult
import app.network.ResponseParser
import app.network.parseError

internal class MapProvidersParser(gson: Gson) :
    ResponseParser<List<MapProviderData>>(gson) {
    override fun parseElement(element: JsonElement?): ApiResult<List<MapProviderData>> {
        val error = parseError(element)
        if (error != null)
            return ApiResult(error)

        val mapProviders: MutableList<MapProviderData> = mutableListOf()

        // A null element is iterated as an empty set and gives an empty list; each entry value
        // must be a JSON object, otherwise asJsonObject throws.
        for (item in element?.asJsonObject?.entrySet() ?: setOf()) {
            val id = item.key
            val dataObject = item.value.asJsonObject
            val providerType = dataObject.getIntOrNull("type")
            // apps is filled only as a side effect of reading the mobile section, so it stays
            // empty when "mobile" or its "apps" array is absent.
            var apps = emptyList<String>()
            val isMobileAvailable =
                if (dataObject.has("mobile")) {
                    val mobileValues = dataObject.get("mobile").asJsonObject
                    if (mobileValues.has("apps")) {
                        apps = mobileValues.get("apps").asJsonArray
                            .map { it.asString }
                    }

                    if (mobileValues.has("active"))
                        mobileValues.get("active").asBoolean
                    else
                        false
                } else
                    false
            val mapName = if (dataObject.has("params") && dataObject
                        .get("params")
                        .asJsonObject
                        .has("mapname")
                )
                dataObject.get("params").asJsonObject.get("mapname").asString
            else
                ""

            val mapProviderName = if (item.value.asJsonObject.has("provider"))
                item.value.asJsonObject.get("provider").asString
            else
                ""

            val mapProviderKey = if (item.value.asJsonObject.has("key"))
                item.value.asJsonObject.get("key").asString
            else
                ""

            var isWebAvailable = false
            // "type" is read again with asInt only when getIntOrNull succeeded, so a missing or
            // non-numeric type leaves web availability false.
            providerType?.let {
                isWebAvailable = item.value.asJsonObject.get("type").asInt.hasFlag(2)
            }

            if (!(isWebAvailable || isMobileAvailable))
                continue

            mapProviders.add(
                MapProviderData(
                    serviceName = id,
                    provider = mapProviderName,
                    key = mapProviderKey,
                    isGeoCodingKey = isWebAvailable,
                    isMobile = isMobileAvailable,
                    mobileAppIds = apps,
                    shownName = mapName
                )
            )
        }

        return ApiResult(mapProviders)
    }

    /**
     * The bit index is zero-based: hasFlag(2) checks mask 4, so a type of 6 (binary 110) passes
     * and 3 (binary 011) does not.
     */
    private fun Int.hasFlag(
        bit: Int
    ): Boolean {
        return (this and (1 shl bit)) != 0
    }
}
