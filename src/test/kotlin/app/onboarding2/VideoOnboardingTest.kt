package app.onboarding2

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts
import start.tapComposeText

/**
 * With the new video feature switched on and the account's video service, the main screen
 * first shows the video onboarding with its pages; skipping it leads to the main screen, which does
 * not show it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class VideoOnboardingTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun mainScreenShowsTheVideoOnboardingUntilSkipped() {
        app = StartedApp.prepare().launchActivity()
        // The remote switch of the feature, on (its in-app default is off).
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("android_enable_video_v2" to true))
        app.signIn()

        val onboarding = app.waitFor { app.top as? VideoOnboardingController }
        val title = app.activity.getString(R.string.video_onboarding_title_1)
        app.waitFor { composeTexts(onboarding.view).takeIf { title in it } }

        assertTrue(tapComposeText(onboarding.view, app.activity.getString(R.string.skip_all).uppercase()))
        app.waitFor { (app.top !is VideoOnboardingController).takeIf { it } }
        app.waitFor { app.content as? MonitoringController }
        app.pump()
        assertTrue(app.activity.router.backstack.none { it.controller is VideoOnboardingController })
    }
}
