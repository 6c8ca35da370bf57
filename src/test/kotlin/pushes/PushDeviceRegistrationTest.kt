package pushes

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jalberix.wialon.pushes.FirebasePushService
import com.jalberix.wialon_local_1504.R
import settings.openSettingsTab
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
 * FCM hands the app its token; the user allows notifications at the first-start question and the
 * device is registered with the server (with the token and the server address hash pushes carry);
 * turning pushes off in settings unregisters it there.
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

        // turning pushes off in settings unregisters the device at the server
        app.openSettingsTab()
        val label = app.activity.getString(R.string.settings_push_notifications)
        app.waitFor { tapSwitchBeside(app.activity.window.decorView, label).takeIf { it } }
        app.waitFor { synchronized(app.server.fleet) { account.mobileApps.isEmpty().takeIf { it } } }
    }

    /**
     * Taps the switch standing in the same row as [text] (the settings rows keep their label and switch side by side),
     * scrolling the list down a step when the row isn't shown yet.
     */
    private fun tapSwitchBeside(view: View?, text: String): Boolean {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(v: View?) { if (v is ViewRootForTest) roots += v else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(view)
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        val label = roots.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        if (label == null) {
            roots.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }.firstOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                ?.let { it.config[SemanticsActions.ScrollBy].action?.invoke(0f, 300f) }
            return false
        }
        val row = label.parent?.children.orEmpty()
        val switch = row.drop(row.indexOfFirst { it.id == label.id }.coerceAtLeast(0)).firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } ?: return false
        return switch.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }
}
