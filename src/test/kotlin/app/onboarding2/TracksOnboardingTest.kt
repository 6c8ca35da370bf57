package app.onboarding2

import app.viewmodel.track.TrackController
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * With the history-track feature switched on, the tracks menu first shows the tracks
 * onboarding over the track setup; back returns to the setup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class TracksOnboardingTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun tracksMenuShowsTheOnboardingOverTheSetup() {
        app = StartedApp.signedIn()
        // The remote switch of the feature, on (its in-app default is off).
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("android_enable_history_track_button" to true))
        app.root.notifyChildController(9, null)

        val onboarding = app.waitFor { app.top as? TracksOnboardingController }
        assertTrue(app.content is TrackController)

        onboarding.handleBack()
        app.waitFor { (app.top !is TracksOnboardingController).takeIf { it } }
        assertTrue(app.content is TrackController)
    }
}
