/*
 * Bundles one unit event with its marker and an optional trigger that describes it.
 */
package app.track2

import com.jalberix.wialon.domain.entities.UnitEvent

data class TrackEventUiModel(val unitEvent: UnitEvent,
                             val eventMarker: TrackEventMarker,
                             val registeredEventMarker: TrackEventTrigger?)
