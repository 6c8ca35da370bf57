package app.navigation

interface UpdateView : os.d_2 {
    fun showEmpty()
    fun showVersion(versionCode: Int)
    /**
     * darkMode -1 means the dark mode did not change.
     */
    fun setBlockAndDarkMode(blockScreenMode: Int, darkMode: Int)
    fun showUpdateDialog()
    fun hideUpdateDialog()
}
