package app.ui.share

/**
 * Interface for listening to item actions
 *
 */
interface ItemActionListener {
    /**
     * Callback function invoked when the close button is clicked.
     */
    fun onDeleteClicked()

    /**
     * Callback function invoked when the got-it button is clicked.
     */
    fun onShareClicked()

    /**
     * Callback function invoked when the go-to-settings button is clicked.
     */
    fun onOpenClicked()
}
