/*
 * An MVP view for loading, empty and error states; every method defaults to doing nothing.
 */
package app.navigation

import com.hannesdorfmann.mosby3.mvp.MvpView

interface LoadingView : MvpView {
    fun setLoadingVisible(visible: Boolean) {}
    fun showEmptyState() {}
    fun showEmpty() {}
    fun setErrorVisible(visible: Boolean) {}
}
