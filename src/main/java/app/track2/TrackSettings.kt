/*
 * Track settings: optional unit, optional millisecond interval ends, and a set of event markers.
 */
package app.track2

data class TrackSettings(val unit: UnitUiModel?,
                                val fromInMs: Long?,
                                val toInMs: Long?,
                                val trackEventMarkers: Set<TrackEventMarker>)
