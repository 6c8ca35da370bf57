package notifications

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.notifications.ui.NotificationFilterFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import video.playbackOfYesterday

/**
 * The event-type filter's other use as the code has it: on the video playback screen, a cut's
 * save offers the types (NotificationFilterFragment in its playback mode), and the type chosen there
 * is the one the saved file carries at the video service, the type the files tab's filter then keeps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class PlaybackSaveFilterTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun aSavedCutCarriesTheTypeChosenInTheFilter() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        val van = fleet.units[2003]!!
        val playback = app.playbackOfYesterday(van).first
        app.pump(40)

        // a cut, then its save: the filter lists the types
        playback.view!!.findViewById<View>(R.id.cutIcon)!!.performClick()
        app.pump()
        playback.view!!.findViewById<View>(R.id.saveIcon)!!.performClick()
        val filter = app.waitFor { app.top as? NotificationFilterFragment<*> }
        val types = app.waitFor { filter.view?.findViewById<RadioGroup>(R.id.radioGroup)?.takeIf { it.childCount > 2 } }
        val chosen = types.getChildAt(2) as RadioButton
        types.check(chosen.id)
        val filesBefore = synchronized(fleet) { van.videoFiles.size }
        filter.view!!.findViewById<View>(R.id.saveButton)!!.performClick()

        val saved = app.waitFor(30) { synchronized(fleet) { van.videoFiles.drop(filesBefore).singleOrNull()?.deepCopy() } }
        assertEquals(chosen.tag, saved.getAsJsonObject("tags")["type"].asString)
        assertEquals(2, saved.getAsJsonObject("tags")["cha_n"].asInt)
    }
}
