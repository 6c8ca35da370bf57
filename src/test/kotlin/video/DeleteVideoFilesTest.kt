/*
 * Deletes a unit's video files through the files tab and checks the results both at the fake
 * server and in the app's lists. The test adds two files that share one event name, then selects
 * that event on the delete screen. A first try is made to fail, and the files must stay. A second
 * try must remove both files and the event's row, then deleting everything must leave the tab
 * empty. The fleet is read and changed under its own lock because the server uses it too. Screens
 * are told apart by identity (`!==`) because each tap on the delete button makes a new screen.
 */
package video

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.video.pelveto.files.FilesFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AccountServiceShadow
import start.StartedApp
import start.shownMessages
import unitdetails.pickDay
import videofiles.delete.VideoFilesFragment as DeleteVideoFilesScreen

/** The files tab's delete action removes the chosen event's files at the server and from the lists. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class DeleteVideoFilesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun chosenFilesAreDeletedAtTheServerAndFromTheList() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        val van = fleet.units[2003]!!
        // Starts the files 30 seconds ago, so the 30-second recordings end at about the current
        // time.
        val t = fleet.now() - 30
        // Adds one file per channel (1 and 2) under the same event name, so that event's single
        // row stands for two files.
        for (ch in 1..2) van.videoFiles += fleet.videoFile(2003, ch, t, 30, "geozone", 0, "Depot entry")
        // Counted after the two are added, so a full delete brings the count to `before - 2`.
        val before = van.videoFiles.size
        app.launchActivity().signIn()

        val screen = app.openVideoUnit("Van 03 Vito")
        val files = screen.selectTab(app, "Files", FilesFragment::class.java)
        val list = files.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!
        app.waitFor(30) { rows(list).firstOrNull()?.takeIf { it == "Depot entry" } }
        // The number of event rows, used later to check the lists lose exactly one.
        val events = list.adapter!!.itemCount

        screen.view!!.findViewById<View>(R.id.deleteFilesButton)!!.performClick()
        val delete = app.waitFor { app.top as? DeleteVideoFilesScreen }
        val choice = delete.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!
        app.waitFor { choice.adapter?.itemCount?.takeIf { it == events } }
        // Nothing chosen yet: delete is not offered
        assertFalse(delete.view!!.findViewById<View>(R.id.deleteSelected)!!.isEnabled)

        // One tap selects the event, so the count reads 1 even though it covers two files.
        app.waitFor { choice.getChildAt(0)?.takeIf { rows(choice)[0] == "Depot entry" } }!!.performClick()
        assertEquals("1", delete.view!!.findViewById<TextView>(R.id.selectedCount)!!.text.toString())
        // The server turns the first try down: the progress goes, the user is told and the files stay
        val cams = synchronized(fleet) { van.videoSettings.also { van.videoSettings = com.google.gson.JsonArray() } }
        delete.view!!.findViewById<View>(R.id.deleteSelected)!!.performClick()
        app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitFor { app.shownMessages().takeIf { "Something went wrong. Try again." in it } }
        // After the refusal the progress bar is gone again.
        assertEquals(View.GONE, delete.view!!.findViewById<View>(R.id.deleteFilesProgressBar)!!.visibility)
        synchronized(fleet) { van.videoSettings = cams; assertEquals(before, van.videoFiles.size) }
        delete.view!!.findViewById<View>(R.id.deleteSelected)!!.performClick()
        // Kept so the later confirmation at 324 can be told apart from this one, since
        // `getLatestDialog` would still return it.
        val dialog = app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Both files of the event go, not just one.
        app.waitFor { synchronized(fleet) { van.videoFiles.size }.takeIf { it == before - 2 } }
        assertTrue(synchronized(fleet) { van.videoFiles.none { it.getAsJsonObject("tags")["name"].asString == "Depot entry" } })
        app.waitFor { choice.adapter!!.itemCount.takeIf { it == events - 1 } }
        app.waitFor { rows(choice).takeIf { it.isNotEmpty() && "Depot entry" !in it } }

        // Going back, the files tab must drop the event as well.
        app.activity.onBackPressed()
        app.waitFor { list.adapter!!.itemCount.takeIf { it == events - 1 } }
        app.waitFor { rows(list).takeIf { it.isNotEmpty() && "Depot entry" !in it } }

        // The rest chosen all at once and deleted: the tab says no files are left
        screen.view!!.findViewById<View>(R.id.deleteFilesButton)!!.performClick()
        // A new delete screen, not the one left earlier.
        val rest = app.waitFor { (app.top as? DeleteVideoFilesScreen)?.takeIf { it !== delete } }
        val restList = rest.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!
        app.waitFor { restList.adapter?.itemCount?.takeIf { it == events - 1 } }
        // Selects every remaining event at once.
        rest.view!!.findViewById<CompoundButton>(R.id.selectAll)!!.performClick()
        rest.view!!.findViewById<View>(R.id.deleteSelected)!!.performClick()
        app.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== dialog } }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitFor { restList.adapter!!.itemCount.takeIf { it == 0 } }
        app.activity.onBackPressed()
        app.waitFor { list.adapter!!.itemCount.takeIf { it == 0 } }
        app.pump()
        // With nothing left, the tab shows its no-files text.
        assertEquals(View.VISIBLE, files.view!!.findViewById<TextView>(R.id.noFilesTextView)!!.visibility)

        // On a day without files the delete screen says there are none
        app.pickDay(files.view!!.findViewById(R.id.calendarVideoFiles)!!, 5, 30) { list.adapter!!.itemCount.takeIf { it == 0 } }
        screen.view!!.findViewById<View>(R.id.deleteFilesButton)!!.performClick()
        // Waits until the new delete screen shows its no-data text.
        val none = app.waitFor { (app.top as? DeleteVideoFilesScreen)?.view?.findViewById<TextView>(R.id.noDataTextView)?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("No video files for this period", none.text.toString())
    }

    /**
     * Reads only the rows the RecyclerView has laid out, so counts are taken from the adapter
     * instead.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameText)!!.text.toString() }
}
