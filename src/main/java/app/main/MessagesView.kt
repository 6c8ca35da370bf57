/*
 * Declares what the messages screen must render as a LoadingView. It covers content and empty
 * states, refresh and error feedback, a strip of NavMenuItem entries, single messages and their
 * details, tab switches, and list edits such as removal by position. It also covers bottom-view
 * visibility and closing the screen.
 */
package app.main

import app.model.NavMenuItem
import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.UserMessage

interface MessagesView : LoadingView {

    fun showContent()

    fun setRefreshing(isRefreshing: Boolean)

    fun showDates(dates: List<NavMenuItem>)

    fun showTitle(title: String)

    fun changeBottomViewVisibility(visible: Boolean, duration: Long)

    fun showReports()

    fun showNotifications()

    fun showMessage(message: UserMessage)

    fun showMessageDetails(message: UserMessage)

    /**
     * Redeclared from LoadingView so it sits beside hideEmptyState in this contract.
     */
    override fun showEmptyState()

    fun hideEmptyState()

    fun clearList()

    fun scrollToTop()

    fun onTabSelected(categoryIndex: Int)

    fun removeItem(position: Int)

    fun showSettingsTab()

    fun hideLoading()

    fun showError()

    fun hideProgress()

    fun closeScreen()

    fun setBottomViewVisible(visible: Boolean)

    fun onSearchCleared()

    /** Opens the notifications page; with a query, hands the notification name to its history. */
    fun openNotificationHistory(query: String?)
}
