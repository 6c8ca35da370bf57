/*
 * Three outcomes of building a track: nothing built yet, a failure, or success carrying the player
 * parameters and card configuration together.
 */
package app.viewmodel.track

import app.track2.TrackPlayerParameters
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain

sealed interface TrackBuildState {

    data object NoData : TrackBuildState

    data object BuildError : TrackBuildState

    data class BuildSuccess(
        val trackPlayerParameters: TrackPlayerParameters,
        val trackCardConfiguration: TrackCardConfigurationDomain
    ) : TrackBuildState

}
