package presentation

/** The controller of the main activity's loading/error router: app.navigation.ErrorBannerFragment. */
typealias LoadErrorController = app.navigation.ErrorBannerFragment
