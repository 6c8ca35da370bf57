/*
 * Maps a name to a short provider key by substring match. Checks run top to bottom and the first
 * match wins. A name that matches nothing gives an empty string.
 */
package app.gis

object MapProviderMatcher {

    fun detectProvider(name: String): String {
        return when {
            name.contains("g.amap") -> "amap"
            name.contains("map_arcgis") -> "arcgis"
            name.contains("map_google") -> "google"
            name.contains("g.here") -> "here"
            name.contains("map_yandex") -> "yandex"
            name.contains("map_w3w") -> "w3w"
            name.contains("map_webgis") -> "webgis"
            name.contains("map_visicom") -> "visicom"
            name.contains("g.mapbox") -> "mapbox"
            name.contains("g.namaa") -> "namaa"
            name.contains("map_luxena") -> "luxena"
            else -> ""
        }
    }

    /**
     * Recognises only the google, yandex and webgis markers. GisRepository checks the result
     * against the session's provider list.
     */
    fun detectLegacyProvider(name: String): String {
        return when {
            name.contains("map_google") -> "google"
            name.contains("map_yandex") -> "yandex"
            name.contains("map_webgis") -> "webgis"
            else -> ""
        }
    }
}
