/*
 * Receives the created link, or an empty string when creating it failed.
 */
package app.ui.share

import app.navigation.LoadingView

/**
 * [app.ui.share.ShareLinkFragment] interface.
 *
 */
interface ShareLinkView : LoadingView {
    fun showShareLink(url: String)
}
