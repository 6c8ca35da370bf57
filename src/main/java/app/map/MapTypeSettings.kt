package app.map

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Which map engine draws the map.
 */
class MapTypeSettings {

    companion object {

        /**
         * Google maps need Google Play services, VTM is used otherwise.
         */
        fun getMapType(context: Context): MapType {
            // 0 is ConnectionResult.SUCCESS. Any other status falls back to VTM.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
                return MapType.MAP_VTM
            }
            return MapType.MAP_GOOGLE
        }

        enum class MapType {
            MAP_GOOGLE,
            MAP_VTM,
            MAP_YANDEX
        }
    }
}
