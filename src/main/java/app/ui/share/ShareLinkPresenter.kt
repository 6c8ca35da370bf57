/*
 * Declares the one request the share screen makes: create a link for a timeout and unit ids.
 */
package app.ui.share

import app.mvp.BasePresenter2

/**
 * [app.ui.share.ShareLinkFragment] presenter interface.
 *
 */
interface ShareLinkPresenter : BasePresenter2<ShareLinkView> {
    fun createLink(timeout: Long, ids: LongArray)
}
