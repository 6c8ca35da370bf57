/*
 * Immutable snapshot of the track setup screen: the chosen unit and time bounds, the marker
 * selection, loading and building flags and, once a track is built, its player parameters and card
 * configuration.
 */
package app.viewmodel.track

import app.track2.IntervalSelectionProperties
import app.track2.TrackEventMarker
import app.track2.TrackPlayerParameters
import app.track2.UnitUiModel
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain

/**
 * The defaults describe a fresh screen: not loading or building, events allowed, no unit or time
 * bounds, and an empty marker selection.
 */
data class TrackSetupUiState(
    val loading: Boolean = false,
    val unit: UnitUiModel? = null,
    val allowEvents: Boolean = true,
    val serverTime: ServerTime? = null,
    val fromInMs: Long? = null,
    val toInMs: Long? = null,
    val intervalSelectionProperties: IntervalSelectionProperties? = null,
    val areAllTrackEventMarkersSelected: Boolean? = false,
    val selectedTrackEventMarkers: Set<TrackEventMarker> = emptySet(),
    val trackBuilding: Boolean = false,
    val trackPlayerParameters: TrackPlayerParameters? = null,
    val trackCardConfiguration: TrackCardConfigurationDomain? = null
)
