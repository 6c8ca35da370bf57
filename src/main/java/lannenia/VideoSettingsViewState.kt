/*
 * Keeps no saved data for the video settings screen. Restoring returns this instance when a bundle
 * exists and null otherwise, and saving writes nothing.
 */
package lannenia

import android.os.Bundle
import app.viewstate.ViewState

class VideoSettingsViewState : ViewState<CameraSelectionView> {

    //region Initialization
    private var state = VideoSettingsViewState.Companion.VIEW_STATE_UNKNOWN

    override fun restoreInstanceState(savedInstanceState: Bundle?): ViewState<CameraSelectionView>? {
        savedInstanceState ?: return null

        return this
    }

    override fun saveInstanceState(outState: Bundle) {
        // nothing to do
    }
    //endregion

    //region ViewState
    override fun apply(view: CameraSelectionView?, isInitial: Boolean) {
        // state is never assigned anything but VIEW_STATE_UNKNOWN, so applying always calls
        // refresh on a non-null view.
        if (state == VideoSettingsViewState.Companion.VIEW_STATE_UNKNOWN && view != null) {
            view.refresh()
        }
    }
    //endregion

    companion object {
        private const val VIEW_STATE_UNKNOWN = 0
        private val KEY_STATE = VideoSettingsViewState::class.java.getName() + "KeyState"
    }
}
