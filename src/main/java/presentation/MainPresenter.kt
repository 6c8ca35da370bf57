package presentation

/**
 * The main activity's presenter: app.navigation.UpdateContract (made as UpdateNotificationPresenter),
 * which drives the update notice, the block-screen and dark modes.
 */
typealias MainPresenter = app.navigation.UpdateContract

/** With block-screen mode 0 the screen is kept on while charging: the contract's onPause keeps it on. */
fun MainPresenter.onPowerConnected() = onPause()

/** ...and its onResume lets it go off again. */
fun MainPresenter.onPowerDisconnected() = onResume()

/** A version offered by the store goes through the same filter as any received version code. */
fun MainPresenter.onUpdateAvailable(versionCode: Int) = onVersionReceived(versionCode)
