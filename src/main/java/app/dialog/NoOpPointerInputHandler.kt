package app.dialog

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows taps on the dialog body so they don't reach the dismissing background.
internal object NoOpPointerInputHandler : PointerInputEventHandler {

    /**
     * detectTapGestures consumes the tap itself, so the handler body can stay empty.
     */
    override suspend operator fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { consumeEvent(it) })
    }

    private fun consumeEvent(e: Offset) {}
}
