package app.navigation

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberix.wialon.presentation.MainActivity
import app.di2.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseMvpFragment<V : os.d_2, P : os.c_2<V>> :
    kq.b_2<V, P> {

    protected open val listener: EventListener? = null

    /**
     * Immediate dispatch runs without re-posting when already on the main thread; SupervisorJob
     * keeps one failed child from cancelling the rest.
     */
    protected val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Throws if first read while detached or hosted outside MainActivity; later reads return the
     * cached value.
     */
    val mainActivityHolder: AppComponent by lazy {
        val activity = q4() ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).mainActivityHolder
    }

    constructor() : super()

    constructor(args: Bundle) : super(args)

    override fun U4(view: View) {
        super.U4(view)
        hideKeyboardIfShown()
        // Registered here and removed in f5, so the same listener instance must be returned both
        // times.
        listener?.let {
            (q4() as? MainActivity)?.controllerCache?.addListener(it)
        }
    }

    override fun f5(view: View) {
        super.f5(view)
        listener?.let {
            (q4() as? MainActivity)?.controllerCache?.removeListener(it)
        }
    }

    override fun d5() {
        super.d5()
        // Once cancelled the scope accepts no new work.
        scope.cancel()
    }

    fun hideKeyboard() {
        val imm =
            q4()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.let { inputMethodManager ->
            val currentFocus = q4()?.currentFocus
            // Falls back to I4's window token; with neither there is nothing to hide.
            val token = currentFocus?.windowToken ?: I4()?.windowToken ?: return
            inputMethodManager.hideSoftInputFromWindow(token, 0)
            currentFocus?.clearFocus()
        }
    }

    fun showFullScreen(controller: ia.d_2, fullScreen: Boolean = true) {
        val activity = q4() ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).pushController(controller, fullScreen)
    }

    fun isViewAttached(view: View): Boolean {
        // True only while the soft keyboard is visible; false when insets are unavailable.
        val insets = ViewCompat.getRootWindowInsets(view) ?: return false
        return insets.isVisible(WindowInsetsCompat.Type.ime())
    }

    fun hideKeyboardIfNotFocused(view: View) {
        if (isViewAttached(view)) {
            hideKeyboard()
        }
    }

    fun hideKeyboardIfShown() {
        // Runs 50 ms later; a missing activity fails the cast and is only logged.
        I4()?.postDelayed({
            try {
                val imm =
                    q4()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(I4()?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 50)
    }

    fun getStringOrEmpty(resId: Int): String {
        return F4()?.getString(resId) ?: ""
    }

    fun showSnack(message: String) {
        // Throws if the activity is absent or not a MainActivity, whereas showMessage does nothing
        // then.
        val activity = (q4() as MainActivity)
        activity.showSuccessMessage(message)
    }

    fun showMessage(message: String) {
        (q4() as? MainActivity)?.showError(message)
    }

    fun runIfConnected(function: () -> Unit) {
        // Silently skips the call when detached or offline.
        q4()?.let { activity ->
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
    // Uses the deprecated active-network API; true only when a network exists and reports
    // connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}
