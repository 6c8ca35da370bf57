/*
 * Saves and restores a file URI and an integer state for the video timeline view, under keys
 * prefixed with the class name.
 */
package app.playback

import android.os.Bundle
import app.viewstate.ViewState

class PlaybackStateRestorer: ViewState<VideoTimelineView> {

    private val KEY_FILE_URI = PlaybackStateRestorer::class.java.name + "KeyFileUri"
    private val KEY_STATE = PlaybackStateRestorer::class.java.name + "KeyState"

    private var fileUri: String? = null
    private var state = 0

    override fun restoreInstanceState(bundle: Bundle?): ViewState<VideoTimelineView>? {
        // A null bundle returns null, meaning there is nothing to restore, and a missing state key
        // reads as 0.
        if (bundle == null) return null

        fileUri = bundle.getString(KEY_FILE_URI)
        state = bundle.getInt(KEY_STATE, 0)
        return this
    }

    override fun saveInstanceState(outState: Bundle) {
        outState.putString(KEY_FILE_URI, fileUri)
        outState.putInt(KEY_STATE, state)
    }

    override fun apply(view: VideoTimelineView?, restored: Boolean) {
        // Nothing happens unless the restored state is 1.
        if (state != 1) {
            return
        }else{
            view?.hashCode()
        }
    }

}
