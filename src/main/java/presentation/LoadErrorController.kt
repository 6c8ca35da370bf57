package presentation

/** The controller of the main activity's loading/error router: app.navigation.ErrorBannerFragment. */
typealias LoadErrorController = app.navigation.ErrorBannerFragment

/** The banner's members under the names MainActivity calls them by. */
fun LoadErrorController.hideMessage() = hideError()

fun LoadErrorController.showMessage(message: String, color: Int = com.jalberix.wialon_local_1504.R.color.text_critical, forceUpdate: Boolean = false) =
    showError(message, color, forceUpdate)

fun LoadErrorController.showMessageWithCallback(message: String, color: Int, onHide: () -> Unit) = showSuccess(message, color, onHide)
