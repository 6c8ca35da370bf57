/*
 * The presenter contract for update notifications: lifecycle hooks, version handling,
 * connectivity, plus the inherited analytics hooks.
 */
package app.navigation

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface UpdateContract : MvpPresenter<UpdateView>, UpdateEventListener {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onVersionReceived(versionCode: Int)
    fun onUpdateClicked()
    fun onVersionSkipped(version: Int)
    fun onConnectivityRestored()
}
