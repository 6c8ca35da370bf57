package commands

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.groups.GroupsFragment
import app.unit.commands.CommandFragment
import app.unit.commands.UnitSelectionFragment
import app.unitdetails.UnitDetailsController
import monitoring.MonitoringCardController
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.junit.Assert.assertTrue
import app.unit.commands.UnitCommandsFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.cardMenu
import unitdetails.controllers
import unitdetails.openUnitCard
import unitdetails.shown
import unitdetails.texts

/**
 * A group's "send command" lists its units' commands, each naming the units it is not available for;
 * the unit card's lists the unit's commands from the server; a tap opens the command's form, and the command is sent with it, as the server records.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitCommandsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun edits(v: View?): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] that [pick] picks, scrolled to as the user does. */
    private fun row(list: RecyclerView, pick: (View) -> Boolean): View = app.waitFor(30) {
        (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
            list.scrollToPosition(i)
            app.pump(1)
            list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf(pick)
        }
    }

    @Test
    fun unitsCommandsAreListedAndOneIsSent() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // A command of our own on the van; the account monitors its groups
        synchronized(fleet) { fleet.units[2002]!!.commands += server.Command("Open doors", "custom_msg", "tcp") }
        fleet.account.props["m_mongr"] = fleet.groups.values.joinToString(",", "{", "}") { "\"${it.id}\":${it.units}" }.replace(" ", "")
        app.launchActivity().signIn()
        val details = app.openUnitCard(2002)

        app.cardMenu(details, R.id.itemSendCommand)
        val commands = app.shown<UnitCommandsFragment>()
        val list = commands.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        app.waitFor(30) { texts(list).takeIf { it.containsAll(listOf("Locate", "Block engine", "Message to driver", "Open doors")) } }
        assertEquals("Send command", commands.view!!.findViewById<Toolbar>(R.id.toolbar)!!.title?.toString())

        // Every command is the unit's own: no row names units it is not available for
        val ownDoors = (0 until list.childCount).map { list.getChildAt(it) }.first { "Open doors" in texts(it) }
        assertEquals(listOf("Open doors"), texts(ownDoors))
        ownDoors.performClick()
        // Its form: the message to send, then "send"
        val form = app.shown<CommandFragment>()
        val field = app.waitFor { edits(form.view).firstOrNull() }
        field.setText("Back door, please")
        form.view!!.findViewById<View>(R.id.submitButton)!!.performClick()
        val sent = app.waitFor(30) { synchronized(app.server.fleet) { app.server.fleet.units[2002]!!.extra.lastOrNull()?.takeIf { it["cn"].asString == "Open doors" } } }
        assertTrue(sent["cp"].asString, "Back door, please" in sent["cp"].asString)

        // Back on the main screen, for the group "Vans" (the card's groups, the group's menu): the doors open only on the van 02
        app.waitFor { if (app.controllers().none { it is UnitCommandsFragment || it is UnitDetailsController }) true else { app.activity.onBackPressed(); null } }
        app.shown<MonitoringCardController>().view!!.findViewById<View>(R.id.openMonitoringMenu)!!.performClick()
        app.waitFor { Shadow.extract<ShadowWindowManagerImpl>(app.activity.windowManager).views.firstNotNullOfOrNull { it.findViewById<View>(R.id.switchToGroupView) } }.performClick()
        val groups = app.shown<GroupsFragment>().view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        row(groups) { it.findViewById<TextView>(R.id.dateTextView)?.text == "Vans" }.findViewById<View>(R.id.moreButton)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.itemSendCommand))
        val groupList = app.shown<UnitCommandsFragment>().view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        val doors = row(groupList) { "Open doors" in texts(it) }
        assertTrue(texts(doors).toString(), texts(doors).last().let { it.startsWith("Not available for") && it.endsWith("Van 03 Vito") })
        // Its sign lists the units it is not available for, under a title
        doors.findViewById<View>(R.id.notSupportedImageView)!!.performClick()
        val units = app.shown<UnitSelectionFragment>().view!!
        assertEquals("The command is not available for these units", units.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val unitRows = units.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        app.waitFor { texts(unitRows).takeIf { it == listOf("Van 03 Vito") } }
    }
}
