package geofence

import android.widget.Button
import android.widget.EditText
import app.map.CameraPosition2
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.shownMessages

/** A geofence created in the geofence editor is stored on the server as a circle at the camera centre; without a name it is not saved and the editor asks for one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class GeoFenceCreateTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun newGeofenceReachesTheServer() {
        app = StartedApp.signedIn()
        val account = app.server.fleet.account

        app.activity.appComponent.navigator().openEntityScreen(null, null, CameraPosition2(52.5200, 13.4050, 15f))
        val editor = app.waitFor { app.top as? GeoFenceEditFragment }
        val view = app.waitFor { editor.view }
        // Saved without a name: the editor asks for one
        view.findViewById<android.view.View>(R.id.saveButton)!!.performClick()
        app.waitFor { app.shownMessages().takeIf { "Enter a name for the geofence" in it } }
        view.findViewById<EditText>(R.id.nameEditText)!!.setText("Yard Mitte")
        app.pump()
        view.findViewById<android.view.View>(R.id.saveButton)!!.performClick()

        val zone = app.waitFor { synchronized(app.server.fleet) { account.zones.values.firstOrNull { it["n"].asString == "Yard Mitte" }?.deepCopy() } }
        assertEquals(3, zone["t"].asInt)
        val centre = zone.getAsJsonArray("p")[0].asJsonObject
        assertEquals(52.52, centre["y"].asDouble, 0.001)
        assertEquals(13.405, centre["x"].asDouble, 0.001)
    }
}
