/*
 * Routes a batch of item events to per-type handlers and builds one SessionData2 from what they
 * gather. Each event's item id is looked up in the session id sets to pick its ObjectType. Unit
 * groups go to ItemEventCollector, units to ItemEventProcessor, resources to ResourceItemParser
 * and users to UserEventProcessor. An event whose id is in no set is read as account feature data.
 * After the loop, processEvents reads every handler's state, and because the handlers are fields,
 * the group collector's lists keep growing across calls on the same dispatcher.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.UserServicesData
import com.jalberix.wialon.remote.model.ItemEvent
import com.jalberix.wialon.remote.parser.FeaturesParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.access2.ObjectType
import app.sync2.SessionData2

class ItemEventDispatcher(
    private val sessionIds: Map<ObjectType, Set<Long>>,
    private var serverTime: Long,
    private val gson: Gson
) {

    /**
     * Lazy creation defers building each handler until first use, but building the result at the
     * end touches them all.
     */
    private val unitGroupCollector: ItemEventCollector by lazy { ItemEventCollector(gson) }
    private val resourceHandler: ResourceItemParser by lazy { ResourceItemParser(gson) }
    private val unitHandler: ItemEventProcessor by lazy { ItemEventProcessor(gson) }
    private val userHandler: UserEventProcessor by lazy { UserEventProcessor(gson) }

    fun processEvents(events: List<ItemEvent>, endpoint: String): SessionData2 {
        var servicesData: UserServicesData? = null

        events.forEach { itemEvent ->
            val id = itemEvent.itemId

            when (findItemType(itemEvent)) {
                ObjectType.AVL_UNIT_GROUP -> dispatchUnitGroupEvent(itemEvent)
                ObjectType.AVL_UNIT -> dispatchUnitEvent(itemEvent, endpoint)
                // Resource and user events must carry a JSON object as data, or the forced cast
                // throws.
                ObjectType.AVL_RESOURCE -> dispatchResourceEvent(id, itemEvent.data!!.asJsonObject)
                ObjectType.USER -> dispatchUserEvent(id, itemEvent.data!!.asJsonObject)
                // Events of items outside the session carry the account features
                else -> servicesData = parseServicesData(itemEvent)
            }
        }

        return SessionData2(
            userHandler.user,
            resourceHandler.getResourceData(),
            unitHandler.units,
            serverTime,
            unitHandler.deletedIds,
            unitGroupCollector.getDeletedItemIds(),
            unitGroupCollector.getGroups(),
            servicesData
        )
    }

    // Type of the first session item set that contains the event's item
    private fun findItemType(event: ItemEvent): ObjectType? {
        // An id present in several sets takes the type of whichever entry the map yields first,
        // and no match gives null.
        return sessionIds.entries.find { (_, ids) -> event.itemId in ids }?.key
    }

    private fun dispatchUnitGroupEvent(event: ItemEvent) {
        unitGroupCollector.collect(event)
    }

    private fun dispatchUnitEvent(event: ItemEvent, fieldMode: String) {
        unitHandler.handleEvent(event, fieldMode)
    }

    private fun dispatchResourceEvent(id: Long, data: JsonObject) {
        resourceHandler.applyUpdates(id, data)
    }

    private fun dispatchUserEvent(id: Long, data: JsonObject) {
        userHandler.handleEvent(id, data)
    }

    private fun parseServicesData(event: ItemEvent): UserServicesData? {
        return event.data?.let { eventData ->
            if (eventData.isJsonObject) {
                val features = FeaturesParser.parseFeatures(
                    Gson(),
                    eventData.asJsonObject
                )
                // Features missing either isUnlim or allowedServices are dropped as incomplete.
                if (features.isUnlim != null && features.allowedServices != null) {
                    features.toUserServicesData()
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
