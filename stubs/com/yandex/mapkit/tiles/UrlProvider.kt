// Stand-in for com.yandex.mapkit.tiles.UrlProvider (Yandex MapKit is not served); see
// MapKitFactory.kt.
package com.yandex.mapkit.tiles

import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version

interface UrlProvider {
    fun formatUrl(tileId: TileId, version: Version, params: Map<String, String>): String
}
