/*
 * Declares what a presenter for MessagesView must offer as a BasePresenter2. This covers pausing
 * and resuming updates, loading and deleting messages, tab, selection, search and filter changes,
 * and push registration. Server host and bearer token are passed in per call instead of being
 * fixed by the contract.
 */
package app.main

import app.mvp.BasePresenter2

interface MessagesPresenter : BasePresenter2<MessagesView> {

    fun pauseUpdates()

    fun resumeUpdates()

    fun retryLoad()

    fun prepareScreen()

    fun restartEvents()

    fun stopSync()

    fun addMessage(baseUrl: String, bearer: String, userId: String)

    fun loadDetails(messageId: String)

    fun selectItem(position: Int)

    fun clearSelection()

    fun goBack()

    fun applyFilter(authHost: String)

    fun releaseResources()

    fun changeTab(tabPosition: Int)

    fun registerPushDevice(currentAppName: String, currentAppId: String, currentDevice: String)

    fun searchMessages(query: String)

    fun resetFilters()

    fun rateLater()

    fun deleteMessage(messageId: String, bearer: String, authHost: String)
}
