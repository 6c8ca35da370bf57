/*
 * Wraps one batch of unit states, whose list may itself be null.
 */
package app.sync2

import com.jalberix.wialon.data.model.item.UnitState

class UnitStates(
    val states: List<UnitState>?
)
