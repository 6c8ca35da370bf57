/*
 * Runs the units use case configured with the timeout and ids, then reports the outcome to the
 * attached view.
 */
package app.ui.share

import app.usecase2.PostAnalyticsEvent
import app.usecase2.UnitsByIdsUseCase
import app.mvp.BasePresenter

/**
 * Presenter for [app.ui.share.ShareLinkFragment].
 *
 */
public class ShareLinkPresenterImpl(private val locatorUrlCreator: UnitsByIdsUseCase,
                                    private val analyticsPostEvent: PostAnalyticsEvent)
    : BasePresenter<ShareLinkView>(), ShareLinkPresenter {

    /**
     * A failure and a null token both become an empty string, which the view treats as an error.
     * Results that arrive while no view is attached are dropped.
     */
    override fun createLink(timeout: Long, ids: LongArray) {
        locatorUrlCreator.configure(timeout, ids).execute { response ->
            response.fold({
                ifViewAttached { contractView -> contractView.showShareLink("") }
            }, { token ->
                ifViewAttached { contractView -> contractView.showShareLink(token.orEmpty()) }
            })
        }
    }
}
