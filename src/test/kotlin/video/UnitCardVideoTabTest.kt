package video

import androidx.recyclerview.widget.RecyclerView
import app.pelveto.UnitVideoFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import androidx.recyclerview.widget.ListAdapter
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.presentation.video.pelveto.livestream.UnitLiveStreamFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertTrue
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamSettingsDialog
import unitdetails.click
import unitdetails.controllers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.openPanel
import unitdetails.texts as shownTexts

/**
 * A video unit's card has a video tab with the unit's video screen (live stream, playback,
 * files), whose live stream tab lists the unit's cameras; the card then shows its short video card,
 * whose cameras-and-map button lets the user hide a camera and the map from the live stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class UnitCardVideoTabTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun cardVideoTabShowsTheUnitsVideoScreen() {
        app = StartedApp.prepare()
        // Both cameras switched on
        app.server.fleet.units[2003]!!.videoSettings = JsonArray().apply {
            for ((ch, name) in listOf(1 to "Road", 2 to "Cabin")) add(JsonObject().apply { addProperty("channel", ch); addProperty("flags", 1); addProperty("name", name) })
        }
        val details = app.openVideoCard(2003)
        val tabs = details.view!!.findViewById<TabLayout>(R.id.tabLayout)!!
        assertEquals(listOf("Info", "Video", "History"), app.waitFor {
            (0 until tabs.tabCount).map { shownTexts(tabs.getTabAt(it)!!.customView).joinToString() }.takeIf { "Video" in it }
        })
        // The card's video tab, and the card drawn up to show the cameras
        tabs.getTabAt(1)!!.view.performClick()
        app.openPanel()

        val video = app.waitFor { app.controllers().filterIsInstance<UnitVideoFragment>().firstOrNull { it.view?.isShown == true } }
        assertEquals(listOf("Live stream", "Playback", "Files"), video.tabTitles())
        val live = app.waitFor { video.pageController(UnitLiveStreamFragment::class.java) }
        val grid = live.view!!.findViewById<RecyclerView>(R.id.streamsRecycler)!!
        // The cameras the tab lists (the card's pager lays out no rows on this host)
        fun cameras() = (grid.adapter as ListAdapter<*, *>).currentList.map { (it as StreamCamera).name }
        app.waitFor { cameras().takeIf { it == listOf("Road", "Cabin") } }
        val map = live.view!!.findViewById<View>(R.id.mapContainer)!!
        app.waitFor { map.isShown.takeIf { it } }

        // On the live stream the card is the short video card: the unit's name and the
        // cameras-and-map button before its more and close buttons
        val card = details.view!!.findViewById<View>(R.id.unitCard)!!
        app.waitFor { shownTexts(card).takeIf { it == listOf("Van 03 Vito") } }
        click(card) { it.takeIf { buttons -> buttons.size == 3 }?.first() }
        // The cameras and the map to show: the cabin's camera and the map are unticked
        val settings = app.waitFor { app.controllers().filterIsInstance<LiveStreamSettingsDialog>().firstOrNull()?.view }
        assertEquals("Cameras and map", settings.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val boxes = settings.findViewById<LinearLayout>(R.id.checkBoxesLinearLayout)!!
        val ticks = (0 until boxes.childCount).map { boxes.getChildAt(it) as CheckBox }
        assertEquals(listOf("Map", "Road", "Cabin"), ticks.map { it.text.toString() })
        // listed one under the other
        app.pump()
        assertTrue(ticks.map { it.top }.toString(), ticks.zipWithNext().all { (a, b) -> b.top > a.top })
        ticks.filter { it.text != "Road" }.forEach { it.performClick() }
        settings.findViewById<View>(R.id.btn_ok)!!.performClick()
        app.waitFor { cameras().takeIf { it == listOf("Road") } }
        app.waitFor { (!map.isShown).takeIf { it } }
    }
}
