package app.ui.button

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.touchComposeText

/** The app's button, recomposed with a new onClick, calls that one at a tap. */
@RunWith(RobolectricTestRunner::class)
class AppButtonTest {

    @Test
    fun tapCallsTheOnClickOfTheLatestComposition() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var round by mutableStateOf(1)
        val taps = mutableListOf<Int>()
        activity.setContent {
            val shown = round
            AppButton(text = "Go $shown", onClick = { taps += shown })
        }
        fun pump() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        pump()
        round = 2
        pump()
        assertTrue(touchComposeText(activity.window.decorView, "GO 2"))
        pump()
        assertEquals(listOf(2), taps)
    }
}
