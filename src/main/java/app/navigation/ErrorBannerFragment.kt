/*
 * Shows three banners from one NoConnectionBinding: an error banner that hides itself after 3000
 * ms, a success banner that hides after 2000 ms and then runs a caller's callback, and a
 * no-connection banner whose visibility is decided 10000 ms after it is requested. Each public
 * method checks view != null before touching binding, because binding is only set once
 * onCreateView has run. Handlers are created on first use, and their pending callbacks are cleared
 * before reposting, so a new message restarts the timer rather than adding a second hide.
 */
package app.navigation

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import app.list.getColorCompat
import app.list.setInvisible
import app.list.setViewsVisible
import app.list.show
import app.ui.binding.NoConnectionBinding
import com.jalberix.wialon_local_1504.R

class ErrorBannerFragment : BaseFragment() {
    /**
     * Created by the first showError call and set back to null in onDestroyView, so the next
     * showError after that builds a new Handler.
     */
    private var errorHandler: Handler? = null
    /**
     * Created by the first showSuccess call that actually shows the banner, and reused after that.
     */
    private var successHandler: Handler? = null
    private lateinit var binding: NoConnectionBinding

    /**
     * Is false when there is no active network or it is not connected; reads view!!, so it may
     * only be used while the view exists.
     */
    private val isNetworkConnected: Boolean
        get() {
            val connMgr = view!!.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

    private fun hideErrorLayout() {
        if (view != null) {
            binding.errorLayout.setInvisible()
        }
    }

    /**
     * The layout is hidden only when a view exists, but onHide always runs, so the caller's
     * follow-up still happens after the view is gone.
     */
    private fun hideSuccessLayoutAndRun(onHide: () -> Unit) {
        if (view != null) {
            binding.errorSuccessLayout.setInvisible()
        }
        onHide.invoke()
    }

    /**
     * Runs 10000 ms after showNoConnection(true) and shows the banner only if the network is still
     * down at that moment, so a short drop never shows it.
     */
    private fun updateNoConnectionLayout() {
        if (view != null) {
            binding.noConnectionLayout.backgroundTintList = ContextCompat.getColorStateList(activity!!.applicationContext, R.color.text_critical)
            binding.noConnectionTextView.text = resources!!.getString(R.string.alert_no_connection)
            setViewsVisible(!isNetworkConnected, binding.noConnectionLayout)
        }
    }

    /**
     * Also cancels any pending 3000 ms hide, so it cannot run later against a newer message.
     */
    fun hideError() {
        if (view != null) {
            binding.errorLayout.setInvisible()
        }
        errorHandler?.removeCallbacksAndMessages(null)

    }

    /**
     * When the banner is already visible and forceUpdate is false, the call is ignored, so the
     * first message keeps its text and timer; with forceUpdate the text and tint are replaced and
     * the timer restarts, e.g. an error at 0 s forced again at 2 s hides at 5 s.
     */
    fun showError(error: String, color: Int = R.color.text_critical, forceUpdate: Boolean = false) {
        if (view != null && (binding.errorLayout.visibility != View.VISIBLE || forceUpdate)) {
            binding.errorLayout.backgroundTintList = ContextCompat.getColorStateList(activity!!.applicationContext, color)
            binding.errorTextView.text = error
            binding.errorLayout.show()
            if (errorHandler == null) {
                errorHandler = Handler()
            } else {
                errorHandler?.removeCallbacksAndMessages(null)
            }
            errorHandler?.postDelayed({ hideErrorLayout() }, 3000)
        }
    }

    /**
     * If there is no view or the success banner is already up, onHide runs at once instead of
     * being queued, so the caller gets its callback either way.
     */
    fun showSuccess(error: String, color: Int, onHide: () -> Unit) {
        if (view != null && binding.errorSuccessLayout.visibility != View.VISIBLE) {
            binding.errorSuccessTextView.setBackgroundColor(activity!!.applicationContext.getColorCompat(color))
            binding.errorSuccessTextView.text = error
            binding.errorSuccessLayout.show()
            if (successHandler == null) {
                successHandler = Handler()
            } else {
                successHandler?.removeCallbacksAndMessages(null)
            }
            successHandler?.postDelayed({ hideSuccessLayoutAndRun(onHide) }, 2000)
        } else {
            onHide.invoke()
        }
    }

    /**
     * true only schedules a delayed check through the view, while false hides the banner at once.
     */
    fun showNoConnection(visible: Boolean) {
        if (visible) {
            view?.postDelayed({ updateNoConnectionLayout() }, 10000)
        } else if (view != null) {
            setViewsVisible(visible, binding.noConnectionLayout)
        }
    }

    /**
     * Every other member that touches binding relies on this having run first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = NoConnectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
    }

    /**
     * Hides the error banner and drops its handler so that a pending hide is not kept for a view
     * that no longer exists.
     */
    override fun onDestroyView(view: View) {
        binding.errorLayout.setInvisible()
        errorHandler?.removeCallbacksAndMessages(null)
        errorHandler = null
        super.onDestroyView(view)
    }
}
