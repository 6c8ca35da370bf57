/*
 * Wraps the per-unit state map, keyed by unit id, that UnitStateMapper reads.
 */
package com.jalberix.wialon.remote.item

class UnitStatesResponse(
    unitsStates: Map<Long, com.jalberix.wialon.remote.model.UnitState>
) {
    val states = unitsStates
}
