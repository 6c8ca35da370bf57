/*
 * Turns a JSON array of geofence records into GeoFenceDetailsData objects, or returns the
 * ErrorParser error when the response carries one. An array entry is kept only if it is an object
 * with all eight required keys. Entries that fail that check are dropped without notice, so the
 * result can be shorter than the input array. The optional point list and the flag, type and
 * wParam fields are set after construction by assigning mutable properties on the new object.
 */
package com.jalberix.wialon.remote.parser

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.data.repository.gis.GeoFencePointData

class GeoFenceDetailsListParser(gson: Gson) : ResponseParser<List<GeoFenceDetailsData>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<List<GeoFenceDetailsData>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableListOf<GeoFenceDetailsData>()
        // After the error check, the element is assumed to be a non-null array, so a null or
        // non-array element throws here.
        element!!.asJsonArray.forEach {
            val geoFence =
                if (it.isJsonObject && it.asJsonObject.has("id") &&
                    it.asJsonObject.has("rid") &&
                    it.asJsonObject.has("n") &&
                    it.asJsonObject.has("ar") &&
                    it.asJsonObject.has("pr") &&
                    it.asJsonObject.has("min") &&
                    it.asJsonObject.has("max") &&
                    it.asJsonObject.has("c")
                ) {

                    // Visible zoom bounds are shifted up by one: a "min" of 4 and a "max" of 17
                    // are stored as 5 and 18.
                    val geoFence = GeoFenceDetailsData(
                        resourceId = it.asJsonObject["rid"].asLong,
                        geoFenceId = it.asJsonObject["id"].asLong,
                        name = it.asJsonObject["n"].asString,
                        color = it.asJsonObject["c"].asInt,
                        area = it.asJsonObject["ar"].asDouble,
                        minVisibleZoom = it.asJsonObject["min"].asInt + 1,
                        maxVisibleZoom = it.asJsonObject["max"].asInt + 1,
                        perimeter = it.asJsonObject["pr"].asDouble
                    )

                    // The "p" key is optional. When it is absent, points keeps whatever default
                    // GeoFenceDetailsData gives it.
                    if (it.asJsonObject.has("p")) {
                        val points = mutableListOf<GeoFencePointData>()
                        // Each point object must carry "x", "y" and "r", because these keys are
                        // read without a has check.
                        it.asJsonObject["p"].asJsonArray.forEach {
                            points.add(
                                GeoFencePointData(
                                    x = it.asJsonObject["x"].asDouble,
                                    y = it.asJsonObject["y"].asDouble,
                                    radius = it.asJsonObject["r"].asLong
                                )
                            )
                        }
                        geoFence.points = points
                    }
                    geoFence.flags = it.asJsonObject["f"].asInt
                    geoFence.type = it.asJsonObject["t"].asInt
                    geoFence.wParam = it.asJsonObject["w"].asLong

                    geoFence
                } else {
                    null
                }

            // Null marks a skipped entry, so only records with every required key reach the
            // result.
            geoFence?.let { result.add(it) }
        }
        return ApiResult(result)
    }
}
