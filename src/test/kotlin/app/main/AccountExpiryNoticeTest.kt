package app.main

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AccountServiceShadow
import start.StartedApp

/** An account the server says expires soon gets a notice on the main screen that only its OK button closes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class AccountExpiryNoticeTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun accountExpiringSoonShowsTheExpiryNotice() {
        app = StartedApp.prepare()
        val account = app.server.fleet.account
        // 10 days left with a 7-day minimum: 3 days before the account stops working.
        account.expires = app.server.fleet.now() + 10 * 86400 + 3600
        app.launchActivity().signIn()

        val res = app.activity.resources
        val expected = res.getString(R.string.settings_account_expires_in_n_days, res.getQuantityString(R.plurals.daysLeft, 3, 3))
        // Other notices (the server's user message) may stand above it.
        val notice = app.waitFor {
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == expected }
        }
        assertFalse("closes only by its button", shadowOf(notice).isCancelable)
    }
}
