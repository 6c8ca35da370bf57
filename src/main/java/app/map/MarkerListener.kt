/*
 * Callback handed a UnitMarker; MapListener.addMarkerListener registers one for marker events.
 */
package app.map

import app.map.entities.UnitMarker

interface MarkerListener {
    fun onMarkerEvent(marker: UnitMarker)
}
