/*
 * Each value ties one kind of track event marker to a marker icon, a background drawable and two
 * colours, fromMs and toMs. findByState turns an Event state constant into one of these values.
 * FUEL_DRAINS and SPEEDING are the only values that use the alarm background and the alarm
 * colours. IMAGES and VIDEO have no state mapped to them, so a caller can get them only by naming
 * them directly.
 */
package app.track2

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon_local_1504.R
import theme.AppColorDefaults

/**
 * The constructor parameters are fixed per constant. CHARGES reuses the filling colours, and
 * several constants share the normal 32 background.
 */
enum class TrackEventMarker(@DrawableRes val markerRes: Int,
                            @DrawableRes val backgroundRes: Int,
                            val fromMs: Color,
                            val toMs: Color) {
    FUEL_DRAINS(markerRes = R.drawable.ic_track_marker_fuel_theft,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32,
            fromMs = AppColorDefaults.alarmColorFrom,
            toMs = AppColorDefaults.alarmColorTo),
    FUEL_FILLING(markerRes = R.drawable.ic_track_marker_fuel_filling,
            backgroundRes = R.drawable.ic_track_background_event_normal_32,
            fromMs = AppColorDefaults.fillingColorFrom,
            toMs = AppColorDefaults.fillingColorTo),
    CHARGES(markerRes = R.drawable.ic_track_marker_charge,
            backgroundRes = R.drawable.ic_track_background_event_normal_32,
            fromMs = AppColorDefaults.fillingColorFrom,
            toMs = AppColorDefaults.fillingColorTo),
    REGISTERED_EVENTS(markerRes = R.drawable.ic_track_marker_registered_events,
            backgroundRes = R.drawable.ic_track_background_event_normal_32,
            fromMs = AppColorDefaults.eventColorFrom,
            toMs = AppColorDefaults.eventColorTo),
    SPEEDING(markerRes = R.drawable.ic_track_marker_spiding,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32,
            fromMs = AppColorDefaults.alarmColorFrom,
            toMs = AppColorDefaults.alarmColorTo),
    PARKING(markerRes = R.drawable.ic_track_marker_parking,
            backgroundRes = R.drawable.ic_track_background_event_normal_32,
            fromMs = AppColorDefaults.eventColorFrom,
            toMs = AppColorDefaults.eventColorTo),
    IMAGES(markerRes = R.drawable.ic_track_marker_images,
            backgroundRes = R.drawable.ic_track_background_event_normal_32,
            fromMs = AppColorDefaults.eventColorFrom,
            toMs = AppColorDefaults.eventColorTo),
    VIDEO(markerRes = R.drawable.ic_track_marker_video,
            backgroundRes = R.drawable.ic_track_background_event_normal_32,
            fromMs = AppColorDefaults.eventColorFrom,
            toMs = AppColorDefaults.eventColorTo);

    companion object {
        /**
         * This is an exact match on the state constant. Any other state returns null, so callers
         * must handle a missing marker; for example, a state outside the six listed cases gives no
         * marker at all.
         */
        fun findByState(state: Int): TrackEventMarker? {
            return when (state) {
                Event.STATE_THEFT -> FUEL_DRAINS
                Event.STATE_LLS -> FUEL_FILLING
                Event.STATE_REGISTERED_EVENT -> REGISTERED_EVENTS
                Event.STATE_SPEEDING -> SPEEDING
                Event.STATE_PARKING -> PARKING
                Event.STATE_CHARGE -> CHARGES
                else -> null
            }
        }
    }
}
