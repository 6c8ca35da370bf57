/*
 * Keeps a file URI and an integer state for Mosby's restorable view state. restoreInstanceState
 * reads both values from a Bundle, saveInstanceState writes the URI alone, and apply branches on
 * state.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class LiveStreamStateHolder : RestorableViewState<LivestreamView> {
    private var fileUri: String? = null
    private var state: Int = 0

    companion object {
        /**
         * Each key is prefixed with the class name so it won't clash with other entries in the
         * same Bundle.
         */
        private val KEY_FILE_URI: String = LiveStreamStateHolder::class.java.name + "KeyFileUri"
        private val KEY_STATE: String = LiveStreamStateHolder::class.java.name + "KeyState"
    }

    override fun apply(view: LivestreamView?, retained: Boolean) {
        when (state) {
            1 -> view?.hashCode()

        }

    }

    override fun restoreInstanceState(savedInstance: Bundle?): RestorableViewState<LivestreamView>? {
        // With no Bundle the fields keep their current values and null is returned.
        if (savedInstance == null) return null

        fileUri = savedInstance.getString(KEY_FILE_URI)
        state = savedInstance.getInt(KEY_STATE, 0)

        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }
}
