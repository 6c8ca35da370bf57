/*
 * Hosts the app's screens in two Conductor routers: `router` fills the main container, and
 * `LCERouter` holds a `LoadErrorController` that shows banner messages over it. A `MainComponent`
 * is built lazily from the application component; it supplies the presenter, the navigator, the
 * screen state and three view models. Connectivity changes and charger plug/unplug broadcasts are
 * collected here and passed to the banner and the presenter. Intents from notifications and auth
 * deep links are turned into navigation. After remote config completes, a store update check runs,
 * and the presenter in turn drives the update dialog, the keep-screen-on flag and the night mode.
 */
package com.jalberix.wialon.presentation

import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import com.jalberix.wialon.App
import com.jalberix.wialon_local_1504.R
import component.MainComponent
import app.dialogs.DialogUtils
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.di3.ActivityModule
import app.di3.NavigationArgs
import mvp.MvpActivity
import app.map.MapController
import app.navigation.Navigator
import app.navigation.ShareHelper
import presentation.ControllerCache
import presentation.LoadErrorController
import presentation.MainPresenter
import presentation.MainView
import presentation.ScreenState
import presentation.hideMessage
import presentation.onPowerConnected
import presentation.onPowerDisconnected
import presentation.onUpdateAvailable
import presentation.showMessage
import presentation.showMessageWithCallback
import app.main.RootController
import app.viewmodel.track.TrackViewModel
import app.velrator.TraceViewModel
import pelveto.UnitVideoViewModel
import utils.ActivityUtils

class MainActivity : MvpActivity<MainView, MainPresenter>(), MainView {
    lateinit var router: Router
    lateinit var LCERouter: Router
    /**
     * Stays null unless `onCreate` created one or found one on top of the restored `LCERouter`
     * stack; while it is null, every message method below does nothing because of the safe calls.
     */
    private var loadErrorController: LoadErrorController? = null
    private var networkRequest: NetworkRequest? = null
    private var powerReceiver: BroadcastReceiver? = null
    private var alertDialog: AlertDialog? = null

    val controllerCache: ControllerCache = ControllerCache()
    /**
     * Shared with other code through `getViewsByTag`; the map is emptied in every `onStop`, so
     * entries only live while the activity is started.
     */
    private val viewsByTag: MutableMap<String, MutableSet<View>> = mutableMapOf()
    /**
     * Built on first access, which happens in `createPresenter`, `getScreenState` or a view model
     * factory, and then reused for the activity's lifetime; the `ActivityModule` and `ShareHelper`
     * both hold this activity instance.
     */
    val appComponent: MainComponent by lazy {
        (application as App).getAppComponent()
            .mainComponentBuilder()
            .activityModule(ActivityModule(this))
            .mainModule(NavigationArgs(Navigator(), ShareHelper(this)))
            .build()
    }
    val traceViewModel: TraceViewModel by viewModels { traceViewModelFactory() }
    val trackViewModel: TrackViewModel by viewModels { trackViewModelFactory() }
    val unitVideoViewModel: UnitVideoViewModel by viewModels { unitVideoViewModelFactory() }

    companion object {
        /**
         * Companion fields are shared by every instance and readable from anywhere; they hold the
         * values from the latest inset dispatch, and stay 0 until the first one.
         */
        var topInset: Int = 0
            private set
        var bottomInset: Int = 0
            private set

        /**
         * Records the top and bottom system insets, then passes the same insets to each direct
         * child. If any child consumes them, the result is `CONSUMED`; for example, with three
         * children where only the second consumes, the method still returns `CONSUMED`. The cast
         * assumes the container view is a `ViewGroup`.
         */
        private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            topInset = insets.systemWindowInsetTop
            bottomInset = insets.systemWindowInsetBottom

            var consumed = false
            for (i in 0 until (view as ViewGroup).childCount) {
                val childResult = ViewCompat.dispatchApplyWindowInsets(view.getChildAt(i),insets)
                if (childResult.isConsumed) {
                    consumed = true
                }
            }
            return if (consumed) WindowInsetsCompat.CONSUMED else insets
        }

        /**
         * Lives in the companion, so it is true only for the first `onCreate` in the process and
         * is cleared at the end of that call.
         */
        private var isFirstLaunch = true
    }

    @JvmName("controllerCacheOf")
    fun getControllerCache(): ControllerCache = controllerCache

    fun getViewsByTag(): MutableMap<String, MutableSet<View>> = viewsByTag

    fun getScreenState(): ScreenState = appComponent.provideScreenState()

    override fun createPresenter(): MainPresenter = appComponent.provideMainPresenter()

    fun dismissLoadError() {
        loadErrorController?.hideMessage()
    }

    fun showError(error: String) {
        loadErrorController?.showMessage(error)
    }

    fun showCriticalMessage(message: String, onHide: () -> Unit) {
        loadErrorController?.showMessageWithCallback(message, R.color.background_critical, onHide)
    }

    fun showNeutralMessage(message: String) {
        loadErrorController?.showMessage(message, R.color.background_neutral, true)
    }

    fun showSuccessMessage(message: String) {
        loadErrorController?.showMessage(message, R.color.background_success, true)
    }

    fun showSuccessMessageWithAction(message: String, onHide: () -> Unit) {
        loadErrorController?.showMessageWithCallback(message, R.color.background_success, onHide)
    }

    /**
     * With `push` true, the controller goes on top of the stack and the push change is never
     * animated, while `animate` only affects the later pop. For example, `push=true,
     * animate=false` gives no animation either way. With `push` false, the whole stack is replaced
     * and `animate` is ignored.
     */
    fun pushController(controller: Controller, push: Boolean = true, animate: Boolean = true) {
        ActivityUtils.hideKeyboard(this)
        if (push) {
            router.pushController(
                RouterTransaction.with(controller)
                    .popChangeHandler(HorizontalChangeHandler(animate))
                    .pushChangeHandler(HorizontalChangeHandler(false)),
            )
        } else {
            router.setRoot(
                RouterTransaction.with(controller),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The container's inset listener records the inset values and re-dispatches them to its
        // children via `applyWindowInsets`.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.container)!!) { view, insets ->
            applyWindowInsets(view, insets)
        }

        // Passing `savedInstanceState` lets Conductor restore the previous back stack, so
        // `hasRootController()` can be true before anything is pushed.
        router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.container)!!, savedInstanceState)

        // On the first launch with an existing router root, restart the task without animation
        if (router.hasRootController() && isFirstLaunch) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finishAndRemoveTask()
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        LCERouter =
            Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.loadingErrorContainer)!!, savedInstanceState)

        // Both routers are handed to the navigator before `start()` is called on it.
        appComponent.navigator().attachRouters(router, LCERouter)
        appComponent.navigator().start()
        // On a fresh start a new banner controller becomes the root. After restoration, the
        // existing one is reused only if it sits on top of the stack.
        if (!LCERouter.hasRootController()) {
            loadErrorController = LoadErrorController()
            LCERouter.setRoot(RouterTransaction.with(loadErrorController!!))
        } else if (!LCERouter.backstack.isNullOrEmpty()) {
            (LCERouter.backstack.last().controller as? LoadErrorController)?.also {
                loadErrorController = it
            }
        }
        LCERouter.rebindIfNeeded()

        // Matches networks that use either a cellular or a Wi‑Fi transport; the callback is
        // unregistered in `onDestroy`.
        networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
            networkRequest!!,
            networkCallback,
        )
        // The receiver instance is kept in `powerReceiver` so `onDestroy` can unregister the same
        // object.
        ContextCompat.registerReceiver(
            this,
            PowerReceiver().also { powerReceiver = it },
            PowerIntentFilter(),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        isFirstLaunch = false

        initRemoteConfig()

        // From Android 13 on, back handling goes through the dispatcher callback; older versions
        // reach the `onBackPressed` override instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    appComponent.navigator().onBack()

                    // Whenever default handling is needed, the callback disables itself before
                    // re-dispatching, so the dispatcher skips it and falls through to the next
                    // handler or the activity's default; it then turns itself back on for the next
                    // press.
                    if (!appComponent.navigator().handleBack(router)) {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    } else if (!router.handleBack()) {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(
            networkCallback,
        )
        powerReceiver?.also {
            unregisterReceiver(it)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The 500 ms delay runs the navigation on a later main-thread pass, after this call
        // returns.
        if (intent.hasExtra("notification_name")) {
            val notificationName = intent.extras?.getString("notification_name")
            Handler().postDelayed({
                openRootController(notificationName)
            }, 500L)
        }
        // `setIntent` above makes `onResume` see this same intent, so `handleDeepLink` runs on it
        // twice.
        handleDeepLink(intent)
    }

    private fun openRootController(it: String?) {
        // If the top controller is not tagged `RootController`, the whole stack is replaced by a
        // new one with that tag; either way, the tag lookup then finds it and opens the
        // notification history for the given name.
        if (router.backstack.last().tag() != "RootController") {
            router.setRoot(
                RouterTransaction.with(RootController()).tag("RootController"),
            )
        }
        (router.getControllerWithTag("RootController") as RootController).openNotificationHistory(it)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Conductor delivers the result only to the controller whose instance id matches
        // `MapController.currentInstanceId`.
        router.onRequestPermissionsResult(
            MapController.currentInstanceId,
            requestCode,
            permissions, grantResults,
        )
    }

    override fun onResume() {
        super.onResume()

        // The banner's no-connection state is refreshed on every resume, but only while a
        // `LoadErrorController` is on top of `LCERouter`.
        if (!LCERouter.backstack.isNullOrEmpty()) {
            if (LCERouter.backstack.last().controller is LoadErrorController) {
                loadErrorController?.showNoConnection(!isNetworkConnected())
            }
        }
        // A deep link that arrived with the launch intent is handled here too; once its data is
        // cleared, later resumes skip it.
        handleDeepLink(intent)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewsByTag.clear()
    }

    /**
     * ConnectivityManager calls these methods off the main thread, so each one moves its work to
     * `Dispatchers.Main` before touching routers or the presenter. Each acts only while the top
     * `LCERouter` controller is a `LoadErrorController`.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            GlobalScope.launch(Dispatchers.Main) {
                if (!LCERouter.backstack.isNullOrEmpty()) {
                    if (LCERouter.backstack.last().controller is LoadErrorController) {
                        loadErrorController?.showNoConnection(false)
                        // Only a network becoming available tells the presenter; a lost or
                        // unavailable network only updates the banner.
                        presenter.onConnectivityRestored()
                    }
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            GlobalScope.launch(Dispatchers.Main) {
                if (!LCERouter.backstack.isNullOrEmpty()) {
                    if (LCERouter.backstack.last().controller is LoadErrorController) {
                        loadErrorController?.showNoConnection(true)
                    }
                }
            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            GlobalScope.launch(Dispatchers.Main) {
                if (!LCERouter.backstack.isNullOrEmpty()) {
                    if (LCERouter.backstack.last().controller is LoadErrorController) {
                        loadErrorController?.showNoConnection(true)
                    }
                }
            }
        }
    }

    override fun showEmpty() {
        // Despite its name, this method only lets the screen turn off again by clearing the
        // keep-screen-on flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun showVersion(version: Int) {
        // Returns early while an update dialog is showing, so repeated calls never stack dialogs;
        // a new dialog replaces the reference once the old one is gone.
        if (alertDialog?.isShowing == true) return
        val message = this.getString(R.string.new_update_message)
        val header = this.getString(R.string.new_update_available_title)
        // The two lambdas send the user's choice back: the first reports the update click, and the
        // second reports the offered `version` as skipped.
        alertDialog = DialogUtils.showUpdateDialog(
            this,
            message,
            header,
            { presenter.onUpdateClicked() },
            { presenter.onVersionSkipped(version) },
        )
        alertDialog?.show()
    }

    override fun setBlockAndDarkMode(blockScreenMode: Int, darkMode: Int) {
        // For mode 0, `ActivityUtils.shouldKeepScreenOn` decides between keeping the screen on and
        // clearing the flag; mode 1 always keeps it on, mode 2 always clears it, and any other
        // value leaves the window flags unchanged.
        when (blockScreenMode) {
            0 -> {
                if (ActivityUtils.shouldKeepScreenOn(this)) {
                    hideUpdateDialog()
                } else {
                    showEmpty()
                }
            }

            1 -> hideUpdateDialog()
            2 -> showEmpty()
        }

        // A negative `darkMode` leaves the night mode unchanged. From Android 12 the value goes to
        // the system `UiModeManager`; below that, 0 becomes `MODE_NIGHT_FOLLOW_SYSTEM` and any
        // other value is passed to `AppCompatDelegate` as is. Any exception is printed and the
        // activity carries on.
        if (darkMode >= 0) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?)?.setApplicationNightMode(
                        darkMode,
                    )
                } else {
                    if (darkMode == 0) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    } else {
                        AppCompatDelegate.setDefaultNightMode(darkMode)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun hideUpdateDialog() {
        // Despite its name, this method keeps the screen on by adding the window flag; it does not
        // close the dialog held in `alertDialog`.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onBackPressed() {
        appComponent.navigator().onBack()
        // If the navigator declines on an API level above R, default handling runs at once. If it
        // declines on R or lower, or if it accepts, the main router gets the press next, and
        // default handling runs only if the router also declines.
        if (!appComponent.navigator().handleBack(router) && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            super.onBackPressed()
        } else if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Asks Play Core for update info; only a successful lookup reports an update, and a failed one
     * passes nothing to the presenter.
     */
    private fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            // Availability state 2 passes the offered version on to the presenter
            if (appUpdateInfo.updateAvailability() == 2) {
                presenter.onUpdateAvailable(appUpdateInfo.availableVersionCode())
            }
        }
    }

    private fun initRemoteConfig() {
        // Defaults come from the bundled XML, and the real-time update listener is added before
        // the fetch starts.
        Firebase.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        Firebase.remoteConfig.addOnConfigUpdateListener(ConfigUpdateHandler())
        // Because this is a completion listener, the update check runs whether the fetch succeeded
        // or failed; the listener is tied to this activity's lifecycle.
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            checkForAppUpdate()
        }
    }

    class PowerIntentFilter : IntentFilter() {
        init {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
    }

    /**
     * Inner class, so it reaches the activity's presenter; broadcasts with any other action are
     * ignored.
     */
    private inner class PowerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> presenter.onPowerConnected()
                Intent.ACTION_POWER_DISCONNECTED -> presenter.onPowerDisconnected()
            }
        }
    }

    /**
     * When a real-time config change arrives, the fetched values are activated at once, so later
     * reads of `Firebase.remoteConfig` see them.
     */
    class ConfigUpdateHandler : ConfigUpdateListener {
        override fun onUpdate(configUpdate: ConfigUpdate) {
            Firebase.remoteConfig
                .activate()
                .addOnCompleteListener { task -> logFetchComplete(task) }
        }

        private fun logFetchComplete(it: Task<*>) {
        }

        override fun onError(error: FirebaseRemoteConfigException) {
        }
    }

    override fun showUpdateDialog() {
        try {
            // Tries the store app's `market:` link first; if no activity can handle it, the same
            // listing is opened as a web page.
            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=$packageName".toUri(),
                ),
            )
        }
    }

    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this returns false, so the banner shows the no-connection state.
        return cm.activeNetworkInfo?.isConnected ?: false
    }

    /**
     * Handles only `ACTION_VIEW` intents with a data string containing "auth". For example, a data
     * string ending in `?authHash=abc` logs in with "abc", while a missing or blank `authHash`
     * only clears the data. Any exception while parsing is printed and ignored.
     */
    private fun handleDeepLink(intent: Intent?) {
        try {
            if (intent != null && intent.dataString != null
                && intent.action == Intent.ACTION_VIEW
            ) {
                if (intent.dataString!!.contains("auth")) {
                    val hash = intent.dataString!!.toUri().getQueryParameter("authHash")
                    // The link is used up: a later resume must not sign in with it again
                    intent.data = null
                    hash?.takeIf { !it.isBlank() }?.let {
                        appComponent.navigator().loginWithHash(it)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each of these factories ignores `modelClass` and returns the component's instance with an
     * unchecked cast to `T`, so it must only back the delegate it is declared with.
     */
    private fun traceViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return appComponent.provideTraceViewModel() as T
            }
        }
    }

    private fun trackViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return appComponent.provideTrackViewModel() as T
            }
        }
    }

    private fun unitVideoViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return appComponent.provideUnitVideoViewModel() as T
            }
        }
    }
}
