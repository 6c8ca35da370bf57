/*
 * Starts Robolectric with the manifest's Application and asserts the state its initializers leave
 * in static objects: feature flags in ViewState, alert and login values in AlertConfig and
 * AppConfig, and a boolean in shared preferences that records the one-time map data clean-up.
 */
package com.jalberix.wialon

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.prefs.ViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.AlertConfig
import ui.AppConfig

/** The Application named in the manifest starts and runs its initializers, as on a device. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationFromManifestRunsItsInitializers() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The class check comes first, so a wrong Application fails with the actual class in the
        // message.
        assertTrue("application is ${app.javaClass}", app is App)

        // FeatureFlagsInitializer
        assertTrue(ViewState.isCacheEnabled && ViewState.isReady && ViewState.isTrackingEnabled)
        assertTrue(ViewState.isReportsReady && ViewState.isMapInitialized && ViewState.isRouteFinished)
        // AppSettingsInitializer
        assertTrue(AlertConfig.isSoundEnabled && AlertConfig.isPopupEnabled && AlertConfig.isBadgeEnabled)
        // Vibration and silent mode must start off while the other alert options start on, so a
        // swapped default fails here.
        assertFalse(AlertConfig.isVibrationEnabled || AlertConfig.isSilentMode)
        assertEquals("", AppConfig.login)
        assertEquals("", ViewState.searchText)
        // the one-time clean-up of the map data files is recorded
        val prefs = app.getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
        // The default of false applies when the key is missing, so only a stored true passes.
        assertTrue(prefs.getBoolean("fixed", false))
    }
}
