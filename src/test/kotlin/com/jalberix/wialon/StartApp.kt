package com.jalberix.wialon

import androidx.recyclerview.widget.RecyclerView
import app.prefs.ViewState
import app.units2.UnitsFragment
import com.jalberix.wialon_local_1504.R
import maps.unitMarkers
import maps.vtmMap
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import ui.AlertConfig
import ui.AppConfig
import unitdetails.texts

/**
 * The start command (README): starts the stand-in server on this machine, Robolectric starts the
 * app as Android does, from the manifest's Application and the launcher Activity, with the app's
 * server settings pointed at the stand-in; it signs in as a user does and prints what it passes,
 * then the units the monitoring card lists and the markers on the map. VTM's map runs as in the
 * map tests (see the README). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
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
        val monitoring = app.waitFor { app.content as? MonitoringController }
        val card = app.waitFor { monitoring.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<MonitoringCardController>().firstOrNull() }
        val list = app.waitFor { card.childRouters.firstOrNull()?.backstack?.lastOrNull()?.controller as? UnitsFragment }
        val rows = list.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        // Each row as the card shows it, scrolled into view (the promo row, when shown, stands for no unit)
        val positions = app.waitFor(30) { (0 until list.unitsAdapter.itemCount).filter { list.unitsAdapter.getItemViewType(it) != 42 }.takeIf { it.isNotEmpty() } }
        val listed = positions.map { i -> rows.scrollToPosition(i); app.waitFor { rows.findViewHolderForAdapterPosition(i)?.itemView?.let(::texts)?.takeIf { it.isNotEmpty() } } }
        println("== monitoring card lists ${listed.size} units:")
        listed.forEach { println("   ${it.joinToString(" | ")}") }
        val (_, map) = app.vtmMap(monitoring)
        val units = app.waitFor(30) { monitoring.monitoringMapController.cachedUnitMarkers?.associateBy { it.id } }
        val markers = app.waitFor(30) { unitMarkers(map).takeIf { it.values.flatten().toSet() == units.keys } }
        println("== map shows ${markers.size} markers:")
        markers.forEach { (m, ids) -> println("   (%.5f, %.5f): %s".format(m.geoPoint.latitude, m.geoPoint.longitude, ids.joinToString { units.getValue(it).name })) }
        app.stop()
    }
}
