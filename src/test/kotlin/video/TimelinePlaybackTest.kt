package video

import android.view.View
import android.widget.CalendarView
import android.widget.SeekBar
import app.pelveto.PelveToFragment
import app.playback.DateTimePickerDialog
import app.playback.VideoTimelineFragment
import androidx.media3.ui.PlayerView
import com.jalberix.wialon.presentation.video.pelveto.playback.SegmentsView
import com.jalberix.wialon.presentation.video.pelveto.playback.TimelineView
import java.util.Calendar
import java.util.TimeZone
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
import app.playback.PelveToFragment as PlaybackScreen

/**
 * J29: the playback tab asks the unit for its video timeline of the chosen day and camera; the
 * playback screen shows the intervals with video and, at a chosen time, plays that moment's stream. A day with no
 * recordings is told as such.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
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
        playback.view!!.findViewById<View>(R.id.playIcon)!!.performClick()
        val player = playback.view!!.findViewById<PlayerView>(R.id.videoView)!!
        fun streamTime() = player.player?.currentMediaItem?.localConfiguration?.uri?.toString()?.removePrefix(app.server.url)
            ?.let { Regex("/v1/streams/2003/2003-2-(\\d+)/index.m3u8$").find(it) }?.groupValues?.get(1)?.toLong()
        val time = runCatching { app.waitFor { streamTime()?.takeIf { it in recorded[1].first..recorded[1].second } } }.getOrElse { streamTime() }
        assertTrue("$time in ${recorded[1]}", time != null && time in recorded[1].first..recorded[1].second)

        // Back on the tab, a day with no recordings: the tab says it can't load that interval
        app.activity.onBackPressed()
        val tab = app.waitFor { (app.top as? PelveToFragment)?.pageController(VideoTimelineFragment::class.java)?.view }
        tab.findViewById<View>(R.id.dateTextView)!!.performClick()
        val picker = app.waitFor { app.top as? DateTimePickerDialog }
        yesterday.add(Calendar.DAY_OF_MONTH, -2)
        picker.view!!.findViewById<CalendarView>(R.id.datePicker)!!.pick(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        picker.view!!.findViewById<View>(R.id.btn_ok)!!.performClick()
        app.waitFor(30) { tab.findViewById<View>(R.id.requestButton)!!.takeIf { it.isEnabled && app.top !is DateTimePickerDialog } }.performClick()
        app.waitFor(30) { app.shownMessages().takeIf { "Could not load the playback for this interval" in it } }
    }
}
