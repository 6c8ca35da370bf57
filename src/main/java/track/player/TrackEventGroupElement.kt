package track.player

import app.track2.TrackEventUiModel

/**
 * Events of the timeline that lie close together, drawn as one marker at offsetInDp from the start
 * of their timeline element.
 */
class TrackEventGroupElement(val offsetInDp: Int) {
    val events = mutableListOf<TrackEventUiModel>()
}
