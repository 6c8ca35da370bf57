/*
 * Presenter for that view, given camera entries for a request id.
 */
package lannenia

import app.mvp.BasePresenter2

interface CameraSettingsPresenter : BasePresenter2<CameraSelectionView> {
    fun showCameras(requestId: Long, cameras: List<Triple<Int, Int, String>>)
}
