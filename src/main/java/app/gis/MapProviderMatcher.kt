package app.gis

import iu.s_2

object MapProviderMatcher {

    /**
     * Patterns are checked top to bottom and the first match wins. A name matching several
     * patterns gets the earliest provider. It returns "" when nothing matches.
     */
    fun detectProvider(name: String): String {
        return when {
            s_2.Z(name, "g.amap", false, 2, null) -> "amap"
            s_2.Z(name, "map_arcgis", false, 2, null) -> "arcgis"
            s_2.Z(name, "map_google", false, 2, null) -> "google"
            s_2.Z(name, "g.here", false, 2, null) -> "here"
            s_2.Z(name, "map_yandex", false, 2, null) -> "yandex"
            s_2.Z(name, "map_w3w", false, 2, null) -> "w3w"
            s_2.Z(name, "map_webgis", false, 2, null) -> "webgis"
            s_2.Z(name, "map_visicom", false, 2, null) -> "visicom"
            s_2.Z(name, "g.mapbox", false, 2, null) -> "mapbox"
            s_2.Z(name, "g.namaa", false, 2, null) -> "namaa"
            s_2.Z(name, "map_luxena", false, 2, null) -> "luxena"
            else -> ""
        }
    }

    /**
     * This recognizes only three providers. Every other name, including ones detectProvider knows,
     * yields "".
     */
    fun detectLegacyProvider(name: String): String {
        return when {
            s_2.Z(name, "map_google", false, 2, null) -> "google"
            s_2.Z(name, "map_yandex", false, 2, null) -> "yandex"
            s_2.Z(name, "map_webgis", false, 2, null) -> "webgis"
            else -> ""
        }
    }
}
