package app.notification

import app.event.EventSubscriber
import app.navigation.Navigator
import app.navigation.ShareHelper
import presenter.BasePresenter
import presenter.PresenterContract

/**
 * Holds its dependencies and declares no members beyond BasePresenter.
 */
class NotificationPresenter(private val subscriber: EventSubscriber, private val navigator: Navigator, private val intentNavigator: ShareHelper) : BasePresenter<NotificationView>(), PresenterContract
