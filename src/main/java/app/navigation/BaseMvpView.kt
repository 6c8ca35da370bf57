package app.navigation

/**
 * The view of a screen that a host controller tells about loading and visibility. Hosts call
 * setLoadingVisible and refreshView on the screen on top of their child router; the other hooks
 * are for the screen's own lifecycle, and all default to doing nothing.
 */
interface BaseMvpView : LoadingView {
    fun refreshView() {}
    fun onLoadingVisibleUpdate(visible: Boolean) {}
    fun onResumeUpdate() {}
    fun onDataChanged(changed: Boolean) {}
}
