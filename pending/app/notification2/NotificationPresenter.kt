package app.notification2

import app.presenter.BasePresenter
import app.presenter.Presenter

/**
 * Adds nothing to the base presenter.
 */
class NotificationPresenter : BasePresenter<NotificationView>(), Presenter {
}
