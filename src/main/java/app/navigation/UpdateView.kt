/*
 * The update notification view; in setBlockAndDarkMode, a darkMode of -1 means unchanged.
 */
package app.navigation

import com.hannesdorfmann.mosby3.mvp.MvpView

interface UpdateView : MvpView {
    fun showEmpty()
    fun showVersion(versionCode: Int)
    fun setBlockAndDarkMode(blockScreenMode: Int, darkMode: Int)
    fun showUpdateDialog()
    fun hideUpdateDialog()
}
