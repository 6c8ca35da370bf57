package app.navigation

interface UpdateContract : os.c_2<UpdateView>, UpdateEventListener {
    fun onStart()
    fun onResume()
    fun onPause()
    /**
     * Shown only if not remotely ignored and the settings check passes.
     */
    fun onVersionReceived(versionCode: Int)
    fun onUpdateClicked()
    fun onVersionSkipped(version: Int)
    fun onConnectivityRestored()
}
