package unitedit

import app.unitedit.UnitEditController
import app.units2.UnitsFragment
import com.jalberix.wialon_local_1504.R
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.allText
import unitdetails.cardMenu
import unitdetails.click
import unitdetails.controllers
import unitdetails.openUnitCard
import unitdetails.shown
import unitdetails.texts
import unitdetails.typeText

/** A new name typed and an icon picked in the unit editor are saved at the server and shown in the units list; a too short name shows the editor's own check. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitEditTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun newNameIsSavedAtTheServerAndShownInTheList() {
        app = StartedApp.signedIn()
        val details = app.openUnitCard(2002)

        app.cardMenu(details, R.id.itemEditUnit)
        val editor = app.shown<UnitEditController>()
        app.waitFor { typeText(editor.view!!, "Van").takeIf { it } }
        app.waitFor { "Minimum 4 characters".takeIf { it in texts(editor.view) } }

        typeText(editor.view!!, "Van 02 Express")
        // The icon row opens the picker, whose grid lists the app's icons; the third, a car without colours to choose, is taken at a tap
        val res = editor.view!!.resources
        app.waitFor { click(editor.view!!) { all -> all.firstOrNull { res.getString(R.string.unit_icon) in it.allText() } }.takeIf { it } }
        app.waitFor { click(editor.view!!) { all -> all.filter { it.parent?.config?.getOrNull(SemanticsActions.OnClick) != null }.getOrNull(2) }.takeIf { it } }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor { (res.getString(R.string.choose_unit_icon) !in texts(editor.view)).takeIf { it } }
        // The accept action: the top bar's second button (after back), shown once the name changed
        app.waitFor { click(editor.view!!) { all -> all.filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }.takeIf { it.size > 1 }?.last() }.takeIf { it } }

        app.waitFor(30) { synchronized(app.server.fleet) { app.server.fleet.units[2002]!!.name }.takeIf { it == "Van 02 Express" } }
        assertEquals("library/unit_car.png", synchronized(app.server.fleet) { app.server.fleet.units[2002]!!.image })
        app.waitFor { app.controllers().none { it is UnitEditController }.takeIf { it } }
        // Back from the card to the units list, which shows the new name
        app.activity.onBackPressedDispatcher.onBackPressed()
        val list = app.shown<UnitsFragment>()
        val rows = list.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        app.waitFor(40) { (0 until rows.adapter!!.itemCount).flatMap { i -> rows.scrollToPosition(i); app.pump(1); texts(rows.findViewHolderForAdapterPosition(i)?.itemView) }.let { "Van 02 Express".takeIf { n -> n in it } } }
    }
}
