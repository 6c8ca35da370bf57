/*
 * Pushes a single subscription toggle, or unit settings changes split into added, removed and
 * updated id lists.
 */
package app.gateway

interface SubscriptionSync {
    fun syncSubscription(unitId: Long, name: String, enabled: Boolean)
    fun syncUnitSettings(unitId: Long, addedIds: List<Long>, removedIds: List<Long>, updatedIds: List<Long>, mode: Int, name: String)
}
