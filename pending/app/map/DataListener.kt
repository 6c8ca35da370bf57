package app.map

import app.markers.UnitMarker

/**
 * Delivers exactly one UnitMarker per call, never a list.
 */
interface DataListener {
    fun onData(unitMarker: UnitMarker)
}
