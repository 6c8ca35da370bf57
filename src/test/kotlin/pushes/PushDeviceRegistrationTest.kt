package pushes

import com.jalberix.wialon.pushes.FirebasePushService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AccountServiceShadow
import start.StartedApp

/**
 * J40: FCM hands the app its token; the user allows notifications at the first-start question and the
 * device is registered with the server (with the token and the server address hash pushes carry).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class, PlayServicesShadow::class])
class PushDeviceRegistrationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun deviceIsRegisteredAtFirstStart() {
        app = StartedApp.signedIn()
        val account = app.server.fleet.account

        // FCM's part: the token reaches the app's messaging service
        Robolectric.buildService(FirebasePushService::class.java).create().get().onNewToken("fcm-token-0001")

        val question = app.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        question.findViewById<android.view.View>(android.R.id.button1)!!.performClick()

        val device = app.waitFor { synchronized(app.server.fleet) { account.mobileApps.values.singleOrNull()?.deepCopy() } }
        assertEquals("fcm-token-0001", device["uid"].asString)
        assertEquals(app.server.url.hashCode(), device.getAsJsonObject("cp")["uh"].asInt)
    }
}
