package unitdetails

import app.unitedit.UnitEditController
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** A unit's card shows its name, the server's address for it and its tabs; its menu opens the unit's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitDetailsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun cardShowsTheUnitWhereItStandsAndItsMenuOpensTheEditor() {
        app = StartedApp.signedIn()

        val details = app.openUnit(2004)
        app.waitFor(30) {
            texts(details.view).takeIf { it.containsAll(listOf("Trailer 04 Krone", "Hafen Westhafen, Berlin", "Info", "History")) }
        }

        // The card's menu button, then "edit" in its menu
        app.cardMenu(details, R.id.itemEditUnit)
        app.shown<UnitEditController>()
    }
}
