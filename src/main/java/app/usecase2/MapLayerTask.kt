/*
 * Applies the map layer and video quality values held from the last configure call to the
 * PlaybackController, and reports the layer choice to analytics. Each configure call overwrites
 * every stored value, so parameters left out reset to null. When both the layer and the quality
 * are null, invocation calls stopStreams instead.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class MapLayerTask(
    private val repository: PlaybackController,
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {
    private var mapLayerType: Int? = null
    private var showAdjustment: Boolean? = null
    private var videoQuality: Int? = null
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        mapLayerType?.run {
            repository.setMaxStreams(this)
            // Only codes 1 to 4 and 11 to 13 have a name. For example, 2 gives GOOGLE_SATELLITE
            // and a map_layer event, while 5 gives null and no events, though setMaxStreams still
            // received it.
            val value = when (this) {
                1 -> "GOOGLE_DEFAULTS"
                2 -> "GOOGLE_SATELLITE"
                3 -> "GOOGLE_TERRAIN"
                4 -> "GOOGLE_HYBRID"
                11 -> "JALBERIX_MAPS"
                12 -> "OPEN_STREET_MAP"
                13 -> "YANDEX"
                else -> null
            }
            if (value != null) {
                analyticsRepository.trackEvent(
                    AnalyticsEvent(
                        "map_layer",
                        "type",
                        value
                    )
                )
                // map_adjustment is tracked only alongside a named layer, so isPersonal = true
                // with code 5 sends nothing.
                if (showAdjustment == true)
                    analyticsRepository.trackEvent(
                        AnalyticsEvent(
                            "map_adjustment",
                            "settings_type",
                            "map-layer"
                        )
                    )
            }
        }
        videoQuality?.run { repository.setVideoQuality(this) }
        if (mapLayerType == null && videoQuality == null)
            repository.stopStreams()
        return toRight { }
    }

    fun configure(mapGoogleLayer: Int? = null,
                  streamMaxCount: Boolean? = null,
                  isPersonal: Boolean?= null,
                  mapVideoQuality: Int? = null
    ) = apply {
        this.mapLayerType = mapGoogleLayer
        this.showAdjustment = isPersonal
        this.videoQuality = mapVideoQuality
    }
}
