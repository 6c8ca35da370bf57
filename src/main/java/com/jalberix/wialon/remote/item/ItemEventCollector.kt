/*
 * Sorts item events into deleted item ids and unit-group memberships, which callers read back
 * through the two getters. A "d" event only records its item id. A "u" event whose data is an
 * object with a "u" array becomes a GroupData, and all other events are ignored. The lists only
 * grow, so repeated updates for one group are all kept.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.remote.model.ItemEvent
import com.google.gson.Gson

class ItemEventCollector(private val gson: Gson) {

    fun getDeletedItemIds(): List<Long> = deletedItemIds

    fun getGroups(): List<GroupData> = groups

    private val groups: MutableList<GroupData> = mutableListOf()
    private val deletedItemIds: MutableList<Long> = mutableListOf()

    fun collect(event: ItemEvent) {
        val eventType = event.type
        // A deletion needs no payload, so data is not inspected.
        if (eventType == "d") {
            this.deletedItemIds += event.itemId
            return
        }

        val eventData = event.data

        // An update carrying a "u" array lists the unit ids of the group
        if (eventType == "u" && eventData != null && eventData.isJsonObject && eventData.asJsonObject.has("u") && eventData.asJsonObject.get("u").isJsonArray) {
            // Example: itemId 7 with data {"u":[1,2]} yields GroupData(7, "", "", [1, 2]).
            groups.add(
                GroupData(
                    event.itemId,
                    "",
                    "",
                    eventData.asJsonObject.get("u").asJsonArray.map { it.asLong }
                )
            )
        }

    }

}
