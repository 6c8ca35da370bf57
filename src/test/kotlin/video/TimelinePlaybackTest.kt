package video

import android.graphics.Rect
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.widget.CalendarView
import android.widget.SeekBar
import app.pelveto.UnitVideoFragment
import app.playback.DateTimePickerDialog
import app.playback.VideoTimelineFragment
import app.map.vtm.VtmMapController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.vtm.TextureMapView
import maps.unitMarkers
import androidx.media3.ui.PlayerView
import com.jalberix.wialon.presentation.video.pelveto.playback.SegmentsView
import com.jalberix.wialon.presentation.video.pelveto.playback.TimelineView
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.roundToInt
import org.junit.Assert.assertTrue
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.shownMessages
import app.playback.UnitVideoFragment as PlaybackScreen

/**
 * The playback tab asks the unit for its video timeline of the chosen day and camera; the
 * playback screen shows the intervals with video and, at a chosen time, plays that moment's stream. A day with no
 * recordings is told as such. The unit's map floats in a corner of the video, its marker where the unit was at the
 * chosen time; the footer's map icon hides and shows it, a drag moves it, its close button hides it. Made again from
 * its saved state, as after the app's process was restored, the screen shows the same recordings from the same time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class TimelinePlaybackTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun playbackTabRequestsTheDaysTimelineAndPlaysIt() {
        app = StartedApp.prepare()
        val van = app.server.fleet.units[2003]!!
        // Two cabin recordings of our own yesterday morning (the seeded ones cover only the last 24 hours)
        val morning = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00")).apply {
            timeInMillis = app.server.fleet.now() * 1000; add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0)
        }.timeInMillis / 1000
        for (t in listOf(morning, morning + 3600)) van.videoFiles += app.server.fleet.videoFile(2003, 2, t, 120, "manual", 1, "Cabin check")
        val (playback, yesterday) = app.playbackOfYesterday(van)

        // The timeline shows the cabin camera's recordings of that day
        val dayStart = yesterday.apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis / 1000
        val recorded = van.videoFiles.map { it.getAsJsonObject("tags") }.filter { it["cha_n"].asInt == 2 }
            .map { it["start_time"].asLong to it["start_time"].asLong + it["duration"].asLong }
            .filter { it.second > dayStart && it.first < dayStart + 86400 }.sortedBy { it.first }
        val timeline = playback.view!!.findViewById<TimelineView>(R.id.timelineView)!!
        val segments = timeline.findViewById<SegmentsView>(R.id.segmentsView)!!
        @Suppress("UNCHECKED_CAST")
        val shown = SegmentsView::class.java.getDeclaredField("segments").apply { isAccessible = true }.get(segments) as List<Pair<Long, Long>>
        assertEquals(recorded.map { (a, b) -> maxOf(a, dayStart) to minOf(b, dayStart + 86400 - 1) }, shown)

        // A time in the second recording, then play: the server's stream of that moment goes to the player
        val second = recorded[1].first + 20
        val bar = timeline.findViewById<SeekBar>(R.id.seekBar)!!
        bar.dragTo(((second - dayStart) * 100000.0 / (86400 - 1)).roundToInt())
        // The timeline hands the drag's end to the screen after its pause
        val chosen = PlaybackScreen::class.java.getDeclaredField("currentTime").apply { isAccessible = true }
        app.waitFor { (chosen.getLong(playback) in recorded[1].first..recorded[1].second).takeIf { it } }

        // The unit's map floats over the video, in its corner, the unit's marker where the van was at the chosen time
        val player = playback.view!!.findViewById<PlayerView>(R.id.videoView)!!
        val border = playback.view!!.findViewById<View>(R.id.mapBorder)!!
        val map = playback.view!!.findViewById<View>(R.id.mapContainer)!!
        fun View.onScreen() = IntArray(2).also { getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }
        assertTrue("${map.onScreen()} in ${player.onScreen()}", map.isShown && border.alpha == 1f && map.width > 0 && map.height > 0 && player.onScreen().contains(map.onScreen()))
        val vtm = app.waitFor { playback.childRouters.flatMap { it.backstack }.flatMap { it.controller.childRouters }.flatMap { it.backstack }.map { it.controller }.filterIsInstance<VtmMapController>().firstOrNull()?.view?.findViewById<TextureMapView>(R.id.mapView)?.mapDelegate }
        val at = timeline.currentTimeSec
        val was = app.server.fleet.messages(van, at - 60, at + 60).minBy { abs(it["t"].asLong - at) }["pos"].asJsonObject
        val marker = app.waitFor { unitMarkers(vtm).entries.singleOrNull { it.value == listOf(2003L) }?.key?.takeIf { abs(it.geoPoint.latitude - was["y"].asDouble) < 1e-5 } }
        assertEquals(was["y"].asDouble, marker.geoPoint.latitude, 2e-6)
        assertEquals(was["x"].asDouble, marker.geoPoint.longitude, 2e-6)
        // The map icon hides the map and shows it again; a drag to the left takes it, with its touch area, to the left corner
        val mapIcon = playback.view!!.findViewById<View>(R.id.mapIcon)!!
        mapIcon.performClick()
        app.waitFor { (border.visibility == View.INVISIBLE).takeIf { it } }
        mapIcon.performClick()
        app.waitFor { (border.isShown && border.alpha == 1f).takeIf { it } }
        val clicker = playback.view!!.findViewById<View>(R.id.mapContainerClicker)!!
        val (x, y) = clicker.x + 10 to clicker.y + 10
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -border.width / 2f, MotionEvent.ACTION_UP to -border.width / 2f))
            clicker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + dx, y, 0))
        app.waitFor { (map.x == 0f && clicker.x == 0f && map.y == clicker.y).takeIf { it } }
        // Its close button hides it
        tap(playback.view!!.findViewById(R.id.mapClose)!!)
        app.waitFor { (border.visibility == View.INVISIBLE).takeIf { it } }
        playback.view!!.findViewById<View>(R.id.playIcon)!!.performClick()
        fun streamTime() = player.player?.currentMediaItem?.localConfiguration?.uri?.toString()?.removePrefix(app.server.url)
            ?.let { Regex("/v1/streams/2003/2003-2-(\\d+)/index.m3u8$").find(it) }?.groupValues?.get(1)?.toLong()
        val time = runCatching { app.waitFor { streamTime()?.takeIf { it in recorded[1].first..recorded[1].second } } }.getOrElse { streamTime() }
        assertTrue("$time in ${recorded[1]}", time != null && time in recorded[1].first..recorded[1].second)
        // The state the activity saves before its process may be ended, as it comes back from a parcel
        Controller::class.java.getDeclaredMethod("saveInstanceState").apply { isAccessible = true }.invoke(playback)
        val saved = Parcel.obtain().run { writeBundle(playback.args); setDataPosition(0); readBundle(PlaybackScreen::class.java.classLoader)!! }
        val savedTime = timeline.currentTimeSec

        // Back on the tab, a day with no recordings: the tab says it can't load that interval
        app.activity.onBackPressed()
        val tab = app.waitFor { (app.top as? UnitVideoFragment)?.pageController(VideoTimelineFragment::class.java)?.view }
        tab.findViewById<View>(R.id.dateTextView)!!.performClick()
        val picker = app.waitFor { app.top as? DateTimePickerDialog }
        yesterday.add(Calendar.DAY_OF_MONTH, -2)
        picker.view!!.findViewById<CalendarView>(R.id.datePicker)!!.pick(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        picker.view!!.findViewById<View>(R.id.btn_ok)!!.performClick()
        app.waitFor(30) { tab.findViewById<View>(R.id.requestButton)!!.takeIf { it.isEnabled && app.top !is DateTimePickerDialog } }.performClick()
        app.waitFor(30) { app.shownMessages().takeIf { "Could not load the playback for this interval" in it } }

        // Made again from the saved state, as after the process was restored: the same recordings, played from the saved time
        val restored = PlaybackScreen(saved)
        val startsAt = chosen.getLong(restored)
        app.top.router.pushController(RouterTransaction.with(restored))
        val restoredSegments = app.waitFor { restored.view }.findViewById<SegmentsView>(R.id.segmentsView)!!
        assertEquals(shown, SegmentsView::class.java.getDeclaredField("segments").apply { isAccessible = true }.get(restoredSegments))
        assertEquals(savedTime, startsAt)
    }
}
