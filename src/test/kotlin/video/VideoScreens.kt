package video

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pelveto.UnitVideoFragment
import app.welmerix.VideoUnitsFragment
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import start.StartedApp
import start.tapComposeText
import account.AccountAction
import app.login.AccountListController
import app.onboarding2.VideoOnboardingController
import app.unitdetails.UnitDetailsController
import app.units2.UnitsFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import monitoring.MonitoringController
import unitdetails.controllers
import unitdetails.openPanel
import unitdetails.openUnit

/** Picks the video item (8) of the main menu and taps the unit's row, as the user does; returns its video screen. */
fun StartedApp.openVideoUnit(name: String): UnitVideoFragment {
    root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(8)
    val list = waitFor { (content as? VideoUnitsFragment)?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView) }
    val row = waitFor(30) {
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.unitNameTextView)!!.text.toString() == name }
    }
    row.performClick()
    return waitFor { top as? UnitVideoFragment }
}

/** The titles of the video screen's tabs. */
fun UnitVideoFragment.tabTitles(): List<String> {
    val tabs = view!!.findViewById<TabLayout>(R.id.tabLayout)!!
    return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
}

/** Selects the video screen's tab titled [title] as a tap does, and returns the screen it shows. */
fun <T : Controller> UnitVideoFragment.selectTab(app: StartedApp, title: String, type: Class<T>): T {
    val tabs = view!!.findViewById<TabLayout>(R.id.tabLayout)!!
    app.waitFor { (0 until tabs.tabCount).firstOrNull { tabs.getTabAt(it)!!.text == title } }.let { tabs.getTabAt(it)!!.select() }
    return app.waitFor { pageController(type) }
}

/** The video screen's page of [type], once its view is made. */
fun <T : Controller> UnitVideoFragment.pageController(type: Class<T>): T? =
    childRouters.flatMap { it.backstack }.map { it.controller }.filter { type.isInstance(it) }.map { type.cast(it) }
        .firstOrNull { it.view != null }

/** All texts shown under [v]. */
fun texts(v: View?): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** A finger's tap on [v] (down and up at its centre). */
fun tap(v: View) {
    val t = android.os.SystemClock.uptimeMillis()
    val x = v.width / 2f
    val y = v.height / 2f
    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x, y, 0))
}

/** Two quick taps on [v]. */
fun doubleTap(v: View) {
    tap(v)
    android.os.SystemClock.sleep(0)
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    tap(v)
}

/** Picks a day on a calendar as a tap on it does: the calendar's date-change listener is told. */
fun android.widget.CalendarView.pick(year: Int, month: Int, day: Int) {
    val delegate = android.widget.CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(this)
    val field = generateSequence<Class<*>>(delegate.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        .first { it.type == android.widget.CalendarView.OnDateChangeListener::class.java }.apply { isAccessible = true }
    (field.get(delegate) as android.widget.CalendarView.OnDateChangeListener).onSelectedDayChange(this, year, month, day)
}

/** Drags a seek bar's thumb to [progress] as a finger does: start, move, stop of the tracking touch. */
fun android.widget.SeekBar.dragTo(progress: Int) {
    val listener = org.robolectric.Shadows.shadowOf(this).onSeekBarChangeListener
    listener.onStartTrackingTouch(this)
    this.progress = progress
    listener.onStopTrackingTouch(this)
}

/**
 * Starts the app with the new video screens that the unit card's video tab belongs to (the remote
 * config switches them on), skips their onboarding, and opens the card of the video unit [id] as
 * the user does; the fleet may be changed before ([StartedApp.prepare]).
 */
fun StartedApp.openVideoCard(id: Long): UnitDetailsController {
    launchActivity()
    // The card's video tab belongs to the new video screens, which the remote config switches on
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("android_enable_video_v2" to true))
    signIn()
    // They come with their onboarding: skipped
    val onboarding = waitFor { top as? VideoOnboardingController }
    waitFor { tapComposeText(onboarding.view, activity.getString(R.string.skip_all).uppercase()).takeIf { it } }
    waitFor { (top !is VideoOnboardingController).takeIf { it } }

    // The app learns which of the units have video as it starts with the units it knows: the user
    // comes back to the app once it has listed them
    waitFor(30) { controllers().filterIsInstance<UnitsFragment>().lastOrNull()?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView)?.adapter?.itemCount?.takeIf { it >= 5 } }
    controller.pause().stop().destroy()
    launchActivity()
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("android_enable_video_v2" to true))
    val accounts = waitFor { top as? AccountListController }
    accounts.accountListViewModel.onUiEvent(AccountAction.Login(waitFor { accounts.accountListViewModel.uiState.value.accounts.firstOrNull() }))
    waitFor(30) { content as? MonitoringController }
    openPanel()
    // The van is further down the card's list of units
    val list = controllers().filterIsInstance<UnitsFragment>().last().view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
    list.scrollToPosition(waitFor { list.adapter?.itemCount?.takeIf { it >= 5 } } - 1)
    return openUnit(id)
}

/**
 * The playback of [van]'s cabin camera for the day before the server's today: both its cameras (Road and Cabin) switched
 * on before the app starts, then started and signed in; on its playback tab the day before and the cabin camera chosen as
 * the user does, and the request tapped once the tab enables it. Returns the playback screen and the day chosen.
 */
fun StartedApp.playbackOfYesterday(van: server.Vehicle): Pair<app.playback.UnitVideoFragment, java.util.Calendar> {
    van.videoSettings = com.google.gson.JsonArray().apply {
        for ((ch, name) in listOf(1 to "Road", 2 to "Cabin")) add(com.google.gson.JsonObject().apply { addProperty("channel", ch); addProperty("flags", 1); addProperty("name", name) })
    }
    launchActivity().signIn()
    val v = openVideoUnit(van.name).selectTab(this, "Playback", app.playback.VideoTimelineFragment::class.java).view!!
    val today = waitFor { v.findViewById<TextView>(R.id.dateTextView)!!.text.toString().takeIf { it.isNotEmpty() } }
    v.findViewById<View>(R.id.dateTextView)!!.performClick()
    val picker = waitFor { top as? app.playback.DateTimePickerDialog }
    val yesterday = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+01:00")).apply { timeInMillis = server.fleet.now() * 1000; add(java.util.Calendar.DAY_OF_MONTH, -1) }
    picker.view!!.findViewById<android.widget.CalendarView>(R.id.datePicker)!!.pick(yesterday[java.util.Calendar.YEAR], yesterday[java.util.Calendar.MONTH], yesterday[java.util.Calendar.DAY_OF_MONTH])
    picker.view!!.findViewById<View>(R.id.btn_ok)!!.performClick()
    waitFor { v.findViewById<TextView>(R.id.dateTextView)!!.text.toString().takeIf { it != today } }
    v.findViewById<View>(R.id.cameraView)!!.performClick()
    val cams = waitFor { top as? app.playback.CameraSelectDialog }
    val group = waitFor { cams.view?.findViewById<android.widget.RadioGroup>(R.id.radioGroup)?.takeIf { it.childCount == 2 } }
    group.check((0 until group.childCount).map { group.getChildAt(it) as android.widget.RadioButton }.first { it.text == "Cabin" }.id)
    cams.view!!.findViewById<View>(R.id.okButton)!!.performClick()
    waitFor { ("Cabin" in texts(v)).takeIf { it } }
    waitFor(30) { v.findViewById<View>(R.id.requestButton)!!.takeIf { it.isEnabled } }.performClick()
    return waitFor(30) { top as? app.playback.UnitVideoFragment } to yesterday
}
