/*
 * Gson reply holding server time "tm", item events, and unit states under "units_update".
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.remote.model.ItemEvent
import com.google.gson.annotations.SerializedName

class ItemEventsResponse(
    @SerializedName("tm") val serverTime: Long,
    @SerializedName("events") val events: List<ItemEvent>,
    @SerializedName("units_update") val unitsStates: UnitStatesResponse
)
