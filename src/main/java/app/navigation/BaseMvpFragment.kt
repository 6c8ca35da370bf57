/*
 * A base MVP controller that ties each screen's lifecycle to the main activity. A lifecycle
 * listener forwards each new view to onViewCreated. onAttach first schedules a keyboard hide, then
 * registers the screen's listener with the activity's controller cache, then calls onViewAttached.
 * onDetach unregisters that listener, and onDestroy cancels the coroutine scope. The keyboard,
 * message, full-screen and connectivity helpers all act through the hosting activity, and several
 * of them need it to be a MainActivity.
 */
package app.navigation

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import app.di2.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import com.hannesdorfmann.mosby3.MvpController
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class BaseMvpFragment<V : MvpView, P : MvpPresenter<V>> :
    MvpController<V, P> {

    /**
     * Null by default, so a screen that does not override this never joins the controller cache's
     * event dispatch.
     */
    protected open val listener: EventListener? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Dispatchers.Main.immediate
     * runs launched work at once when the caller is already on the main thread. onDestroy cancels
     * this scope, so work launched after that does not run.
     */
    protected val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Resolved on first access and then cached. Reading it before the controller has an activity
     * throws, and the cached component stays bound to the first activity it was read from.
     */
    val mainActivityHolder: AppComponent by lazy {
        val activity = activity ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).appComponent
    }

    constructor() : super()

    constructor(args: Bundle) : super(args)

    init {
        // Conductor calls postCreateView each time a new view is inflated, so onViewCreated runs
        // again after every view recreation.
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewCreated(view)
            }
        })
    }

    /** Runs each time the view is made, before it is attached. */
    open fun onViewCreated(view: View) {}

    /** The screen's own work on each attach, after the listener is registered. */
    open fun onViewAttached(view: View) {}

    fun requireArguments(): Bundle = args

    override fun onAttach(view: View) {
        super.onAttach(view)
        // This hide is posted with a delay, so it runs after onViewAttached and after the new view
        // has a window token.
        hideKeyboardIfShown()
        // Registered here and removed in onDetach, so the same listener instance must be returned both
        // times.
        listener?.let {
            (activity as? MainActivity)?.controllerCache?.addListener(it)
        }
        onViewAttached(view)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Removal needs the same instance that was added; a listener getter that builds a new
        // object each time would stay registered.
        listener?.let {
            (activity as? MainActivity)?.controllerCache?.removeListener(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    fun hideKeyboard() {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.let { inputMethodManager ->
            val currentFocus = activity?.currentFocus
            // Falls back to the view's window token; with neither there is nothing to hide.
            val token = currentFocus?.windowToken ?: view?.windowToken ?: return
            inputMethodManager.hideSoftInputFromWindow(token, 0)
            // Focus is cleared only on the activity's focused view, not on the fallback view.
            currentFocus?.clearFocus()
        }
    }

    /**
     * Throws when no activity is attached. fullScreen is passed straight to
     * MainActivity.pushController.
     */
    fun showFullScreen(controller: Controller, fullScreen: Boolean = true) {
        val activity = activity ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).pushController(controller, fullScreen)
    }

    fun isViewAttached(view: View): Boolean {
        // Returns false when the view is not attached to a window, because it then has no root
        // insets; otherwise it returns true only while the soft keyboard's insets are visible.
        val insets = ViewCompat.getRootWindowInsets(view) ?: return false
        return insets.isVisible(WindowInsetsCompat.Type.ime())
    }

    fun hideKeyboardIfNotFocused(view: View) {
        // This gives false, and skips the hide, when the keyboard is not on screen.
        if (isViewAttached(view)) {
            hideKeyboard()
        }
    }

    fun hideKeyboardIfShown() {
        // The hide waits 50 ms on the view's queue, and nothing is scheduled when there is no
        // view. Any exception is printed and swallowed, including a failing cast when the activity
        // is gone by then.
        view?.postDelayed({
            try {
                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 50)
    }

    fun getStringOrEmpty(resId: Int): String {
        // Returns an empty string instead of failing when the controller has no resources, for
        // example before it is attached.
        return resources?.getString(resId) ?: ""
    }

    fun showSnack(message: String) {
        (activity as MainActivity).showSuccessMessage(message)
    }

    /**
     * Despite its name, this shows the text as an error, and it does nothing outside a
     * MainActivity.
     */
    fun showMessage(message: String) {
        (activity as? MainActivity)?.showError(message)
    }

    fun runIfConnected(function: () -> Unit) {
        // The function is dropped silently when there is no activity or no connected network; it
        // is not queued to run later.
        activity?.let { activity ->
            if (activity.isNetworkAvailable()) {
                function()
            }
        }
    }

}

private fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // False when there is no active network at all, and also when one exists but is not yet
    // connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}
