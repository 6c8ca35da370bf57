package com.jalberix.wialon.remote.item

import com.jalberix.wialon.remote.model.ItemEvent
import ji.c_2

/**
 * One batch of item events together with the units update that came with it.
 */
class ItemEventsResponse(
    @c_2("tm") val serverTime: Long,
    @c_2("events") val events: List<ItemEvent>,
    @c_2("units_update") val unitsStates: UnitStatesResponse
)
