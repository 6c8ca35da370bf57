package app.navigation

/**
 * All methods default to no-ops; implementers override only what they display.
 */
interface LoadingView : os.d_2 {
    fun setLoadingVisible(visible: Boolean) {}
    fun showEmptyState() {}
    fun setErrorVisible(visible: Boolean) {}
}
