package app.compose.debounce

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * Like clickable, but a click within delayInMs of the last accepted one is dropped, as
 * app.list.setOnDebouncedClickListener does for views.
 */
fun Modifier.debouncedClickable(delayInMs: Long = 600, onClick: () -> Unit): Modifier = composed {
    val lastClickedTime = remember { mutableLongStateOf(0L) }
    clickable {
        val clickTime = SystemClock.elapsedRealtime()
        if (clickTime - lastClickedTime.longValue >= delayInMs) {
            onClick()
            lastClickedTime.longValue = SystemClock.elapsedRealtime()
        }
    }
}
