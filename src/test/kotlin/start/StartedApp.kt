package start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import app.main.RootController
import com.bluelinelabs.conductor.Controller
import com.jalberix.internal.oauth.WialonAuthenticatorActivity
import com.jalberix.wialon.presentation.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import presentation.login.singleLogin.SingleLoginController
import presentation.login.singleLogin.SingleLoginUiEvent
import server.TrackingServer
import ui.AppConfig

/**
 * The app started as a user starts it: the stand-in server on this machine, the app's server
 * settings pointed at it, MainActivity from the launcher. Tests that use it run with
 * `@Config(shadows = [AccountServiceShadow::class])`.
 */
class StartedApp private constructor(val server: TrackingServer) {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /** The screen on top of the activity's router. */
    val top: Controller get() = activity.router.backstack.last().controller

    /** The main screen, once signed in. */
    val root: RootController get() = activity.router.getControllerWithTag("RootController") as RootController

    /** The screen shown in the main screen's content (the selected menu item's). */
    val content: Controller? get() = (activity.router.getControllerWithTag("RootController") as? RootController)?.childRouters?.firstOrNull()?.backstack?.lastOrNull()?.controller

    /** Runs the main looper (and the clock) while background work delivers its results. */
    fun pump(steps: Int = 20) = repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    /** Pumps until [what] gives a value, at most [seconds]. */
    fun <T : Any> waitFor(seconds: Int = 20, what: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            runCatching(what).getOrNull()?.let { return it }
            pump(1)
        }
        return what() ?: throw AssertionError("not reached within $seconds s; screens: " +
            activity.router.backstack.map { it.controller.javaClass.simpleName } + ", content: $content")
    }

    fun launchActivity(): StartedApp = apply {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        pump()
    }

    /**
     * Signs in from the welcome screen as a user does: the login button opens the OAuth page; the
     * user submits the stand-in's sign-in form; the page's redirect carries the token to the app's
     * web client, the authenticator adds the account, and the welcome screen gets its result.
     * Returns once the main screen shows its first menu screen.
     */
    fun signIn(login: String = "demo", password: String = "demo"): StartedApp = apply {
        val welcome = waitFor { top as? SingleLoginController }
        welcome.singleLoginViewModel.handleUiEvent(SingleLoginUiEvent.OpenAuthForm)
        signInOnPage(login, password)
        waitFor<Controller> { content }
    }

    /**
     * On the OAuth page the app has just opened: where the page is another server's than [at], the
     * user types [at]'s address in the page's server field (the page then loads that server's form),
     * submits the form, and the account is added as in [signIn].
     */
    fun signInOnPage(login: String, password: String, at: TrackingServer = server) {
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(WialonAuthenticatorActivity::class.java.name, started.intent.component?.className)
        val auth = Robolectric.buildActivity(WialonAuthenticatorActivity::class.java, started.intent).setup().get()
        val webView = auth.findViewById<WebView>(android.R.id.copyUrl)
        if (!waitFor { shadowOf(webView).lastLoadedUrl }.startsWith("${at.url}/")) {
            auth.serverUrlField!!.setText(at.url)
            auth.serverUrlField!!.onEditorAction(EditorInfo.IME_ACTION_GO)
        }
        val page = Uri.parse(waitFor { shadowOf(webView).lastLoadedUrl?.takeIf { it.startsWith("${at.url}/") } })
        val form = listOf("client_id", "access_type", "activation_time", "duration", "flags", "redirect_uri", "lang")
            .joinToString("&") { "$it=" + URLEncoder.encode(page.getQueryParameter(it).orEmpty(), "utf-8") } +
            "&login=$login&passw=$password"
        val post = URL("${at.url}/oauth/authorize").openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { it.write(form.toByteArray()) }
        shadowOf(webView).webViewClient.onPageStarted(webView, post.getHeaderField("Location"), null)
        waitFor { auth.isFinishing.takeIf { it } }
        shadowOf(activity).receiveResult(started.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
    }

    fun stop() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        server.stop()
    }

    companion object {
        /** The server started and the app pointed at it; the activity not yet launched. */
        fun prepare(): StartedApp {
            // Android's own handler (which ends the process) stands behind Crashlytics' on a device;
            // here the JVM's way: the thread's stack trace is printed
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.print("Exception in thread \"${thread.name}\" "); e.printStackTrace() }
            installContentProviders()
            val server = TrackingServer.start()
            AppConfig.serverUrl = server.url
            AppConfig.baseUrl = server.url
            return StartedApp(server)
        }

        /**
         * Android creates the content providers of the app's manifest as the process starts (that is how
         * Firebase's init provider starts FirebaseApp); Robolectric leaves them until first queried.
         */
        private fun installContentProviders() {
            val context = RuntimeEnvironment.getApplication()
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
                .sortedByDescending { it.initOrder }
                .forEach { Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it) }
            // Android binds a service to the binder of its onBind; Robolectric needs to be told it
            val sessions = ComponentName(context, "com.google.firebase.sessions.SessionLifecycleService")
            val service = Robolectric.buildService(Class.forName(sessions.className).asSubclass(Service::class.java)).create().get()
            shadowOf(context).setComponentNameAndServiceForBindService(sessions, service.onBind(Intent().setComponent(sessions)))
        }

        fun launch(): StartedApp = prepare().launchActivity()

        fun signedIn(): StartedApp = launch().signIn()
    }
}
