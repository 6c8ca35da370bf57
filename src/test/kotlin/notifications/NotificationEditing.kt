package notifications

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import notification.flow.NotificationFlowController
import org.robolectric.shadows.ShadowDialog
import start.StartedApp
import start.composeTexts
import start.tapComposeText
import app.notifications3.NotificationsFragment as TemplatesList
import app.notifications5.NotificationsFragment as NotificationsHost

// Helpers of the notification editor tests.

/** Pumps until [what] gives a value, laying out the Compose views under [view] each time, as a device's frame does. */
fun <T : Any> StartedApp.waitLaidOut(view: View?, what: () -> T?): T = waitFor {
    roots(view).forEach { it.measureAndLayoutForTest() }
    what()
}

/** The notifications menu (3) as the user opens it. */
fun StartedApp.openNotifications(): NotificationsHost {
    root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(3)
    return waitFor { content as? NotificationsHost }
}

/** The host's "new" action, then the type of [typeName] in its dialog: the editor that opens. */
fun StartedApp.newNotification(host: NotificationsHost, typeName: String): NotificationFlowController {
    waitFor { host.view?.findViewById<View>(R.id.createNotificationTemplate)?.takeIf { it.isShown } }.performClick()
    val types = waitFor { ShadowDialog.getShownDialogs().firstNotNullOfOrNull { d -> d.takeIf { it.isShowing }?.findViewById<RecyclerView>(R.id.notification_types) } }
    waitFor { rowShowing(types, typeName) }.findViewById<View>(R.id.notification_type)!!.performClick()
    val flow = waitFor { top as? NotificationFlowController }
    waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { activity.getString(R.string.new_notification) in it } }
    return flow
}

/** The templates tab of the host, once it lists [name]; a tap on its row opens the editor. */
fun StartedApp.templateRow(host: NotificationsHost, name: String): View {
    host.view!!.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
    val list = waitFor { host.childRouter?.backstack?.lastOrNull()?.controller as? TemplatesList }
    return waitFor(30) { rowShowing(list.view, name) }
}

/**
 * Taps the editor's Done icon. Its icon has no description; the top bar (app.search.AppBar) puts the
 * navigation icon before the title and the actions after it, so Done is the bar's last button.
 */
fun StartedApp.tapDone(view: View?) = tapBarButton(view) { buttons -> buttons.takeIf { it.size >= 2 }?.maxBy { it.boundsInRoot.left } }

/** Taps the top bar's navigation icon (its first button): a picker's way back, with its choice. */
fun StartedApp.tapBack(view: View?) = tapBarButton(view) { buttons -> buttons.minByOrNull { it.boundsInRoot.left } }

private fun StartedApp.tapBarButton(view: View?, pick: (List<SemanticsNode>) -> SemanticsNode?) {
    val button = waitLaidOut(view) {
        val buttons = nodes(view).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() }
        val bar = buttons.minOfOrNull { it.boundsInRoot.top }
        pick(buttons.filter { it.boundsInRoot.top == bar })
    }
    button.config[SemanticsActions.OnClick].action!!.invoke()
    pump()
}

/** The server's notifications (copies), by id. */
fun StartedApp.serverNotifications(): Map<Long, JsonObject> = synchronized(server.fleet) { server.fleet.account.notifications.mapValues { it.value.deepCopy() } }

/** The notification the server made after it held [before], once there is one. */
fun StartedApp.createdSince(before: Set<Long>): JsonObject = waitFor { serverNotifications().values.singleOrNull { it["id"].asLong !in before } }

/** Taps the editor's Done and waits for its own check of an empty choice or field. */
fun StartedApp.doneShowsCantBeEmpty(view: View?) {
    tapDone(view)
    waitLaidOut(view) { composeTexts(view).takeIf { activity.getString(R.string.cant_be_empty) in it } }
}

/** Picks the unit [name] from the editor's units selection and goes back with it. */
fun StartedApp.chooseUnit(view: View?, name: String) {
    tapShowing(view, activity.getString(R.string.navigation_objects), activity.getString(R.string.select_items))
    tap(view, name)
    tapBack(view)
}

/** Taps the Compose element showing [text] once it is laid out, and lets the screen take the tap (a user's next tap comes frames later). */
fun StartedApp.tap(view: View?, text: String) {
    waitLaidOut(view) { tapComposeText(view, text).takeIf { it } }
    pump()
}

/** Taps the Compose element that shows all of [texts] (e.g. a selection button's title and subtitle). */
fun StartedApp.tapShowing(view: View?, vararg texts: String) {
    waitLaidOut(view) {
        nodes(view).firstOrNull { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }.containsAll(texts.toList()) }
    }.config[SemanticsActions.OnClick].action!!.invoke()
    pump()
}

/** Replaces the text of the editor's name field, as typing does. */
fun StartedApp.typeName(view: View?, text: String) {
    waitLaidOut(view) { nodes(view).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } }
        .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    pump()
}

/** The text the editor's name field holds. */
fun nameField(view: View?): String? = nodes(view).firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

/** The laid-out row under [v] showing [text]; where there is none, its lists are scrolled on for the next call. */
fun rowShowing(v: View?, text: String): View? {
    fun has(x: View?): Boolean = x is TextView && x.text.toString() == text || x is ViewGroup && (0 until x.childCount).any { has(x.getChildAt(it)) }
    return when (v) {
        // A pager's pages are looked into; a list not showing the row is scrolled on, as the user does, for the next look
        is RecyclerView -> (0 until v.childCount).map { v.getChildAt(it) }.let { rows ->
            if (v.layoutManager?.canScrollVertically() != true) rows.firstNotNullOfOrNull { rowShowing(it, text) }
            else rows.firstOrNull { has(it) } ?: null.also { if (v.canScrollVertically(1)) v.scrollBy(0, v.height / 2) else v.scrollToPosition(0) }
        }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { rowShowing(v.getChildAt(it), text) }
        else -> null
    }
}

private fun roots(v: View?): List<ViewRootForTest> = when (v) {
    is ViewRootForTest -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
    else -> emptyList()
}

private fun nodes(view: View?): List<SemanticsNode> {
    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
    return roots(view).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
}
