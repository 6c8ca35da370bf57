/*
 * Callback that receives one UnitMarker on each onData call from its caller.
 */
package app.map

import app.map.entities.UnitMarker

interface DataListener {
    fun onData(unitMarker: UnitMarker)
}
