package commands

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.unit.commands.CommandFragment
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
import unitdetails.openUnitCard
import unitdetails.shown
import unitdetails.texts

/** J21: the unit card's "send command" lists the unit's commands from the server; a tap opens the command's form, and the command is sent with it, as the server records. */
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

    @Test
    fun unitsCommandsAreListedAndOneIsSent() {
        app = StartedApp.prepare()
        // A command of our own on the van
        synchronized(app.server.fleet) { app.server.fleet.units[2002]!!.commands += server.Command("Open doors", "custom_msg", "tcp") }
        app.launchActivity().signIn()
        val details = app.openUnitCard(2002)

        app.cardMenu(details, R.id.itemSendCommand)
        val commands = app.shown<UnitCommandsFragment>()
        val list = commands.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        app.waitFor(30) { texts(list).takeIf { it.containsAll(listOf("Locate", "Block engine", "Message to driver", "Open doors")) } }

        (0 until list.childCount).map { list.getChildAt(it) }.first { "Open doors" in texts(it) }.performClick()
        // Its form: the message to send, then "send"
        val form = app.shown<CommandFragment>()
        val field = app.waitFor { edits(form.view).firstOrNull() }
        field.setText("Back door, please")
        form.view!!.findViewById<View>(R.id.submitButton)!!.performClick()
        val sent = app.waitFor(30) { synchronized(app.server.fleet) { app.server.fleet.units[2002]!!.extra.lastOrNull()?.takeIf { it["cn"].asString == "Open doors" } } }
        assertTrue(sent["cp"].asString, "Back door, please" in sent["cp"].asString)
    }
}
