package app.main

import app.presenter.BasePresenter2

/**
 * Presenter contract for the messages screen, attached to a MessagesView through BasePresenter2.
 */
interface MessagesPresenter : BasePresenter2<MessagesView> {

    fun pauseUpdates()

    fun resumeUpdates()

    fun retryLoad()

    fun prepareScreen()

    fun startSync()

    fun stopSync()

    fun addMessage(baseUrl: String, bearer: String, userId: String)

    fun loadDetails(messageId: String)

    fun selectItem(position: Int)

    fun clearSelection()

    fun goBack()

    fun applyFilter(authHost: String)

    fun releaseResources()

    fun changeTab(tabPosition: Int)

    fun loadMessages(period: String, fromMessageId: String, toMessageId: String)

    fun searchMessages(query: String)

    fun resetFilters()

    fun refreshMessages()

    fun deleteMessage(messageId: String, bearer: String, authHost: String)
}
