package notifications

import android.view.View
import android.widget.CalendarView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.notifications.ui.NotificationFilterFragment
import app.playback.CameraSelectDialog
import app.playback.DateTimePickerDialog
import app.playback.VideoTimelineFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon_local_1504.R
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import video.openVideoUnit
import video.pick
import video.selectTab
import video.texts
import app.playback.PelveToFragment as PlaybackScreen

/**
 * J41, the event-type filter's other use as the code has it: on the video playback screen, a cut's
 * save offers the types (NotificationFilterFragment in its playback mode), and the type chosen there
 * is the one the saved file carries at the video service, the type the files tab's filter then keeps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class PlaybackSaveFilterTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun aSavedCutCarriesTheTypeChosenInTheFilter() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        val van = fleet.units[2003]!!
        van.videoSettings = JsonArray().apply {
            for ((ch, name) in listOf(1 to "Road", 2 to "Cabin")) add(JsonObject().apply { addProperty("channel", ch); addProperty("flags", 1); addProperty("name", name) })
        }
        app.launchActivity().signIn()

        val tab = app.openVideoUnit("Van 03 Vito").selectTab(app, "Playback", VideoTimelineFragment::class.java)
        val v = tab.view!!
        val today = app.waitFor { v.findViewById<TextView>(R.id.dateTextView)!!.text.toString().takeIf { it.isNotEmpty() } }
        v.findViewById<View>(R.id.dateTextView)!!.performClick()
        val picker = app.waitFor { app.top as? DateTimePickerDialog }
        val yesterday = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00")).apply { timeInMillis = fleet.now() * 1000; add(Calendar.DAY_OF_MONTH, -1) }
        picker.view!!.findViewById<CalendarView>(R.id.datePicker)!!.pick(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        picker.view!!.findViewById<View>(R.id.btn_ok)!!.performClick()
        app.waitFor { v.findViewById<TextView>(R.id.dateTextView)!!.text.toString().takeIf { it != today } }
        v.findViewById<View>(R.id.cameraView)!!.performClick()
        val cams = app.waitFor { app.top as? CameraSelectDialog }
        val group = app.waitFor { cams.view?.findViewById<RadioGroup>(R.id.radioGroup)?.takeIf { it.childCount == 2 } }
        group.check((0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == "Cabin" }.id)
        cams.view!!.findViewById<View>(R.id.okButton)!!.performClick()
        app.waitFor { ("Cabin" in texts(v)).takeIf { it } }
        app.waitFor(30) { v.findViewById<View>(R.id.requestButton)!!.takeIf { it.isEnabled } }.performClick()
        val playback = app.waitFor(30) { app.top as? PlaybackScreen }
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
