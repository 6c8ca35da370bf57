/*
 * Declares a settings screen that reads, renders and saves a NotificationTab and shows dialogs.
 */
package app.notifications5

import app.mvp.BasePresenter2
import app.navigation.UpdateEventListener

interface SettingsView : UpdateEventListener, BasePresenter2<ToggleView> {
    fun getSettings(): NotificationTab
    fun showDialog(title: String, message: String, button: String)
    fun onSaveComplete()
    fun renderState(settings: NotificationTab)
}
