package groups

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import app.groups.GroupsFragment
import com.jalberix.wialon.presentation.support.views.EmptyListHint
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.Group
import start.AccountServiceShadow
import start.StartedApp
import java.util.concurrent.atomic.AtomicInteger

/** The card's menu switches the list to the account's monitored unit groups, each unfolded to its units. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitGroupsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun groupsExpandToTheirUnits() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // A group of our own.
        fleet.groups[3101] = Group(3101, "Night shift", mutableListOf(2002, 2005))
        // The account monitors all its groups (its mobile monitoring list, as the app stores it).
        fleet.account.props["m_mongr"] = fleet.groups.values.joinToString(",", "{", "}") { "\"${it.id}\":${it.units}" }.replace(" ", "")
        app.launchActivity().signIn()
        val monitoring = app.waitFor { app.content as? MonitoringController }
        val card = app.waitFor { monitoring.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<MonitoringCardController>().firstOrNull() }

        // The card's menu offers the switch to groups.
        card.view!!.findViewById<View>(R.id.openMonitoringMenu)!!.performClick()
        val popup = app.waitFor { Shadow.extract<ShadowWindowManagerImpl>(app.activity.windowManager).views.firstNotNullOfOrNull { it.findViewById<View>(R.id.switchToGroupView) } }
        popup.performClick()
        val groups = app.waitFor { card.childRouters.first().backstack.lastOrNull()?.controller as? GroupsFragment }
        val rows = groups.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!

        // Every group of the account, each followed by its units (by name) unless folded.
        fun expected(folded: String? = null) = synchronized(fleet) {
            fleet.groups.values.sortedBy { it.name }.flatMap { g -> listOf("group " + g.name) + if (g.name == folded) emptyList() else g.units.map { fleet.units[it]!!.name }.sorted() }
        }
        app.waitFor(30) { shown(rows).takeIf { it == expected() } }

        // A tap on a group's row folds it, and it stays folded while the list reloads with the units' new data; a second
        // tap opens it for good.
        val reloads = AtomicInteger()
        rows.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { reloads.incrementAndGet() }
        })
        for (folded in listOf("Night shift", null)) {
            val row = (0 until rows.adapter!!.itemCount).firstNotNullOf { pos ->
                rows.scrollToPosition(pos)
                app.pump(1)
                rows.findViewHolderForAdapterPosition(pos)?.itemView?.takeIf { it.findViewById<TextView>(R.id.dateTextView)?.text == "Night shift" }
            }
            row.performClick()
            val seen = reloads.get()
            app.waitFor { (reloads.get() >= seen + 2).takeIf { it } }
            assertEquals(expected(folded), shown(rows))
        }

        // A search that matches no group shows the list's empty state, with its text.
        card.view!!.findViewById<EditText>(R.id.itemSearchField)!!.setText("zeppelin")
        val hint = app.waitFor { groups.view!!.findViewById<EmptyListHint>(R.id.noGroupsHint)!!.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("No groups found", "Change the search or the groups you monitor"), listOf(hint.binding.title, hint.binding.message).filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
    }

    /** The rows of the list from top to bottom, scrolled through: "group NAME" for a group, the unit's name for a unit (the promo row left out). */
    private fun shown(rows: RecyclerView): List<String> = (0 until (rows.adapter?.itemCount ?: 0)).map { pos ->
        rows.scrollToPosition(pos)
        app.pump(1)
        val row = rows.findViewHolderForAdapterPosition(pos)?.itemView ?: return emptyList()
        row.findViewById<TextView>(R.id.dateTextView)?.let { "group " + it.text } ?: (row as? ComposeView)?.let { rowTexts(it).firstOrNull() } ?: ""
    }.filter { it.isNotEmpty() }

    private fun rowTexts(v: ComposeView): List<String> {
        val root = (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<ViewRootForTest>().firstOrNull() ?: return emptyList()
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }
}
