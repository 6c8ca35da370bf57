package unitdetails

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.driver.assignment.DriverAssignmentController
import app.unitdetails.UnitDetailsController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import androidx.recyclerview.widget.RecyclerView
import app.units2.UnitsFragment
import app.navigation.dispatchEvent
import monitoring.MonitoringController
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import com.github.mikephil.charting.charts.LineChart
import java.time.Duration
import org.robolectric.shadows.ShadowChoreographer
import sensor.chart.SensorChartFragment
import server.Pt
import server.Sensor
import server.Vehicle
import start.StartedApp

/** Every controller shown anywhere: the activity's routers and, within each, its child routers. */
fun StartedApp.controllers(): List<Controller> {
    fun walk(r: Router): List<Controller> = r.backstack.map { it.controller }.flatMap { c -> listOf(c) + c.childRouters.flatMap(::walk) }
    return walk(activity.router)
}

inline fun <reified T : Controller> StartedApp.shown(seconds: Int = 20): T = waitFor(seconds) { controllers().filterIsInstance<T>().lastOrNull() }

/**
 * Opens a unit's details as the user does: a tap on its row in the monitoring card's units list
 * (or as its click handler does, if no row shows).
 */
fun StartedApp.openUnit(id: Long): UnitDetailsController {
    val name = synchronized(server.fleet) { server.fleet.units[id]!!.name }
    val list = shown<UnitsFragment>()
    val rows = list.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
    fun row() = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { name in texts(it) }
    val row = runCatching { waitFor(8) { row() } }.getOrElse { runCatching { waitFor(30) { row() } }.getOrNull() }
    if (row != null) row.performClick()
    else activity.dispatchEvent(MonitoringController.ShowUnitDetails(id, name, null, UnitDetailsController.Companion.Screen.UNITS_SCREEN, 0))
    return shown()
}

/** Opens a unit's details as [openUnit] does and waits until its card shows the unit's name. */
fun StartedApp.openUnitCard(id: Long): UnitDetailsController {
    val name = synchronized(server.fleet) { server.fleet.units[id]!!.name }
    val details = openUnit(id)
    waitFor { name.takeIf { it in texts(details.view) } }
    return details
}

/** Our own bus, unit 2010, with [sensor]: it drives the first 30 minutes of every hour at 40 km/h. */
fun bus(sensor: Sensor) = Vehicle(2010, "Bus 10 Citaro", "860000010", 7, "+4930", listOf(Pt(52.52, 13.40), Pt(52.52, 13.60)), 40, 30, 60, null, 0.0, 0.0, 24.0, 1000.0)
    .apply { sensors[sensor.id] = sensor }

/** Texts the user sees under [v]: text views and composed text. */
fun texts(v: View?): List<String> = when {
    v == null || !v.isShown -> emptyList()
    v is RootForTest -> nodes(v).flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun nodes(root: RootForTest): List<SemanticsNode> {
    // Lazy lists compose their rows only when measured
    root.measureAndLayoutForTest()
    fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
    return walk(root.semanticsOwner.unmergedRootSemanticsNode)
}

/** Taps the composed node under [v] that [which] picks, through its click action. */
fun click(v: View, which: (List<SemanticsNode>) -> SemanticsNode?): Boolean {
    fun roots(x: View): List<RootForTest> = when (x) {
        is RootForTest -> listOf(x)
        is ViewGroup -> (0 until x.childCount).flatMap { roots(x.getChildAt(it)) }
        else -> emptyList()
    }
    val all = roots(v).flatMap(::nodes).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
    val node = which(all) ?: return false
    return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
}

/** Drags the monitoring card's panel up to the top, as the user does to read the whole card. */
fun StartedApp.openPanel() {
    val monitoring = shown<MonitoringController>()
    monitoring.view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)!!.setInitialState(SlidingUpLayout.State.FullyOpened)
    pump()
}

/** Picks an item of the unit card's menu (its "more" button, then the item), as the user does. */
fun StartedApp.cardMenu(details: UnitDetailsController, itemId: Int) {
    // The menu opens once the card has its unit from the app's store
    val menu = waitFor(30) {
        click(details.view!!.findViewById(R.id.unitCard)!!) { it.lastOrNull() }
        pump(2)
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
    }
    org.robolectric.Shadows.shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
    pump()
}

/** The innermost clickable view under [v] whose texts hold [text]. */
fun clickableRow(v: View, text: String): View? {
    if (v is ViewGroup) (0 until v.childCount).forEach { i -> clickableRow(v.getChildAt(i), text)?.let { return it } }
    return v.takeIf { it.isClickable && text in texts(it) }
}

/** Opens the chart of the unit's [sensor] from its info tab's sensors section, unfolded first, and waits for the day's values. */
internal fun StartedApp.openSensorChart(details: UnitDetailsController, sensor: String): SensorChartFragment {
    waitFor(30) { clickableRow(details.view!!, "Sensors") }.performClick()
    waitFor(30) { clickableRow(details.view!!, sensor) }.performClick()
    val chart = shown<SensorChartFragment>()
    val line = chart.view!!.findViewById<LineChart>(R.id.milaRia)!!
    waitFor(30) { line.data?.getDataSetByIndex(0)?.takeIf { it.entryCount > 0 } }
    return chart
}

/** Taps the day [daysBack] days back in a screen's [calendar], again until [then] gives a value, and returns it. */
fun <T : Any> StartedApp.pickDay(calendar: RecyclerView, daysBack: Int, seconds: Int, then: () -> T?): T = waitFor(seconds) {
    calendar.scrollToPosition(daysBack)
    pump(2)
    calendar.findViewHolderForAdapterPosition(daysBack)!!.itemView.performClick()
    pump(10)
    then()
}

/**
 * Opens the unit's driver assignment from its card's menu, taps the row of [driver] (ticking it, or ticking
 * it off) and then the apply action at the end of the top bar; returns the screen, which then asks for confirmation.
 */
fun StartedApp.toggleDriverAndApply(details: UnitDetailsController, driver: String): DriverAssignmentController {
    cardMenu(details, R.id.itemAssignDriver)
    val screen = shown<DriverAssignmentController>()
    waitFor { driver.takeIf { it in texts(screen.view) } }
    click(screen.view!!) { all -> all.filter { driver in it.allText() }.minByOrNull { it.allText().length } }
    pump()
    waitFor { click(screen.view!!) { all -> all.filter { it.boundsInRoot.top < 80f && it.boundsInRoot.left > screen.view!!.width * 0.7f }.maxByOrNull { it.boundsInRoot.left } }.takeIf { it } }
    return screen
}

/** Answers "Yes" in the driver assignment's confirmation. */
fun StartedApp.confirmYes(screen: DriverAssignmentController) {
    // The screen's spinner animates while the server works: frames come as the clock moves, at a display's pace
    // (else Robolectric draws the next frame at once, forever)
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    waitFor { click(screen.view!!) { all -> all.firstOrNull { it.allText().equals("Yes", ignoreCase = true) } }.takeIf { it } }
}

/** Every window's root view (the activity's, dialogs', popups'). */
@Suppress("UNCHECKED_CAST")
fun windowRoots(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
    return (field.get(global) as List<View>).toList()
}

/** Types [text] into the composed text field under [v] that [which] picks (the first by default). */
fun typeText(v: View, text: String, which: (List<SemanticsNode>) -> SemanticsNode? = { it.firstOrNull() }): Boolean {
    fun roots(x: View): List<RootForTest> = when (x) {
        is RootForTest -> listOf(x)
        is ViewGroup -> (0 until x.childCount).flatMap { roots(x.getChildAt(it)) }
        else -> emptyList()
    }
    val node = which(roots(v).flatMap(::nodes).filter { it.config.getOrNull(SemanticsActions.SetText) != null }) ?: return false
    return node.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(text)) ?: false
}

/** The composed node's own text and its children's. */
fun SemanticsNode.allText(): String =
    (config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text } + " " + children.joinToString(" ") { it.allText() }).trim()
