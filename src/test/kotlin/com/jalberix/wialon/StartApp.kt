package com.jalberix.wialon

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.prefs.ViewState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.TrackingServer
import ui.AlertConfig
import ui.AppConfig

/**
 * The start command (README): starts the stand-in server on this machine, Robolectric starts the
 * app as Android does, from the manifest's Application, the app's server setting is pointed at the
 * stand-in, and this prints what the start set up. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = TrackingServer.start()
        val app = ApplicationProvider.getApplicationContext<Context>()
        AppConfig.serverUrl = server.url
        println("== application: ${app.javaClass.name} (${app.packageName})")
        println("== initializers ran: cache=${ViewState.isCacheEnabled} ready=${ViewState.isReady} " +
            "tracking=${ViewState.isTrackingEnabled} mapInitialized=${ViewState.isMapInitialized}")
        println("== alerts: sound=${AlertConfig.isSoundEnabled} popup=${AlertConfig.isPopupEnabled} " +
            "vibration=${AlertConfig.isVibrationEnabled}")
        println("== server: '${AppConfig.serverUrl}'")
        server.stop()
    }
}
