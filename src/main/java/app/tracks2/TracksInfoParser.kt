/*
 * Turns one JSON element from the batched create-layer call into a TracksInfo, or into an error
 * result. A server error found by ErrorParser is passed through first. Otherwise every field is
 * read strictly, and a missing field, a wrong type or a null element throws inside the try. Any
 * such throw prints the stack trace and yields ApiResult(Error()).
 */
package app.tracks2

import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.TracksInfo
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.remote.model.Error
import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser

class TracksInfoParser : ResponseParser<TracksInfo>() {

    override fun parseElement(element: JsonElement?): ApiResult<TracksInfo> {
        val result = ErrorParser.parseError(element)
        if (result != null) {
            return ApiResult(result)
        } else {
            try {
                val jsonObject = element!!.asJsonObject

                val name = jsonObject.get("name").asString

                // bounds must hold at least four numbers, in the order min lon, min lat, max lon,
                // max lat.
                val bounds = jsonObject.get("bounds").asJsonArray
                val minLon = bounds.get(0).asDouble
                val minLat = bounds.get(1).asDouble
                val maxLon = bounds.get(2).asDouble
                val maxLat = bounds.get(3).asDouble

                // Only the first entry of units is read; an empty array throws and ends in the
                // error result.
                val rootUnit = jsonObject.get("units").asJsonArray.get(0).asJsonObject
                val msg = rootUnit.get("msgs").asJsonObject
                val msgCount = msg.get("count").asInt
                // Point takes time, lat and lon in that order, for both the first and the last
                // message.
                val firstPoint = Point(
                    msg.get("first").asJsonObject.get("time").asLong,
                    msg.get("first").asJsonObject.get("lat").asDouble,
                    msg.get("first").asJsonObject.get("lon").asDouble)
                val endPoint = Point(
                    msg.get("last").asJsonObject.get("time").asLong,
                    msg.get("last").asJsonObject.get("lat").asDouble,
                    msg.get("last").asJsonObject.get("lon").asDouble)
                val mileage = rootUnit.get("mileage").asDouble
                val maxSpeed = rootUnit.get("max_speed").asInt

                return ApiResult(TracksInfo(name, minLon, minLat, maxLon, maxLat, msgCount, firstPoint, endPoint, mileage, maxSpeed))
            } catch (exception: Exception) {
                exception.printStackTrace()
                return ApiResult(Error())
            }
        }
    }
}
