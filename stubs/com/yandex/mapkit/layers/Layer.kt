// Stand-ins for the tile layer types of Yandex MapKit (com.yandex.mapkit.layers; not served); see
// MapKitFactory.kt. A layer keeps its tile source settings; no tiles are fetched.
package com.yandex.mapkit.layers

import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.tiles.UrlProvider

enum class TileFormat { PNG, JPG }

class LayerOptions {
    var isCacheable = true
        private set
    var isVersionSupport = true
        private set

    fun setCacheable(cacheable: Boolean): LayerOptions = apply { isCacheable = cacheable }

    fun setVersionSupport(versionSupport: Boolean): LayerOptions = apply { isVersionSupport = versionSupport }
}

class TileDataSourceBuilder {
    var tileFormat: TileFormat? = null
        private set
    var tileUrlProvider: UrlProvider? = null
        private set
    var projection: Projection? = null
        private set
    var imageUrlProvider: DefaultImageUrlProvider? = null
        private set

    fun setTileFormat(format: TileFormat) {
        tileFormat = format
    }

    fun setTileUrlProvider(provider: UrlProvider) {
        tileUrlProvider = provider
    }

    fun setProjection(projection: Projection) {
        this.projection = projection
    }

    fun setImageUrlProvider(provider: DefaultImageUrlProvider) {
        imageUrlProvider = provider
    }
}

fun interface CreateTileDataSource {
    fun createTileDataSource(builder: TileDataSourceBuilder)
}

class DataSourceLayer {
    var isCleared = false
        private set

    /**
     * This only sets the flag, because no tiles are cached here, unlike MapKit, which discards the
     * layer's cached tiles.
     */
    fun clear() {
        isCleared = true
    }
}

class Layer internal constructor(
    val layerId: String,
    val options: LayerOptions,
    val dataSource: TileDataSourceBuilder,
    private val onRemove: (Layer) -> Unit
) {
    private val dataSourceLayer = DataSourceLayer()

    var isValid = true
        private set

    fun dataSourceLayer(): DataSourceLayer = dataSourceLayer

    fun remove() {
        if (isValid) {
            isValid = false
            onRemove(this)
        }
    }
}
