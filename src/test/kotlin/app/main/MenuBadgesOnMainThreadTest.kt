package app.main

import android.widget.TextView
import app.report.template.PdfFragment
import app.report.template.ReportSettingsFragment
import com.jalberix.wialon_local_1504.R
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * The main screen's menu badges follow the app's events (here the report the user builds, whose
 * readiness is told from a worker thread) and are redrawn on the main thread: no view is touched
 * from another thread on the way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class MenuBadgesOnMainThreadTest {
    private lateinit var app: StartedApp
    private val offMain = Collections.synchronizedList(mutableListOf<Throwable>())

    @After
    fun stop() = app.stop()

    @Test
    fun reportReadyRedrawsTheMenuOnTheMainThread() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> offMain += e; previous?.uncaughtException(t, e) }
        app = StartedApp.signedIn()
        app.root.notifyChildController(2, null)
        val screen = app.waitFor { app.content as? ReportSettingsFragment }
        val view = screen.view!!
        app.waitFor {
            view.findViewById<TextView>(R.id.itemName)!!.text.toString()
                .takeIf { name -> app.server.fleet.units.values.any { it.name == name } || app.server.fleet.groups.values.any { it.name == name } }
        }
        val build = view.findViewById<TextView>(R.id.buildReportButton)!!
        app.waitFor { build.isEnabled.takeIf { it } }

        build.performClick()

        app.waitFor { app.top as? PdfFragment }
        app.pump()
        assertEquals(emptyList<String>(), offMain.map { it.toString() })
    }
}
