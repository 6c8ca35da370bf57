package app.notifications5

import app.navigation.BaseView
import os.BasePresenter2

/**
 * The view exposes its NotificationTab and redraws from one through renderState.
 */
interface SettingsView : BaseView, BasePresenter2<ToggleView> {
    fun getSettings(): NotificationTab
    fun showDialog(title: String, message: String, button: String)
    fun onSaveComplete()
    fun renderState(settings: NotificationTab)
}
