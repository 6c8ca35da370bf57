package units

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import app.units2.UnitsFragment
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import app.usecase.NaturalOrderComparator
import com.jalberix.wialon.presentation.support.views.EmptyListHint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Pt
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp

/** The units list shows the account's units by name with their state (speed, driver); the card's search filters it, and a search matching nothing shows the empty state. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitsListTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun unitsListWithStatesAndSearch() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // A unit of our own, parked by the Brandenburg Gate.
        fleet.units[2101] = Vehicle(2101, "Pickup 11 Ranger", "861010000", 7, "+4930", listOf(Pt(52.5163, 13.3777)), 0, 0, 60, null, 80.0, 9.0, 12.3, 5000.0)
        // And one always on the road.
        fleet.units[2102] = Vehicle(2102, "Bus 12 Citaro", "861020000", 7, "+4931", listOf(Pt(52.5219, 13.4132), Pt(52.5140, 13.4760)), 40, 60, 60, null, 200.0, 30.0, 24.0, 8000.0)
        app.launchActivity().signIn()
        val monitoring = app.waitFor { app.content as? MonitoringController }
        val card = app.waitFor { monitoring.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<MonitoringCardController>().firstOrNull() }
        val list = app.waitFor { card.childRouters.firstOrNull()?.backstack?.lastOrNull()?.controller as? UnitsFragment }
        val rows = list.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        val names = synchronized(fleet) { fleet.units.values.map { it.name } }

        // The list comes sorted by name: its first row is the first name in natural order.
        val first = names.sortedWith { a, b -> NaturalOrderComparator().compare(a, b) }.first()
        app.waitFor(30) { rows.getChildAt(0)?.let(::rowTexts)?.takeIf { first in it } }

        // The card's search field filters the list by name, whatever the case; each row shows its unit's state.
        val search = card.view!!.findViewById<EditText>(R.id.itemSearchField)!!
        fun find(q: String): List<String> {
            search.setText(q)
            return app.waitFor { (0 until rows.childCount).map { rowTexts(rows.getChildAt(it)) }.singleOrNull()?.takeIf { t -> t.any { it.lowercase().contains(q) } } }
        }
        val speed = Regex("""\d+ km/h""")
        assertTrue("a moving unit shows its speed", find("bus 12").any { speed.matches(it) })
        assertFalse("a parked unit shows none", find("pickup").any { speed.matches(it) })
        val driver = synchronized(fleet) { fleet.account.drivers.values.single { it["bu"].asLong == 2001L }["n"].asString }
        assertTrue("the unit's driver", driver in find("truck 01"))

        // A search that matches nothing shows the list's empty state, with its text.
        search.setText("zeppelin")
        app.waitFor { list.unitsAdapter.itemCount.takeIf { it == 0 } }
        val hint = app.waitFor { list.view!!.findViewById<EmptyListHint>(R.id.noUnitsHint)!!.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("No units found", "Change the search or the units you monitor"), listOf(hint.binding.title, hint.binding.message).filter { it.visibility == View.VISIBLE }.map { it.text.toString() })

        // Swiping the one row a search shows away removes that unit, and only that one, from the list.
        find("pickup")
        list.unitsAdapter.onSwiped(rows.getChildAdapterPosition(rows.getChildAt(rows.childCount - 1)))
        app.waitFor { listed(list).takeIf { it.isEmpty() } }
        search.setText("")
        val others = synchronized(fleet) { fleet.units.keys.filter { it != 2101L }.sorted() }
        app.waitFor(30) { listed(list).sorted().takeIf { it == others } }
    }

    /** The units the list's rows show (the promo row, when shown, stands for no unit). */
    private fun listed(list: UnitsFragment) = with(list.unitsAdapter) { (0 until itemCount).filter { getItemViewType(it) != 42 }.map { getItemId(it) } }

    private fun rowTexts(v: View): List<String> {
        val root = (v as? ComposeView)?.let { (0 until it.childCount).map { i -> it.getChildAt(i) }.filterIsInstance<ViewRootForTest>().firstOrNull() } ?: return listOf("not compose: $v")
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }
}
