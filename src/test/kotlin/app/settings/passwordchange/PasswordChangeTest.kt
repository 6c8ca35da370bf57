/*
 * Signs in, opens the password change settings route and drives its view model with the events the
 * form sends: the current password, the new password twice, then the click. Success is judged at
 * the server: the fleet account's password is polled until it differs from the sign-in password
 * demo, and it must then equal the new one.
 */
package app.settings.passwordchange

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.openSettingsRoute
import settings.storedViewModel
import start.AccountServiceShadow
import start.StartedApp

/** The settings' password change form changes the user's password at the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class PasswordChangeTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun submittedFormChangesThePasswordAtTheServer() {
        app = StartedApp.signedIn()
        app.openSettingsRoute("screen_password_change")
        val form = app.storedViewModel<PasswordChangeViewModel>()

        val newPassword = "Fleet#2027x"
        form.handleUiEvent(PasswordChangeUiEvent.CurrentPasswordChanged("demo"))
        form.handleUiEvent(PasswordChangeUiEvent.NewPasswordChanged(newPassword))
        form.handleUiEvent(PasswordChangeUiEvent.ConfirmedPasswordChanged(newPassword))
        form.handleUiEvent(PasswordChangeUiEvent.ChangePasswordClicked)

        val account = app.server.fleet.account
        // Waiting for any change rather than for the exact value means a wrong stored password
        // fails with the value seen instead of timing out.
        assertEquals(newPassword, app.waitFor { account.password.takeIf { it != "demo" } })
    }
}
