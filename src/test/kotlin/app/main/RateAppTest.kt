package app.main

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AccountServiceShadow
import start.StartedApp

/** A user who chose "ask me later" days ago is asked to rate the app on returning to it, and "like it" stops the asking. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class RateAppTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun rateDialogOnReturnAndLikeItEndsTheAsking() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_pref", Context.MODE_PRIVATE)
        // "Ask me later" four days ago.
        prefs.edit().putLong("key_rate_later_date", System.currentTimeMillis() - 4 * 86_400_000L).commit()
        app = StartedApp.signedIn()

        // The prompt waits for more than 10 s on the main screen, then comes with the next return to the app.
        val end = System.currentTimeMillis() + 10_500
        while (System.currentTimeMillis() < end) app.pump(5)
        app.controller.pause().resume()

        val question = app.activity.getString(R.string.how_are_we_doing)
        val rate = app.waitFor {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == question }
        }
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue("never asked again", app.waitFor { prefs.getBoolean("key_never_show_rate_dialog", false).takeIf { it } })
    }
}
