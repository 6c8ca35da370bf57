/*
 * Opens a geofence's description screen through the app's navigator. The test types a text, taps
 * done, and waits until the fake server's zone 1 carries that text in its "d" field and the
 * confirmation message is shown. It then opens the screen again with the last argument false and
 * checks that the text field is not focusable.
 */
package geofence

import android.widget.EditText
import android.widget.ImageButton
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.shownMessages

/** A geofence's description edited on its description screen is saved on the server, and the screen says so. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class GeoFenceDescriptionTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun editedDescriptionReachesTheServer() {
        app = StartedApp.signedIn()
        val account = app.server.fleet.account

        // The zone id is 1L, and the last argument, true, grants edit rights.
        app.activity.appComponent.navigator().openDescription("Depot Westhafen", "", true, account.resourceId, 1L, true)
        val screen = app.waitFor { app.top as? GeoFenceDescriptionFragment<*> }
        val view = app.waitFor { screen.view }
        view.findViewById<EditText>(R.id.descriptionTextView)!!.setText("Gate 3, open 6-22")
        // pump lets the text change reach the screen before done is tapped.
        app.pump()
        view.findViewById<ImageButton>(R.id.doneImageButton)!!.performClick()

        // The fleet is read under its lock because the server writes it on its own thread; takeIf
        // keeps the wait going until the text matches.
        val saved = app.waitFor { synchronized(app.server.fleet) { account.zones[1L]!!["d"].asString }.takeIf { it == "Gate 3, open 6-22" } }
        assertEquals("Gate 3, open 6-22", saved)
        app.waitFor { app.shownMessages().takeIf { "Description updated" in it } }

        // Without edit rights the screen opens read-only, even when asked to open for editing
        app.activity.appComponent.navigator().openDescription("Depot Westhafen", "", true, account.resourceId, 1L, false)
        // !== screen keeps the first, still-known instance from satisfying the wait.
        val readOnly = app.waitFor { (app.top as? GeoFenceDescriptionFragment<*>)?.takeIf { it !== screen } }
        assertFalse(app.waitFor { readOnly.view }.findViewById<EditText>(R.id.descriptionTextView)!!.isFocusable)
    }
}
