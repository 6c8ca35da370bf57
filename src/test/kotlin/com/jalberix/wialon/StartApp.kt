package com.jalberix.wialon

import app.prefs.ViewState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import ui.AlertConfig
import ui.AppConfig

/**
 * The start command (README): starts the stand-in server on this machine, Robolectric starts the
 * app as Android does, from the manifest's Application and the launcher Activity, with the app's
 * server settings pointed at the stand-in; it signs in as a user does and prints what it passes.
 * Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class StartApp {

    @Test
    fun start() {
        val app = StartedApp.launch()
        println("== application: ${app.activity.application.javaClass.name} (${app.activity.packageName})")
        println("== initializers ran: cache=${ViewState.isCacheEnabled} ready=${ViewState.isReady} " +
            "tracking=${ViewState.isTrackingEnabled} alerts: sound=${AlertConfig.isSoundEnabled}")
        println("== server: '${AppConfig.serverUrl}'")
        println("== first screen: ${app.top.javaClass.name}")
        app.signIn()
        println("== signed in; screens: ${app.activity.router.backstack.map { it.controller.javaClass.name }}")
        println("== main screen shows: ${app.content?.javaClass?.name}")
        app.stop()
    }
}
