package video

import android.os.Parcel
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.notifications.ui.NotificationFilterFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.presentation.video.pelveto.files.FilesFragment
import com.jalberix.wialon.presentation.video.pelveto.files.VideoFilesFragment
import com.jalberix.wialon.presentation.video.pelveto.files.VideoFilesFullScreenController
import com.jalberix.wialon.presentation.support.views.video.videofiles.VideoFilesView
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.pickDay

/**
 * The files tab lists the unit's video files of the last 30 days, newest first, one row per
 * event (its cameras' files together); the tag filter keeps one event type; a row opens its files
 * in the player. Full screen made again from its saved state (process restored) plays the same file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class VideoFilesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun filesTabListsFiltersAndPlaysTheUnitsFiles() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        val van = fleet.units[2003]!!
        // Two speeding events, recorded by both cameras
        val speeding = listOf(fleet.now() - 30, fleet.now() - 40000)
        for (t in speeding) for (ch in 1..2) van.videoFiles += fleet.videoFile(2003, ch, t, 30, "speed", 0, "Speeding")
        app.launchActivity().signIn()

        val files = app.openVideoUnit("Van 03 Vito").selectTab(app, "Files", FilesFragment::class.java)
        val list = files.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!
        // One row per event (its cameras' files together), newest first: the last speeding first
        val events = van.videoFiles.map { it.getAsJsonObject("tags") }.filter { it["start_time"].asLong <= fleet.now() }.distinctBy { it["event_time"].asLong }
        app.waitFor(30) { list.adapter!!.itemCount.takeIf { it == events.size } }
        app.waitFor { rows(list).firstOrNull()?.takeIf { it == "Speeding|Speed" } }

        // Three days back the unit recorded nothing: the tab says so; the month brings the files back
        val calendar = files.view!!.findViewById<RecyclerView>(R.id.calendarVideoFiles)!!
        val empty = files.view!!.findViewById<TextView>(R.id.noFilesTextView)!!
        app.pickDay(calendar, 5, 30) { empty.takeIf { it.visibility == View.VISIBLE && list.adapter!!.itemCount == 0 } }
        assertEquals("No video files for this period", empty.text.toString())
        app.pickDay(calendar, 0, 30) { list.adapter!!.itemCount.takeIf { it == events.size } }

        // The tag filter keeps the speeding events
        files.view!!.findViewById<TextView>(R.id.tagsButton)!!.performClick()
        val filter = app.waitFor { app.top as? NotificationFilterFragment<*> }
        val group = filter.view!!.findViewById<RadioGroup>(R.id.radioGroup)!!
        group.check((0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.tag == "speed" }.id)
        filter.view!!.findViewById<TextView>(R.id.saveButton)!!.performClick()
        app.waitFor { rows(list).takeIf { it == listOf("Speeding|Speed", "Speeding|Speed") } }
        app.waitFor { files.view!!.findViewById<TextView>(R.id.tagsButton)!!.text.toString().takeIf { it == "Speed" } }

        // The newest opens in the player with both cameras' files at their URLs
        list.getChildAt(0).performClick()
        val player = app.waitFor { app.top as? VideoFilesFragment }
        val grid = player.view!!.findViewById<RecyclerView>(R.id.videoFilesRecycler)!!
        val urls = van.videoFiles.filter { it.getAsJsonObject("tags")["event_time"].asLong == speeding[0] + 15 }.map { "${app.server.url}/v1/files/${it["id"].asString}" }
        val cams = app.waitFor { (0 until grid.childCount).map { grid.getChildAt(it) as VideoFilesView }.takeIf { it.size == 2 } }
        assertEquals(urls.toSet(), cams.map { it.streamLink }.toSet())
        assertEquals(setOf("Road", "Cabin"), cams.flatMap { texts(it) }.filter { it == "Road" || it == "Cabin" }.toSet())

        // Full screen plays the camera's file
        app.waitFor { cams.none { it.state == BaseVideoView.PlayerState.LOADING }.takeIf { it } }
        val road = cams.first { "Road" in texts(it) }
        val roadUrl = road.streamLink ?: urls.first { "-1-" in it }
        doubleTap(road)
        val full = app.waitFor { app.top as? VideoFilesFullScreenController }
        app.waitFor { full.view?.findViewById<PlayerView>(R.id.playerView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { it == roadUrl } }

        // Made again from its saved state, as after the app's process was restored: it plays the same file
        Controller::class.java.getDeclaredMethod("saveInstanceState").apply { isAccessible = true }.invoke(full)
        val saved = Parcel.obtain().run { writeBundle(full.args); setDataPosition(0); readBundle(VideoFilesFullScreenController::class.java.classLoader)!! }
        val restored = VideoFilesFullScreenController(saved)
        full.router.pushController(RouterTransaction.with(restored))
        app.waitFor { restored.view?.findViewById<PlayerView>(R.id.playerView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { it == roadUrl } }
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .map { it.findViewById<TextView>(R.id.nameText)!!.text.toString() + "|" + it.findViewById<TextView>(R.id.typeText)!!.text }
}
