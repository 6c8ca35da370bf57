/*
 * Adds Mosby view-state handling to BaseMvpFragment. The Mosby lifecycle listener calls back here
 * to create, store and read the view state, and to report whether a state is being restored. A
 * newly created state triggers loadData, so data loads only when no state already exists.
 * Subclasses must override createState or createViewState, and onCreateContentView or
 * onCreateView; otherwise the defaults throw, naming the concrete class.
 */
package app.navigation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

    /**
     * Does nothing by default; a screen can override it to react after a state was restored.
     */
    override fun onViewStateInstanceRestored(loading: Boolean) {}

    override fun setRestoringViewState(loading: Boolean) {
        // The flag is stored before the subclass hook runs, so an override already sees the new
        // value.
        isLoadingFlag = loading
        onLoadingChanged(loading)
    }

    /** Told each time the restoring flag changes. */
    open fun onLoadingChanged(isLoading: Boolean) {}

    /** The screen's new view state; a screen overrides this or createViewState. */
    open fun createState(): VS =
        throw IllegalStateException("${javaClass.name} overrides neither createState nor createViewState")

    /**
     * This falls through to createState, so overriding either one is enough.
     */
    override fun createViewState(): VS = createState()

    /** Loads the screen's data the first time it shows with a new view state. */
    open fun loadData() {}

    override fun onNewViewStateInstance() {
        // This runs only for a new state; a restored state skips loadData, and its content is
        // shown from the stored state.
        loadData()
    }

    /** The screen's content; a screen overrides this or onCreateView. */
    open fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        throw IllegalStateException("${javaClass.name} overrides neither onCreateContentView nor onCreateView")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        onCreateContentView(inflater, container, savedViewState)

    override fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    override fun getMosbyLifecycleListener(): Controller.LifecycleListener {
        // A new listener is built on each call, and it drives the view-state callbacks above.
        return MvpViewStateConductorLifecycleListener(this)
    }

    fun copyToClipboard(text: String, label: String) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        // When there is no activity, clipboard is null and nothing is copied.
        clipboard?.setPrimaryClip(clip)
        (activity as MainActivity).showSuccessMessage("${activity?.getString(R.string.copied)}")
    }
}
