/*
 * Saves a unit's flattened camera settings through ItemFileIntervalsSaver when the video settings
 * screen goes away. A failure is only logged, and success needs no action.
 */
package lannenia

import app.failure.Failure
import app.usecase.Either
import javax.inject.Inject
import app.styleable.Logger2
import app.mvp.BasePresenter
import app.video.ItemFileIntervalsSaver

class VideoSettingsPresenter @Inject constructor(
    private val updateVideoSettings: ItemFileIntervalsSaver
) : BasePresenter<CameraSelectionView>(),
    CameraSettingsPresenter {

    override fun showCameras(unitId: Long, videoSettings: List<Triple<Int, Int, String>>) {
        updateVideoSettings
            .withArgs(unitId, videoSettings)
            .execute { handleUpdateResult(it) }
    }

    private fun handleUpdateResult(it: Either<Failure, Unit>) {
        // Both outcomes are handled by the two functions passed to fold.
        it.fold(this::onUpdateFailed, this::onUpdateSucceeded)
    }

    private fun onUpdateFailed(it: Failure) {
        Logger2.log("handle error while update video settings")
    }

    private fun onUpdateSucceeded(it: Unit) {
    }
}
