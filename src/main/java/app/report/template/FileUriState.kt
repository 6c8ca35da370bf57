/*
 * Keeps a file URI string and a numeric state in the Android instance-state Bundle, so a PdfView
 * can be told to load that file again when the state is applied.
 */
package app.report.template

import android.os.Bundle
import app.viewstate.ViewState

class FileUriState : ViewState<PdfView> {

    companion object {
        private val KEY_FILE_URI = FileUriState::class.java.name + "KeyFileUri"
        private val KEY_STATE = FileUriState::class.java.name + "KeyState"
    }

    private var fileUri: String? = null
    private var state: Int = 0

    /**
     * Returns null when there is no bundle; a bundle without the state key leaves state at 0.
     */
    override fun restoreInstanceState(bundle: Bundle?): ViewState<PdfView>? {
        bundle ?: return null
        this.fileUri = bundle.getString(KEY_FILE_URI)
        this.state = bundle.getInt(KEY_STATE, 0)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }

    override fun apply(view: PdfView?, restored: Boolean) {
        when (state) {
            // The stored URI, which may still be null, is passed to loadFile as is.
            0 -> view?.loadFile(fileUri)
            1 -> view?.hashCode()
            else -> {}
        }
    }

    fun setFileUri(fileUri: String) {
        this.fileUri = fileUri
    }

}
