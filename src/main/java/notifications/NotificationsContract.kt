/*
 * Declares the view and presenter contract for the notifications screen: the view shows, appends,
 * clears and hides NotificationMessage lists along with loading, refresh, error and empty states,
 * and the presenter loads and refreshes them, filters by notification name and manages named
 * templates holding lists of Long pairs.
 */
package notifications

import app.navigation.LoadingView
import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime

interface NotificationsContract {

    interface NotificationsView : LoadingView {

        fun showNotifications(notifications: List<NotificationMessage>)

        fun showNotificationName(notificationName: String)

        fun appendNotifications(notifications: List<NotificationMessage>)

        fun showServerTime(serverTime: ServerTime)

        fun showLoadingIndicator()

        fun hideNotifications()

        fun showRefreshing()

        fun showErrorMessage()

        fun hideProgress()

        override fun showEmptyState()

        fun clearNotifications()

        fun showNotificationList()
    }

    interface NotificationsPresenter : UpdateEventListener, BasePresenter2<NotificationsView> {

        fun loadNotifications()

        fun refreshNotifications()

        /**
         * fromListeners defaults to false, so ordinary callers can omit it.
         */
        fun filterByName(notificationName: String, fromListeners: Boolean = false)

        fun openNotification(notificationMessage: NotificationMessage)

        fun clearFilter()

        /**
         * May return null, so callers must handle having no NotificationFilterByName.
         */
        fun getFilter(): NotificationFilterByName?

        fun setSearchQuery(query: String)

        /**
         * Only this call ties a list of Long pairs to a name; setIntervals and
         * setSelectedIntervals take the pairs alone.
         */
        fun saveIntervals(selectedName: String, ids: List<Pair<Long, Long>>)

        fun setIntervals(ids: List<Pair<Long, Long>>)

        fun setSelectedIntervals(ids: List<Pair<Long, Long>>)

        fun deleteTemplate(notificationName: String)

        fun renameTemplate(text: String?)

        fun selectTemplate(notificationName: String)

        data class NotificationFilterByName(
            val names: List<String>,
            val checkedNameIndex: Int
        )
    }
}
