/*
 * Loads a unit's route for a time range by sending the item id and bounds as a JSON string to the
 * events endpoint, then decoding the polyline it returns into points.
 */
package com.jalberix.wialon.remote.events

import app.remote.EventsApi
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.item.Point
import app.point.PointSource
import app.network.ResponseUnwrapper
import ui.UrlHelper

class RoutePointsApi(
    private val eventsApi: EventsApi,
    private val urlHelper: UrlHelper,
) : ResponseUnwrapper(), PointSource {

    override fun loadPoints(itemId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point> {
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
        }
        // The unwrapped payload is passed straight to PolylineDecoder as the encoded route string.
        val encoded = unwrap(eventsApi.getEvents(urlHelper.apiUrl(), params.toString(), sid))
        return PolylineDecoder.decode(encoded)
    }
}
