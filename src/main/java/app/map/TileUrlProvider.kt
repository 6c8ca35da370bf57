/*
 * Builds tile URL templates for one MapLayerType and, through its companion, resolves, filters and
 * names layer ids. A caller joins getTileBaseUrl and getTilePath from the same instance; the path
 * keeps {X}, {Y}, {Z} or {G} placeholders that nothing here fills in. The companion reads
 * ViewState flags, the stored map type and resource arrays, so which layers are available and what
 * they are called can change while the app runs.
 */
package app.map

import android.content.Context
import android.content.res.Resources
import layers.MapLayerType
import app.map.MapTypeSettings.Companion.MapType
import app.prefs.ViewState
import com.jalberix.wialon_local_1504.R
import java.util.Locale

class TileUrlProvider(
    private val layer: MapLayerType
) {

    fun getTileBaseUrl(baseUrl: String): String {
        var language = Locale.getDefault().language
        val country = Locale.getDefault().country

        // The locale language becomes the hl value, and language az adds "&gl=AZ" while country MA
        // appends "&gl=MA". An ar_MA locale therefore yields "hl=ar&gl=MA", and az_MA carries both
        // gl parameters.
        if (language == "az") language = "$language&gl=AZ"
        if (country == "MA") language = "$language&gl=MA"

        // The Google layers and OSM ignore baseUrl, and only the two server layers build on it.
        // Any other layer, YANDEX for example, gets an empty string.
        return when (layer) {
            MapLayerType.GOOGLE_MAPS -> {
                "https://mt1.google.com/vt/lyrs=r&hl=$language"
            }
            MapLayerType.GOOGLE_MAPS_SATELLITE -> {
                "https://mt1.google.com/vt/lyrs=s&hl=$language"
            }
            MapLayerType.GOOGLE_MAPS_TERRAIN -> {
                "https://mt1.google.com/vt/lyrs=p&hl=$language"
            }
            MapLayerType.GOOGLE_MAPS_HYBRID -> {
                "https://mt1.google.com/vt/lyrs=y&hl=$language"
            }
            MapLayerType.JALBERIX_MAPS -> {
                baseUrl
            }
            MapLayerType.JALBERIX_RENDER -> {
                // Produces the same string as getAdfUrl, with the shared adfVersion placed right
                // after "/adfurl".
                baseUrl + "/adfurl" + adfVersion
            }
            MapLayerType.OSM -> {
                "https://a.tile.openstreetmap.org"
            }
            else -> ""
        }
    }

    /**
     * The Google paths start with "&" because their base URL already ends inside a query string.
     * The server layer adds a density derived from scale, the user id and the sid, and unlisted
     * layers return "".
     */
    fun getTilePath(sid: String, scale: Float, userId: Long): String = when (layer) {
        MapLayerType.GOOGLE_MAPS -> {
            "&x={X}&y={Y}&z={Z}"
        }
        MapLayerType.GOOGLE_MAPS_SATELLITE -> {
            "&x={X}&y={Y}&z={Z}"
        }
        MapLayerType.GOOGLE_MAPS_TERRAIN -> {
            "&x={X}&y={Y}&z={Z}"
        }
        MapLayerType.GOOGLE_MAPS_HYBRID -> {
            "&x={X}&y={Y}&z={Z}"
        }
        MapLayerType.JALBERIX_MAPS -> {
            val density = zoomToDensity(scale)
            "/gis_render/{X}_{Y}_{Z}/${userId}/tile.png?density=${density}&f=512&sid=$sid"
        }
        // This path uses {G} instead of {Z}, and it ignores scale and userId. It matches
        // getAvlRenderPath.
        MapLayerType.JALBERIX_RENDER -> {
            "/avl_render/{X}_{Y}_{G}/$sid.png"
        }
        MapLayerType.OSM -> {
            "/{Z}/{X}/{Y}.png"
        }
        else -> ""
    }

    /**
     * Picks a density step from 1 to 5 by the first bound the scale fits under: 1.5 gives 2, 2.5
     * gives 4, and anything above 4 drops back to 1.
     */
    private fun zoomToDensity(scale: Float): Int = when {
        scale <= 1f -> 1
        scale <= 1.5f -> 2
        scale <= 2f -> 3
        scale <= 3f -> 4
        scale <= 4f -> 5
        else -> 1
    }

    companion object {
        private var adfVersion = 1

        /**
         * A null id resolves to JALBERIX_MAPS. Ids 1..4, JALBERIX_MAPS and OSM pass through unchanged.
         * YANDEX passes only while ViewState.isDataAvailableWithSearch() is true. Any other id
         * falls back to the stored map type.
         */
        fun resolveLayer(layerId: Int?, context: Context): Int {

            val checkedTypeId = layerId ?: MapLayerType.JALBERIX_MAPS.id
            val isInBaseRange = checkedTypeId in 1..4
            val isDefaultLayer = checkedTypeId == MapLayerType.JALBERIX_MAPS.id
            val isOsm = checkedTypeId == MapLayerType.OSM.id
            val isYandex = checkedTypeId == MapLayerType.YANDEX.id

            // This runs before the pass-through test, so an unavailable YANDEX id returns the
            // default layer and never reaches the stored-map-type fallback.
            if (isYandex && !ViewState.isDataAvailableWithSearch) {
                return MapLayerType.JALBERIX_MAPS.id
            }

            if (isInBaseRange || isDefaultLayer || isOsm || isYandex && ViewState.isDataAvailableWithSearch) {
                return layerId ?: MapLayerType.JALBERIX_MAPS.id
            }

            // Unsupported layer: fall back according to the preferred map type
            val defaultMapId = MapTypeSettings.getMapType(context)

            // Only MAP_GOOGLE changes the fallback; every other stored type ends on the default
            // server layer.
            if (defaultMapId == MapType.MAP_GOOGLE) {
                return MapLayerType.GOOGLE_MAPS.id
            }

            return MapLayerType.JALBERIX_MAPS.id
        }

        /**
         * Unknown ids map to JALBERIX_MAPS instead of throwing.
         */
        fun fromId(id: Int): MapLayerType {
            val layer = MapLayerType.values().firstOrNull { it.id == id }
            if (layer != null) {
                return layer
            } else {
                return MapLayerType.JALBERIX_MAPS
            }
        }

        fun getAvailableLayers(resources: Resources): List<Int> {
            // Keeps the order of the resource array and drops YANDEX entries unless
            // ViewState.isDataAvailableWithSearch is true. Ids unknown to the enum stay in the
            // list, because fromId maps them to the default layer rather than to YANDEX.
            val layers = resources.getIntArray(R.array.google_maps_layers_entries)
            return layers.filter { layerId ->
                val layer = fromId(layerId)
                val isYandex = layer == MapLayerType.YANDEX
                !isYandex || ViewState.isDataAvailableWithSearch
            }
        }

        fun getMaxZoom(layer: MapLayerType): Int {
            // The Google layers and YANDEX allow zoom 20, while the server layer, OSM and every
            // other layer stop at 18.
            return when (layer) {
                MapLayerType.GOOGLE_MAPS -> {
                    20
                }
                MapLayerType.GOOGLE_MAPS_SATELLITE -> {
                    20
                }
                MapLayerType.GOOGLE_MAPS_TERRAIN -> {
                    20
                }
                MapLayerType.GOOGLE_MAPS_HYBRID -> {
                    20
                }
                MapLayerType.JALBERIX_MAPS -> {
                    18
                }
                MapLayerType.YANDEX -> {
                    20
                }
                MapLayerType.OSM -> {
                    18
                }
                else -> 18
            }
        }

        /**
         * Returns the same template that getTilePath gives for the render layer, with {G} where
         * the other layers use {Z}.
         */
        fun getAvlRenderPath(sid: String) = "/avl_render/{X}_{Y}_{G}/$sid.png"

        fun getAdfUrl(baseUrl: String) = "$baseUrl/adfurl$adfVersion"

        fun getLayerName(layerId: Int, resources: Resources): String {
            val layers = resources.getIntArray(R.array.google_maps_layers_entries)
            val names = resources.getStringArray(R.array.google_maps_layers_values)
            // Names are offset by one from layers, so the id at index i gets names[i - 1], and
            // index 3 reads names[2]. An id found at index 0, or missing so that indexOf gives -1,
            // returns "WebGIS".
            val idx = layers.indexOf(layerId)
            return when {
                idx <= 0 -> "WebGIS"
                // Entry 6 uses the stored name when one is set
                idx == 6 && ViewState.lastMessage.isNotEmpty() -> ViewState.lastMessage
                else -> names[idx - 1]
            }
        }
    }
}
