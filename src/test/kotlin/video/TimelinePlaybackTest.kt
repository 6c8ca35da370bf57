package video

import android.view.View
import android.widget.CalendarView
import android.widget.SeekBar
import androidx.media3.ui.PlayerView
import com.jalberix.wialon.presentation.video.pelveto.playback.SegmentsView
import com.jalberix.wialon.presentation.video.pelveto.playback.TimelineView
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt
import org.junit.Assert.assertTrue
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.playback.CameraSelectDialog
import app.playback.DateTimePickerDialog
import app.playback.VideoTimelineFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import app.playback.PelveToFragment as PlaybackScreen

/**
 * J29: the playback tab asks the unit for its video timeline of the chosen day and camera; the
 * playback screen shows the intervals with video and, at a chosen time, plays that moment's stream.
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
        val fleet = app.server.fleet
        val van = fleet.units[2003]!!
        // Both cameras switched on
        van.videoSettings = JsonArray().apply {
            for ((ch, name) in listOf(1 to "Road", 2 to "Cabin")) add(JsonObject().apply { addProperty("channel", ch); addProperty("flags", 1); addProperty("name", name) })
        }
        app.launchActivity().signIn()

        val tab = app.openVideoUnit("Van 03 Vito").selectTab(app, "Playback", VideoTimelineFragment::class.java)
        val v = tab.view!!
        val today = app.waitFor { v.findViewById<TextView>(R.id.dateTextView)!!.text.toString().takeIf { it.isNotEmpty() } }

        // The day before
        v.findViewById<View>(R.id.dateTextView)!!.performClick()
        val picker = app.waitFor { app.top as? DateTimePickerDialog }
        val zone = TimeZone.getTimeZone("GMT+01:00")
        val yesterday = Calendar.getInstance(zone).apply { timeInMillis = fleet.now() * 1000; add(Calendar.DAY_OF_MONTH, -1) }
        picker.view!!.findViewById<CalendarView>(R.id.datePicker)!!.pick(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        picker.view!!.findViewById<View>(R.id.btn_ok)!!.performClick()
        app.waitFor { v.findViewById<TextView>(R.id.dateTextView)!!.text.toString().takeIf { it != today } }

        // The cabin camera
        v.findViewById<View>(R.id.cameraView)!!.performClick()
        val cams = app.waitFor { app.top as? CameraSelectDialog }
        val group = app.waitFor { cams.view?.findViewById<RadioGroup>(R.id.radioGroup)?.takeIf { it.childCount == 2 } }
        group.check((0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == "Cabin" }.id)
        cams.view!!.findViewById<View>(R.id.okButton)!!.performClick()
        app.waitFor { ("Cabin" in texts(v)).takeIf { it } }

        // The request button, once the screen enables it
        app.waitFor(30) { v.findViewById<View>(R.id.requestButton)!!.takeIf { it.isEnabled } }.performClick()
        val playback = app.waitFor(30) { app.top as? PlaybackScreen }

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
    }
}
