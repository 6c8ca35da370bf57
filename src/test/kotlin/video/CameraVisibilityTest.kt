/*
 * Walks the unit's video screens the way a user does: the video settings, then the camera picker,
 * then back out so the edits reach the server. Next it reads the server's stored flags for unit
 * 2003, then reopens the unit to check its live stream grid. Last it changes the live stream's own
 * camera choice and checks that a reopened screen keeps it. Each step waits on `app.top` or on a
 * view's state before acting, so taps only land on screens that are already on top and laid out.
 */
package video

import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.views.video.streaming.StreamingView
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamSettingsDialog
import com.jalberix.wialon.presentation.video.pelveto.livestream.UnitLiveStreamFragment
import com.jalberix.wialon_local_1504.R
import lannenia.VideoSettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.clickableRow

/**
 * In a unit's camera settings the user hides the road camera and shows the cabin camera; the
 * server keeps it and the unit's live stream tab then lists only the cabin camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class CameraVisibilityTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun hiddenCameraIsKeptAndNotStreamed() {
        app = StartedApp.signedIn()
        val van = app.openVideoUnit("Van 03 Vito")
        // The button is clicked only once it is shown; the screen may still be building its views.
        app.waitFor { van.view!!.findViewById<android.view.View>(R.id.videoSettingsButton)!!.takeIf { it.isShown } }.performClick()
        val settings = app.waitFor { app.top as? VideoSettingsFragment }
        // The row named for the set of cameras opens the cameras to choose from
        app.waitFor { clickableRow(settings.view!!, "Set of cameras") }.performClick()
        // The picker is the new top screen, told apart from the settings screen by identity, once
        // its view exists.
        val picker = app.waitFor { app.top.takeIf { it !== settings && it.view != null } }
        val rows = picker.view!!.findViewById<RecyclerView>(R.id.camerasRecyclerView)!!
        // Looks the row up on every call, waiting until row `i` is laid out, rather than keeping a
        // checkbox that the list may rebind.
        fun box(i: Int) = app.waitFor { rows.getChildAt(i)?.findViewById<CheckBox>(R.id.checkBox) }
        // At first the road camera (row 0) is on and the cabin camera (row 1) is off; the two
        // clicks swap them.
        assertEquals(listOf(true, false), listOf(box(0).isChecked, box(1).isChecked))
        box(0).performClick()
        box(1).performClick()

        app.activity.onBackPressed()
        // the picker hands its edits over as it leaves the screen
        app.waitFor { (app.top === settings && picker.isDestroyed).takeIf { it } }
        // A second back leaves the settings screen as well.
        app.activity.onBackPressed()
        // Keys each camera's channel to bit 0 of its flags and waits until channel 1's bit is
        // clear. For example, flags 2 gives `2 and 1 = 0`, so the camera is hidden.
        val kept = app.waitFor {
            app.server.fleet.units[2003]!!.videoSettings.map { it.asJsonObject }
                .associate { it["channel"].asInt to (it["flags"].asInt and 1) }.takeIf { it[1] == 0 }
        }
        // Channel 2 now has bit 0 set, so it is shown.
        assertEquals(1, kept[2])

        app.waitFor { (app.top === van).takeIf { it } }
        app.activity.onBackPressed()
        // Waits until the video screen has left, so the next open builds a fresh one from the
        // server's settings.
        app.waitFor { (app.top !is app.pelveto.UnitVideoFragment).takeIf { it } }
        val live = app.openVideoUnit("Van 03 Vito").let { screen -> app.waitFor { screen.pageController(UnitLiveStreamFragment::class.java) } }
        val grid = live.view!!.findViewById<RecyclerView>(R.id.streamsRecycler)!!
        // Waits for a grid with exactly one stream whose view shows "Cabin".
        val cam = app.waitFor { grid.getChildAt(0)?.findViewById<StreamingView>(R.id.streamView)?.takeIf { grid.childCount == 1 && "Cabin" in texts(it) } }
        // Keeps only the camera names and drops the view's other texts.
        assertEquals(listOf("Cabin"), texts(cam).filter { it == "Road" || it == "Cabin" })

        // The user hides the cabin camera in the live stream's camera list; opened again, the unit keeps it hidden
        fun cabinBox(): CheckBox {
            // Finds the screen again on each call, since the second call comes after the unit was
            // reopened.
            val screen = app.waitFor { app.top as? app.pelveto.UnitVideoFragment }
            app.waitFor { screen.pageController(UnitLiveStreamFragment::class.java) }
            app.waitFor { screen.view!!.findViewById<android.view.View>(R.id.videoCamButton)!!.takeIf { it.isShown } }.performClick()
            val boxes = app.waitFor { (app.top as? LiveStreamSettingsDialog)?.view?.findViewById<android.view.ViewGroup>(R.id.checkBoxesLinearLayout) }
            // The dialog's checkboxes are children of one layout; the cabin one is picked by its
            // text.
            return app.waitFor { (0 until boxes.childCount).map { boxes.getChildAt(it) }.firstOrNull { it is CheckBox && it.text == "Cabin" } as? CheckBox }
        }
        cabinBox().performClick()
        app.top.view!!.findViewById<android.view.View>(R.id.btn_ok)!!.performClick()
        // With no camera left to show, the grid empties.
        app.waitFor { grid.childCount.takeIf { it == 0 } }
        app.activity.onBackPressed()
        app.waitFor { (app.top !is app.pelveto.UnitVideoFragment).takeIf { it } }
        app.openVideoUnit("Van 03 Vito")
        // The reopened screen's dialog loads the choice as it was kept.
        assertFalse(cabinBox().isChecked)
    }
}
