/*
 * Builds the marker kinds a user can pick from, each with a label and an icon. The list is then
 * ordered by the label's localised text instead of the order the rows are added. The Context is
 * used only to resolve labels for sorting, and the returned models still hold resource IDs. IMAGES
 * and VIDEO are never added here.
 */
package app.track2

import android.content.Context
import app.prefs.ViewState
import app.track2.TrackEventMarker.CHARGES
import app.track2.TrackEventMarker.FUEL_DRAINS
import app.track2.TrackEventMarker.FUEL_FILLING
import app.track2.TrackEventMarker.PARKING
import app.track2.TrackEventMarker.REGISTERED_EVENTS
import app.track2.TrackEventMarker.SPEEDING
import app.usecase.NaturalOrderComparator
import com.jalberix.wialon_local_1504.R

fun createMarkers(context: Context): List<TrackEventMarkerUiModel> {
    val markers = mutableListOf<TrackEventMarkerUiModel>().apply {
        add(TrackEventMarkerUiModel(R.string.fuel_drains,
                R.drawable.ic_track_fuel_drains,
                FUEL_DRAINS))
        add(TrackEventMarkerUiModel(R.string.event_text_fueling,
                R.drawable.ic_track_fuel_filling,
                FUEL_FILLING))
        add(TrackEventMarkerUiModel(R.string.registered_events,
                R.drawable.ic_track_ring,
                REGISTERED_EVENTS))
        add(TrackEventMarkerUiModel(R.string.speedings,
                R.drawable.ic_track_speeding,
                SPEEDING))
        add(TrackEventMarkerUiModel(R.string.parkings,
                R.drawable.ic_track_parking,
                PARKING))
        // ViewState.isSyncing is checked on every call, so CHARGES appears only while it returns
        // true.
        if (ViewState.isSyncing) {
            add(TrackEventMarkerUiModel(R.string.battery_charge,
                    R.drawable.ic_track_charging,
                    CHARGES))
        }
    }
    // Each model is paired with its resolved string so that the comparator works on the displayed
    // text. Because of this, the final order can differ between locales. A fresh
    // NaturalOrderComparator is created for every comparison. The last map drops the strings
    // again.
    return markers.map { context.getString(it.stringResource) to it }
            .sortedWith { first, second -> NaturalOrderComparator().compare(first.first, second.first) }
            .map { it.second }
}
