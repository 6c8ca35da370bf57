/*
 * Keeps a file URI string and an integer state for a FileSelectionListener view across Bundle save
 * and restore. Restoring fills both fields and returns this saver. With no Bundle it returns null.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.os.Bundle
import app.viewstate.ViewState

class FileUriStateSaver : ViewState<FileSelectionListener> {

    private var fileUri: String? = null
    private var state: Int = 0

    /**
     * A null Bundle leaves the fields unchanged.
     */
    override fun restoreInstanceState(state: Bundle?): ViewState<FileSelectionListener>? =
        if (state != null) {
            fileUri = state.getString(fileUriKey)
            // The state falls back to 0 when the key is absent.
            this.state = state.getInt(stateKey, 0)
            this
        } else null

    override fun saveInstanceState(outState: Bundle) {
        outState.run { putString(fileUriKey, fileUri) }
    }

    override fun apply(view: FileSelectionListener?, viewAttached: Boolean) {
        if (state == 1) {
            view?.hashCode()
        }
    }

    companion object {
        /**
         * Both keys start with the class name, so they stay apart from other entries in a shared
         * Bundle.
         */
        private val fileUriKey = FileUriStateSaver::class.java.name + "KeyFileUri"
        private val stateKey = FileUriStateSaver::class.java.name + "KeyState"
    }

}
