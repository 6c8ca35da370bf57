package unitedit

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.unitedit.UnitEditController
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.cardMenu
import unitdetails.click
import unitdetails.openUnit
import unitdetails.shown
import unitdetails.texts
import unitdetails.typeText

/** Rules of the unit editor: its own name check, and nothing to save for the unit's own name. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class UnitEditRulesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    /** The top bar's buttons besides back: the accept action, once there is something to save. */
    private fun accept(editor: UnitEditController) = mutableListOf<Int>().also { found ->
        click(editor.view!!) { all -> found += all.count { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }; null }
    }.single() - 1

    @Test
    fun editorRefusesBracesAndHasNothingToSaveForTheUnitsOwnName() {
        app = StartedApp.signedIn()
        val details = app.openUnit(2003)
        app.cardMenu(details, R.id.itemEditUnit)
        val editor = app.shown<UnitEditController>()

        app.waitFor { typeText(editor.view!!, "Van {03}").takeIf { it } }
        app.waitFor { "Incorrect name".takeIf { it in texts(editor.view) } }
        // The unit's own name typed back: valid, and nothing to save
        typeText(editor.view!!, "Van 03 Vito")
        app.waitFor { ("Incorrect name" !in texts(editor.view) && accept(editor) == 0).takeIf { it } }
        assertEquals("Van 03 Vito", synchronized(app.server.fleet) { app.server.fleet.units[2003]!!.name })
    }
}
