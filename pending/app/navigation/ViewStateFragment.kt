package app.navigation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import com.hannesdorfmann.mosby3.MvpViewStateConductorDelegateCallback
import com.hannesdorfmann.mosby3.MvpViewStateConductorLifecycleListener
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

abstract class ViewStateFragment<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> :
    BaseMvpFragment<V, P>, MvpViewStateConductorDelegateCallback<V, P, VS> {

    /**
     * Held only in memory and null until setViewState stores one.
     */
    private var viewState: VS? = null
    private var isLoadingFlag: Boolean = false

    constructor() : super()

    constructor(args: Bundle) : super(args)

    override fun getViewState(): VS? {
        return viewState
    }

    override fun onViewStateInstanceRestored(loading: Boolean) {}

    override fun setRestoringViewState(loading: Boolean) {
        isLoadingFlag = loading
    }

    override fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    override fun getMosbyLifecycleListener(): Controller.LifecycleListener {
        return MvpViewStateConductorLifecycleListener(this)
    }

    fun copyToClipboard(text: String, label: String) {
        // A missing clipboard copies nothing, yet the success message still shows; a missing
        // activity makes the cast throw.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clip)
        (activity as MainActivity).showSuccessMessage("${activity?.getString(R.string.copied)}")
    }
}
