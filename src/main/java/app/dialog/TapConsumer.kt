package app.dialog

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap consumer that prevents tapping the dialog from dismissing it.
 *
 * Otherwise tap passes through to the background that dismisses the dialog on click.
 */
internal class TapConsumer : PointerInputEventHandler {
    /**
     * Tap detection consumes the pointer events even though the tap itself does nothing.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                // Intentionally ignore.
            }
        )
    }

    companion object {
        /**
         * The handler holds no state, so one shared instance serves every dialog.
         */
        val Instance = TapConsumer()
    }
}
